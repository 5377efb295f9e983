/*
 * Holds back the launch of a target activity until on-demand asset packs are downloaded, using the
 * Play Core asset pack API. onCreate reads the pack list from an XML asset, then either starts the
 * game at once or keeps an AssetPackManager. onStart queries pack states; incomplete packs get a
 * progress screen and a fetch. Listener classes post their callbacks to the UI thread, and two
 * static generation counters plus the active flag filter them. When every pack has a location, the
 * game starts, either on its own after the first query or through the start button.
 */
package com.fennolor.paddownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import resources.DrawableIds;
import resources.ViewIds;
import resources.LayoutIds;
import resources.StringIds;

public class MainActivity extends Activity implements View.OnClickListener {
  private final String logTag = "AcmePadDownloader";
  /**
   * Divisor for the MB figures in sizeText; integer division truncates, so 1,572,864 bytes shows
   * as 1MB.
   */
  private final long bytesPerMb = 1024 * 1024;
  /**
   * Delay before each repeated location check that scheduleValidation queues.
   */
  private final long validateIntervalMs = 1000;
  /**
   * Static, so it outlives this instance within the process. initViews clears it, and no code sets
   * it back to true, so after the progress screen has appeared the start button is the only way to
   * start the game.
   */
  private static boolean canStartGame = true;
  /**
   * Generation of the current StateUpdateListener. fetchPackStates bumps it, and handleStateUpdate
   * drops updates that carry an older value.
   */
  static long listenerVersion = 0;
  /**
   * Generation of the latest fetch or state query. fetchPackStates and refetchPackStates bump it
   * before they build their listener, and the handlers drop results whose captured value differs.
   */
  static long fetchVersion = 0;
  private AssetPackManager assetPackManager;
  /**
   * Names of the packs to download, each prefixed with asset_. It is empty when reading the XML
   * failed or the flag element turned downloading off.
   */
  private List<String> notInstallTimeAssetPacks = null;
  /**
   * Latest state per pack name. storePackStates replaces the whole map, and listener updates
   * change one entry at a time.
   */
  private Map<String, AssetPackState> packStates = null;
  /**
   * True only when getPackLocation returned a location for every pack checked; set by
   * validateAssetPacks and validateAssetPacksByLocation.
   */
  private boolean allPrepared = false;
  /**
   * True when every pack in packStates reports COMPLETED; recomputeTotals recomputes it.
   */
  private boolean allComplete = false;
  /**
   * Set when any pack is FAILED, CANCELED or WAITING_FOR_WIFI; it makes the start button ask again
   * or retry instead of only reporting progress.
   */
  private boolean paused = false;
  private long totalBytes = 0;
  private long downloadedBytes = 0;
  /**
   * Prevents a second cellular data dialog from opening while one is still pending.
   */
  private boolean cellularDialogShown = false;
  /**
   * Set when any pack is WAITING_FOR_WIFI, so the pause is resolved through the cellular data
   * dialog rather than a refetch.
   */
  private boolean cellularConfirmationNeeded = false;
  /**
   * Stops initViews from inflating the layout twice; the view fields stay null until it runs.
   */
  private boolean viewsInitialized = false;

  private Button startButton = null;
  private ProgressBar progressBar = null;
  private TextView sizeText = null;
  private TextView statusText = null;
  private ImageView backgroundImage = null;

  private boolean listenerRegistered = false;
  /**
   * True from onCreate or onStart until onStop. Handlers, dialogs and validation return early
   * while it is false, so callbacks that arrive late do nothing.
   */
  private boolean active = false;
  AssetPackStateUpdateListener stateUpdateListener = null;

  /**
   * A single timer thread serves all validation retries; scheduleValidation cancels the previous
   * task before it adds a new one.
   */
  private final Timer validateTimer = new Timer();
  TimerTask validateTask = null;

  private synchronized void updatePackState(AssetPackState state) {
    // Updates are dropped until storePackStates has filled the map, which happens on the first
    // successful state query.
    if (packStates == null) return;
    if (state == null) return;
    Log.i(logTag, String.format("asset: %s state: %d download %d/%d", state.name(), state.status(),
                                state.bytesDownloaded(), state.totalBytesToDownload()));

    packStates.put(state.name(), state);
    // Totals are summed again over the whole map, not adjusted for just the one changed pack.
    recomputeTotals();
  }

  private synchronized void updateProgress() {
    if (isDestroyed() || isFinishing()) return;

    // Progress is a truncated percentage: 40 MB of 60 MB gives 66.67, and the cast makes it 66.
    if (downloadedBytes != 0 && totalBytes != 0) {
      progressBar.setProgress((int) ((downloadedBytes) / (double) totalBytes * 100));
    } else {
      progressBar.setProgress(0);
    }

    sizeText.setText(String.format("%dMB/%dMB", downloadedBytes / bytesPerMb, totalBytes / bytesPerMb));
  }

  private synchronized void storePackStates(AssetPackStates packStates_) {
    // A null result keeps the previous map and totals.
    if (packStates_ != null) {
      packStates = packStates_.packStates();
      recomputeTotals();
    }
  }

  // recompute allComplete, paused, downloadedBytes, totalBytes
  private synchronized void recomputeTotals() {
    // Example: packs at 30/50 MB and 10/10 MB give 40 of 60 MB. If downloadedBytes was 45 MB
    // before, it stays at 45 MB, which is why the old value is saved before the sums are reset.
    long lastDownloadedBytes = downloadedBytes;
    // An empty map leaves this true, so allComplete becomes true with zero totals.
    boolean completeSoFar = true;
    boolean pausedSoFar = false;
    boolean cellularConfirmationNeededSoFar = false;
    totalBytes = 0;
    downloadedBytes = 0;
    for (AssetPackState state : packStates.values()) {
      Log.i(logTag, String.format("asset:%s state:%d", state.name(), state.status()));
      totalBytes += state.totalBytesToDownload();
      downloadedBytes += state.bytesDownloaded();
      switch (state.status()) {
        // Only COMPLETED keeps a pack counted as complete; every other branch clears
        // completeSoFar.
        case AssetPackStatus.COMPLETED:
          break;
        case AssetPackStatus.FAILED:
        case AssetPackStatus.CANCELED:
          pausedSoFar = true;
          completeSoFar = false;
          break;
        // Waiting for Wi-Fi counts as paused and also marks that the cellular data dialog can
        // resume it.
        case AssetPackStatus.WAITING_FOR_WIFI:
          pausedSoFar = true;
          cellularConfirmationNeededSoFar = true;
          completeSoFar = false;
          break;
        // Any other status is treated as still in progress: not complete and not paused.
        default:
          completeSoFar = false;
          break;
      }
    }
    // the shown progress never goes backwards
    if (lastDownloadedBytes > downloadedBytes) {
      downloadedBytes = lastDownloadedBytes;
    }
    allComplete = completeSoFar;
    paused = pausedSoFar;
    cellularConfirmationNeeded = cellularConfirmationNeededSoFar;

    Log.i(logTag, String.format("Complete:%s, Paused:%s, %d/%d", completeSoFar, paused,
                                downloadedBytes, totalBytes));
  }

  private synchronized void refreshStatusViews() {
    if (isDestroyed() || isFinishing()) return;

    // allPrepared takes precedence over paused, so the ready texts show even when some statuses
    // report a pause.
    if (allPrepared) {
      statusText.setText(StringIds.READY_STATUS);
      startButton.setText(StringIds.READY_BUTTON);
    } else if (paused) {
      statusText.setText(StringIds.PAUSED_STATUS);
      startButton.setText(StringIds.PAUSED_BUTTON);
    } else {
      statusText.setText(StringIds.DOWNLOADING_STATUS);
      startButton.setText(StringIds.DOWNLOADING_BUTTON);
    }
  }

  /**
   * Process asset pack state update
   */
  final synchronized void handleStateUpdate(AssetPackState state, long version) {
    // Updates from a listener that a later fetchPackStates replaced carry an older generation, so
    // they end here.
    if (listenerVersion != version) {
      Log.w(logTag, String.format(
          "assetPackStateOnStateUpdate version mismatch version:%d g_fetch_version:%d", version,
          listenerVersion));
      return;
    }
    if (!active) return;
    updatePackState(state);
    // Once every pack reports COMPLETED, the location check runs; it either sets allPrepared or
    // starts polling every validateIntervalMs.
    if (allComplete) {
      validateAssetPacks();
    }
    updateProgress();
    refreshStatusViews();
    // This check runs on every update, but requestCellularConfirmation's cellularDialogShown flag
    // keeps it to one dialog at a time.
    if (paused && cellularConfirmationNeeded) {
      requestCellularConfirmation();
    }
  }

  private synchronized void closeActivity() {
    finish();
  }

  /**
   * Process fetch result for pack states
   */
  final synchronized void handleFetchComplete(Task<AssetPackStates> task, long version) {
    if (MainActivity.fetchVersion != version) {
      return;
    }
    if (!active) {
      return;
    }
    // On success nothing more happens here; progress arrives through handleStateUpdate from the
    // registered state listener.
    AssetPackStates fetchResult = null;
    try {
      fetchResult = task.getResult();
    } catch (RuntimeExecutionException ex) {
      Log.e(logTag, "fetch asset pack states task result error", ex);
      // On failure the state listener is dropped so no further updates reach the screen. The
      // dialog's Retry button queries states through refetchPackStates.
      listenerRegistered = false;
      if (stateUpdateListener != null) {
        assetPackManager.unregisterListener(stateUpdateListener);
        stateUpdateListener = null;
      }
      showRetryDialog(ex.getMessage());
      return;
    }
    if (fetchResult == null) {
      Log.e(logTag, "fetch asset pack states task result error");
      listenerRegistered = false;
      if (stateUpdateListener != null) {
        assetPackManager.unregisterListener(stateUpdateListener);
        stateUpdateListener = null;
      }
      showRetryDialog("");
      return;
    }
  }

  /**
   * Registers a listener with a new generation in place of any earlier one, then starts
   * downloading. Listeners from earlier calls are ignored through listenerVersion. Bumping
   * fetchVersion makes any earlier pending request stale.
   */
  private synchronized void fetchPackStates() {
    if (listenerRegistered && stateUpdateListener != null) {
      assetPackManager.unregisterListener(stateUpdateListener);
    }
    MainActivity.listenerVersion += 1;
    stateUpdateListener = new StateUpdateListener(this);
    listenerRegistered = true;
    assetPackManager.registerListener(stateUpdateListener);

    // Bumped after the listener is registered and before fetch, so FetchCompleteListener captures
    // the new value and any pending getPackStates result becomes stale.
    MainActivity.fetchVersion += 1;
    Task<AssetPackStates> fetchTask = assetPackManager.fetch(notInstallTimeAssetPacks);
    // A null task gives no completion callback, but the listener registered above still reports
    // progress.
    if (fetchTask == null) return;
    fetchTask.addOnCompleteListener(new FetchCompleteListener(this));
  }

  /**
   * Process the result of getting asset pack states
   */
  final synchronized void handlePackStatesResult(Task<AssetPackStates> task, long version) {
    // Only the result of the latest fetchPackStates or refetchPackStates passes this check.
    if (MainActivity.fetchVersion != version) {
      Log.w(logTag,
            String.format("getAssetPackStatesTaskOnComplete version mismatch, " + "version=%d, g_version=%d", version, MainActivity.fetchVersion));
      return;
    }
    if (!active) return;
    AssetPackStates packStates = null;
    try {
      packStates = task.getResult();
    } catch (RuntimeExecutionException ex) {
      Log.e(logTag, "get asset pack states task result error", ex);
      // When the error mentions APP_UNAVAILABLE and every listed pack already has a location, the
      // game starts and the progress screen is skipped.
      if (tryStartOnUnavailable(ex.getMessage())) return;
      initViews();
      updateProgress();
      refreshStatusViews();
      showRetryDialog(ex.getMessage());
      return;
    }
    if (packStates == null) {
      Log.e(logTag, "get asset pack states task result error");
      initViews();
      updateProgress();
      refreshStatusViews();
      showRetryDialog("");
      return;
    }
    try {
      // storePackStates replaces the map and recomputes allComplete before the branch below reads
      // it.
      storePackStates(packStates);

      if (!allComplete) {
        Log.w(logTag, "allComplete: false");
        initViews();
        updateProgress();
        refreshStatusViews();
        // Incomplete packs get the progress screen first and then a fetch; progress then arrives
        // through handleStateUpdate.
        fetchPackStates();
      } else {
        // Completed statuses still need locations. If one is missing, validateAssetPacks starts
        // polling and the screen stays up.
        validateAssetPacks();
        // canStartGame is false once initViews has run, so after the progress screen has shown,
        // the user has to press the start button.
        if (allPrepared && canStartGame) {
          Log.i(logTag, "allPrepared: true");
          startGame();
        } else {
          initViews();
          updateProgress();
          refreshStatusViews();
        }
      }
    } catch (Exception ex) {
      // Any exception here is only logged, and the screen keeps whatever state it had reached.
      Log.e(logTag, "asset pack states task on complete", ex);
    }
  }


  private synchronized void initAssetPackManager() {
    Log.i(logTag, "initAssetPackManager");
    // An existing manager is kept, so later calls change nothing.
    if (assetPackManager != null) return;

    // Initialize asset pack manager
    assetPackManager = AssetPackManagerFactory.getInstance(getApplicationContext());
    // Each early exit below starts the game without downloading and leaves assetPackManager null,
    // so onStart will not query states.
    if (assetPackManager == null) {
      startGame();
      return;
    }

    // Get the location of an asset pack
    AssetPackLocation assetPackLocation = assetPackManager.getPackLocation("asset_main");
    if (assetPackLocation == null) {
      assetPackManager = null;
      startGame();
      return;
    }
    Log.w(logTag, "getPackLocation asset_main:" + assetPackLocation.assetsPath() + "," +
            assetPackLocation.path() + "," + assetPackLocation.packStorageMethod());

    // This relies on initNotInstallTimeList having run first; with no packs to download, there is
    // nothing to wait for.
    if (notInstallTimeAssetPacks == null || notInstallTimeAssetPacks.isEmpty()) {
      assetPackManager = null;
      startGame();
      return;
    }
  }

  private synchronized void initNotInstallTimeList() {
    // The list is read only once per instance.
    if (notInstallTimeAssetPacks != null) return;
    try {
      notInstallTimeAssetPacks = readNotInstallTimeAssetPacks();
      Log.d(logTag, "initNotInstallTimeAssetPackList: " + notInstallTimeAssetPacks);
    } catch (Exception ex) {
      // Any read or parse failure gives an empty list, which makes initAssetPackManager start the
      // game directly.
      notInstallTimeAssetPacks = new ArrayList<>();
      Log.e(logTag, "init not install time asset pack list error", ex);
    }
  }

  private synchronized void initViews() {
    if (viewsInitialized) return;
    // From here on, handlePackStatesResult will not start the game on its own, for this instance
    // and later ones in the process.
    canStartGame = false;
    setContentView(LayoutIds.MAIN);
    // If setting the background image fails, the error is logged and the remaining views are still
    // bound.
    try {
      backgroundImage = findViewById(ViewIds.BACKGROUND);
      backgroundImage.setImageResource(DrawableIds.BACKGROUND);
    } catch (Exception ex) {
      Log.e(logTag, "set image resource of 'iv_background' failed", ex);
    }
    progressBar = findViewById(ViewIds.PROGRESS_BAR);
    sizeText = findViewById(ViewIds.SIZE_TEXT);
    statusText = findViewById(ViewIds.STATUS_TEXT);
    startButton = findViewById(ViewIds.START_BUTTON);
    startButton.setOnClickListener(this);
    viewsInitialized = true;
  }

  private synchronized List<String> readNotInstallTimeAssetPacks()
          throws IOException, ParserConfigurationException, SAXException {
    List<String> packNames = new ArrayList<>();

    AssetManager assets = this.getResources().getAssets();
    // Reads res_base/res_base_version.xml from the APK assets; a missing file throws IOException
    // to initNotInstallTimeList.
    InputStream inputStream = assets.open("res_base/res_base_version.xml");
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    DocumentBuilder db = dbf.newDocumentBuilder();
    Document doc;
    try {
      doc = db.parse(inputStream);
    } finally {
      // Closed in finally, so a parse error does not leave the stream open.
      inputStream.close();
    }

    // If any flag element's flag attribute is not exactly 1, including when it is missing, the
    // method returns an empty list and nothing is downloaded.
    NodeList aabNodes = doc.getElementsByTagName("azure_asset_pack_aab");
    int count = aabNodes.getLength();
    for (int i = 0; i < count; ++i) {
      Node node = aabNodes.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        Element element = (Element) node;
        String useAab = element.getAttribute("flag");
        if (!useAab.equals("1")) {
          return packNames;
        }
      }
    }

    NodeList list = doc.getElementsByTagName("azure_asset_pack_info");
    count = list.getLength();
    for (int i = 0; i < count; ++i) {
      Node node = list.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        Element element = (Element) node;
        String packName = element.getAttribute("asset_pack_name");
        String packType = element.getAttribute("asset_pack_type");
        // getAttribute returns an empty string for a missing attribute, so entries without a name
        // or type are skipped.
        if (packName.isEmpty() || packType.isEmpty()) continue;
        try {
          // Type 0 and non-numeric types are skipped; for example, name level1 with type 2 becomes
          // asset_level1.
          int type = Integer.parseInt(packType);
          if (type == 0) continue;
        } catch (Exception ignored) {
          continue;
        }
        packNames.add("asset_" + packName);
      }
    }
    return packNames;
  }

  private synchronized void showRetryDialog(String message) {
    if (!active) return;
    if (isDestroyed() || isFinishing()) return;
    // Any Throwable from building or showing the dialog is only logged.
    try {
      new AlertDialog.Builder(this)
          .setTitle(StringIds.TITLE)
          .setMessage(getString(StringIds.INIT_FAILED_MESSAGE) + "\n" + message)
          .setNegativeButton(StringIds.RETRY, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              showToast("RetryInitPackStates");
              // Retry queries states again through refetchPackStates and handlePackStatesResult
              // instead of starting a fetch directly.
              refetchPackStates();
            }
          })
          .setPositiveButton(StringIds.CLOSE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              closeActivity();
            }
          })
          .create()
          .show();
    } catch (Throwable ex) {
      Log.e(logTag, String.format("showAlertDialogOnInitPackStatesFailed %s", message), ex);
    }
  }

  /**
   * Process the selection of the cellular data confirmation dialog.
   */
  private synchronized void handleCellularConfirmation(final Integer result) {
    // Cleared first, so a later pause can show the dialog again even when the activity is no
    // longer active.
    cellularDialogShown = false;
    if (!active) return;
    // result is unboxed and compared with Activity.RESULT_OK (-1) and RESULT_CANCELED (0).
    // Accepting restarts the fetch with a new listener generation.
    if (result == RESULT_OK) {
      Log.i(logTag, "Cellular Data Confirmation dialog has been accepted.");
      if (assetPackManager != null) {
        fetchPackStates();
      }
    } else if (result == RESULT_CANCELED) {
      Log.d(logTag, "Confirmation dialog has been denied by the user.");
      showToast("Please Connect to Wifi to begin app files to download");
    }
  }

  /**
   * Asks the user to allow downloading the asset packs over cellular data.
   */
  private synchronized void requestCellularConfirmation() {
    if (assetPackManager == null) return;
    if (!active) return;
    if (isDestroyed() || isFinishing()) return;
    // While a dialog is pending, repeated calls from state updates or the button do nothing.
    if (!cellularDialogShown) {
      Task<Integer> task = assetPackManager.showCellularDataConfirmation(MainActivity.this);
      task.addOnSuccessListener(new OnSuccessListener<Integer>() {
        @Override
        public void onSuccess(final Integer result) {
          Log.i(logTag, String.format("showCellularDataConfirmation thread %d",
                                      Thread.currentThread().getId()));
          // The result is posted to the UI thread, like the other listener callbacks, before it is
          // handled.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              handleCellularConfirmation(result);
            }
          });
        }
      });
      // A failed request asks again on the next pause.
      task.addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
          synchronized (MainActivity.this) {
            cellularDialogShown = false;
          }
        }
      });
      // Marks the dialog as pending until the success handler or the failure listener clears the
      // flag.
      cellularDialogShown = true;
    }
  }

  private synchronized void refetchPackStates() {
    // Queries current states without starting a download. The bump makes any pending fetch or
    // query result stale, and FetchStatesListener captures the new value.
    MainActivity.fetchVersion += 1;
    Task<AssetPackStates> fetchPackStatesTask =
            assetPackManager.getPackStates(notInstallTimeAssetPacks);
    // A null task leaves the screen unchanged, with no result callback.
    if (fetchPackStatesTask == null) {
      Log.i(logTag, "tryInitPackStates getAssetPackStatesTask=null");
      return;
    }
    fetchPackStatesTask.addOnCompleteListener(new FetchStatesListener(this));
  }

  /**
   * Validates pack locations for all asset packs in packStates.
   */
  public synchronized void validateAssetPacks() {
    // Returning here while inactive also ends the polling loop after onStop.
    if (!active) return;
    if (packStates == null) return;
    allPrepared = true;
    for (AssetPackState state : packStates.values()) {
      // A pack counts as prepared only when getPackLocation returns a location; the loop stops at
      // the first missing one.
      AssetPackLocation assetPackLoc = assetPackManager.getPackLocation(state.name());
      if (assetPackLoc == null) {
        allPrepared = false;
        Log.i(logTag, String.format("validateAssetPacks assetPackLoc=null, " +
                                    "asset=%s, thread=%d", state.name(), Thread.currentThread().getId()));
        break;
      }
    }
    Log.i(logTag, String.format("validateAssetPacks allPrepared=%s, thread=%d",
                                allPrepared, Thread.currentThread().getId()));
    if (!allPrepared) {
      // Repeats every validateIntervalMs until all packs resolve, the activity stops, or a new
      // schedule replaces the task.
      scheduleValidation();
    }
  }

  public synchronized void scheduleValidation() {
    try {
      // Only one check stays pending: the earlier task is cancelled and purged from the timer
      // queue.
      if (validateTask != null) {
        validateTask.cancel();
        validateTimer.purge();
      }
      validateTask = new TimerTask() {
        @Override
        public void run() {
          Log.i(logTag, String.format("TimerTask thread %d", Thread.currentThread().getId()));
          // The timer thread posts the work to the UI thread, so the check and the view updates
          // run there.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              validateAssetPacks();
              // Only a success updates the screen; a failure has already queued another check
              // inside validateAssetPacks.
              if (allPrepared) {
                refreshStatusViews();
              }
            }
          });
        }
      };
      Log.i(logTag, String.format("validateAssetPacksLater ValidateInterval=%d, thread=%d",
                                  validateIntervalMs, Thread.currentThread().getId()));
      validateTimer.schedule(validateTask, validateIntervalMs);
    } catch (IllegalStateException ex) {
      Log.e(logTag, "schecdule timer task error", ex);
    }
  }


  /**
   * Validates pack locations for all not-install-time asset packs.
   */
  public synchronized void validateAssetPacksByLocation() {
    if (!active) return;
    // Checks the listed pack names directly instead of packStates, because it is used when the
    // state query has failed; it queues no retry.
    allPrepared = true;
    for (String pack : notInstallTimeAssetPacks) {
      AssetPackLocation location = assetPackManager.getPackLocation(pack);
      if (location == null) {
        allPrepared = false;
        Log.i(logTag, String.format("validateAssetPacksUsingLocationCheck assetPackLoc=null, " +
                                    "asset=%s, thread=%d", pack, Thread.currentThread().getId()));
        break;
      }
    }
    Log.i(logTag, String.format("validateAssetPacksUsingLocationCheck allPrepared=%s, thread=%d",
                                allPrepared, Thread.currentThread().getId()));
  }



  public synchronized boolean tryStartOnUnavailable(String errorMessage) {
    // Only messages that contain APP_UNAVAILABLE at an index above zero are considered. A true
    // return tells handlePackStatesResult that the game was started.
    final int APP_UNAVAILABLE = errorMessage.indexOf("APP_UNAVAILABLE");
    if (APP_UNAVAILABLE > 0) {
      validateAssetPacksByLocation();
      if (allPrepared) {
        Log.i(logTag, String.format("onCreate allPrepared"));
        // Clearing the manager stops a later onStart from querying states again.
        assetPackManager = null;
        startGame();
        return true;
      }
    }
    return false;
  }


  @Override
  public void onClick(View v) {
    if (v.getId() == ViewIds.START_BUTTON) {
      // Follows the same precedence as refreshStatusViews: ready starts the game, a Wi-Fi pause
      // asks about cellular data, other pauses fetch again, and downloading only shows a toast.
      if (allPrepared) {
        showToast("StartGame");
        startGame();
      } else if (paused) {
        if (cellularConfirmationNeeded) {
          requestCellularConfirmation();
        } else if (assetPackManager != null) {
          showToast("Retry");
          fetchPackStates();
        }
      } else {
        showToast("Downloading");
      }
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    // Set before the init calls, because startGame returns early while active is false.
    active = true;
    // Must run before initAssetPackManager, which reads notInstallTimeAssetPacks.
    initNotInstallTimeList();
    initAssetPackManager();
    viewsInitialized = false;
  }

  @Override
  protected void onStart() {
    super.onStart();
    active = true;
    // Every start queries states again; handlePackStatesResult then starts the game, shows
    // progress and fetches, or polls locations.
    if (assetPackManager != null) {
      // onStop has already unregistered the listener, so no listener counts as registered until
      // fetchPackStates registers a new one.
      listenerRegistered = false;
      refetchPackStates();
    }
    Log.i(logTag, String.format("OnStart thread %d", Thread.currentThread().getId()));
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Clearing active makes queued callbacks, dialogs and validation checks return early.
    active = false;
    if (assetPackManager != null && listenerRegistered) {
      listenerRegistered = false;
      if (stateUpdateListener != null) {
        assetPackManager.unregisterListener(stateUpdateListener);
        stateUpdateListener = null;
      }
    }
    // Cancelling the pending task stops location polling; the timer itself stays usable for the
    // next start.
    if (validateTask != null) {
      validateTask.cancel();
      validateTask = null;
    }
    validateTimer.purge();
  }


  public synchronized void showToast(String message) {
    if (isDestroyed() || isFinishing()) return;
    Log.i(logTag, message);
    try {
      // Uses the application context, so the toast is not tied to this activity's window.
      Context context = getApplicationContext();
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    } catch (Throwable ex) {
      Log.e(logTag, String.format("Toast %s", message), ex);
    }
  }

  public synchronized void startGame() {
    if (!active) return;
    if (isDestroyed() || isFinishing()) return;
    Log.i(logTag, String.format("startGame thread=%d", Thread.currentThread().getId()));
    try {
      Bundle metaData = null;
      PackageManager pm = getPackageManager();
      ComponentName cn = getComponentName();
      // The target class name comes from this activity's TARGET_ACTIVITY meta-data; without
      // meta-data nothing happens and this activity stays open.
      ActivityInfo ai = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
      metaData = ai.metaData;
      if (metaData != null) {
        String targetActivityName = metaData.getString("TARGET_ACTIVITY");
        Class<?> activityClass = Class.forName(targetActivityName);
        Intent newIntent = new Intent(MainActivity.this, activityClass);
        // Extras from the launching intent are passed on to the target activity.
        newIntent.putExtras(getIntent());
        startActivity(newIntent);
        // Finishing removes this activity, so going back from the target does not return here.
        finish();
      }
    } catch (PackageManager.NameNotFoundException ex) {
      Log.e(logTag, "Start Game Error", ex);
    } catch (ClassNotFoundException ex) {
      Log.e(logTag, "Start Game Error", ex);
    } catch (Throwable ex) {
      // Any other error, such as a missing TARGET_ACTIVITY value, is only logged and this activity
      // stays on screen.
      Log.e(logTag, "Start Game Error", ex);
    }
  }
}
