/*
 * Robolectric tests for the AzureDownloadsManager singleton, downloading from a local FileServer
 * whose maps decide what each path returns (content, slow delivery, ignoring Range) and which
 * records the Range headers it receives. Each manager call goes through call, which hands the
 * manager a callback and blocks until it fires, polling and idling the main looper. Engine
 * notifications are checked as exact strings recorded by EngineNatives. setUp clears that record,
 * starts a fresh server and puts the device on Wi-Fi before any test calls initDownloader.
 */
package com.fennolor.work.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.epicgames.ue4.EngineNatives;
import com.fennolor.FileServer;

import android.util.Pair;

import downloader.DownloadCallback;
import downloader.DownloadingInfoStatus;
import downloader.DownloadStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AzureDownloadsManagerTest {
  /**
   * A fresh directory per test, deleted afterwards; every download target lives under it.
   */
  @Rule public TemporaryFolder dir = new TemporaryFolder();
  private FileServer files;
  /**
   * The same manager serves every test, so a worker or database row left by one test can still be
   * there in the next, as statusWithoutCoordinator allows for.
   */
  private final AzureDownloadsManager manager = AzureDownloadsManager.getInstance();
  private Context context;

  @Before
  public void setUp() throws Exception {
    // Empties the recorded engine calls, so contains and indexOf checks see only this test's
    // notifications.
    EngineNatives.clear();
    // A new server per test, so files, slow, whole and ranges start empty; tearDown shuts it down.
    files = new FileServer();
    context = RuntimeEnvironment.getApplication();
    // Wi-Fi is set before the test initializes the downloader; statusRulesAndNetworkState shows
    // that losing Wi-Fi changes the reported status.
    wifi(context);
  }

  @After
  public void tearDown() throws Exception {
    // The worker ends only on a cancel; the next test starts with an empty queue.
    this.<Boolean>call(cb -> manager.clearDownloadTask(context, cb));
    // Runs only after the clear has called back, since call blocks until then.
    files.server.shutdown();
  }

  /**
   * Matches a whole recorded line, so the argument text must agree exactly, e.g.
   * "nativeOnDownloadCallBack(url, dir, 0)" with a comma and space between arguments.
   */
  private boolean called(String call) {
    return EngineNatives.calls().contains(call);
  }

  /**
   * Serves data at path, then starts a download whose expected size is data.length, failing unless
   * the manager answers true; the returned URL is what the engine notifications carry. Tests pass
   * as dir either a directory, where the file is named after the URL's last segment, or the full
   * target file path.
   */
  private String queue(String path, byte[] data, String dir) throws Exception {
    files.files.put(path, data);
    String url = files.url(path);
    assertEquals(true, this.<Boolean>call(cb -> manager.startDownload(context, url, dir, data.length, cb)));
    return url;
  }

  /** The device is on a working Wi-Fi network. */
  public static void wifi(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // The legacy active-network info reports a connected Wi-Fi network.
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    // The capability API gets the same picture, Wi-Fi transport with validated internet access, so
    // a check through either API sees working Wi-Fi.
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // A one-minute limit; the loop checks about every 20 ms.
    long end = System.currentTimeMillis() + 60000;
    while (!condition.getAsBoolean()) {
      // Listing every recorded engine call shows how far the downloads got before the timeout.
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + EngineNatives.calls());
      Thread.sleep(20);
      // Runs tasks posted to the Robolectric main looper, which otherwise stay queued while the
      // test thread waits here, so callbacks delivered there could never set the condition.
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** Calls the manager the way the engine does and waits for the callback's result. */
  private <T> T call(java.util.function.Consumer<DownloadCallback<T>> action) throws Exception {
    // Slot 0 holds the value and slot 1 whether the callback ran, so a callback with null still
    // ends the wait; an array is used because the lambda can only capture effectively final
    // locals.
    Object[] result = {null, false};
    DownloadCallback<T> callback = value -> {
      result[0] = value;
      result[1] = true;
    };
    // If the manager calls back before returning, slot 1 is already true and waitFor returns at
    // once.
    action.accept(callback);
    waitFor(() -> (Boolean) result[1]);
    // T comes from the caller's type witness, such as this.<Boolean>call, and is not checked at
    // runtime here.
    @SuppressWarnings("unchecked") T value = (T) result[0];
    return value;
  }

  @Test
  public void queuedFilesArriveWholeAndAreReported() throws Exception {
    assertEquals(true, this.<Boolean>call(cb -> manager.initDownloader(context, cb)));
    byte[] a = FileServer.data(200_000, 1);
    byte[] b = FileServer.data(100_000, 2);
    files.files.put("/a.pak", a);
    files.files.put("/b.pak", b);
    String dirA = dir.getRoot() + "/paks";
    assertEquals(true, this.<Boolean>call(cb -> manager.startDownload(context, files.url("/a.pak"), dirA, a.length, cb)));
    // Comparing against the total taken after the first file checks only what the second start
    // added.
    long total = manager.getTotalBytes();
    assertEquals(true, this.<Boolean>call(cb -> manager.startDownload(context, files.url("/b.pak"), dirA, b.length, cb)));
    // Starting a download adds its expected size to the total: 100000 more bytes for b.
    assertEquals(total + b.length, manager.getTotalBytes());
    // Waiting for b alone suffices because a was queued first; code 0 is the success report, and
    // a's own report is asserted afterwards.
    waitFor(() -> EngineNatives.calls().contains("nativeOnDownloadCallBack(" + files.url("/b.pak") + ", " + dirA + ", 0)"));
    assertArrayEquals(a, Files.readAllBytes(new File(dirA, "a.pak").toPath()));
    assertArrayEquals(b, Files.readAllBytes(new File(dirA, "b.pak").toPath()));
    assertTrue(EngineNatives.calls().contains("nativeOnDownloadCallBack(" + files.url("/a.pak") + ", " + dirA + ", 0)"));
  }

  @Test
  public void partialFileResumesWithRangeAndProgressIsReported() throws Exception {
    assertEquals(true, this.<Boolean>call(cb -> manager.initDownloader(context, cb)));
    byte[] data = FileServer.data(300_000, 3);
    File target = new File(dir.getRoot(), "maps/part.pak");
    target.getParentFile().mkdirs();
    // The first 100000 of the 300000 bytes are already on disk, so the download should ask for
    // bytes=100000- and append the remaining 200000.
    Files.write(target.toPath(), java.util.Arrays.copyOf(data, 100_000));
    String url = queue("/part.pak", data, target.getPath());
    waitFor(() -> called("nativeOnDownloadCallBack(" + url + ", " + target + ", 0)"));
    assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    assertTrue(files.ranges.contains("/part.pak bytes=100000-"));
    assertTrue(EngineNatives.calls().stream().anyMatch(
        c -> c.startsWith("nativeOnDownloadProgressBack(" + url + ", " + target + ", ")));
    // A finished download leaves no task behind.
    assertEquals(false, this.<Boolean>call(cb -> manager.hasDownloadTask(context, cb)));

    // A server that ignores Range sends the whole file, which replaces the partial one.
    File whole = new File(dir.getRoot(), "maps/whole.pak");
    Files.write(whole.toPath(), java.util.Arrays.copyOf(data, 100_000));
    // This path ignores Range; had the full 300000-byte reply been appended to the 100000 bytes
    // already there, the file would hold 400000 bytes and fail the comparison.
    files.whole.add("/whole.pak");
    String wholeUrl = queue("/whole.pak", data, whole.getPath());
    waitFor(() -> called("nativeOnDownloadCallBack(" + wholeUrl + ", " + whole + ", 0)"));
    assertArrayEquals(data, Files.readAllBytes(whole.toPath()));
  }

  @Test
  public void pauseStopsTheTransferAndResumeFinishesIt() throws Exception {
    assertEquals(true, this.<Boolean>call(cb -> manager.initDownloader(context, cb)));
    // The slow path trickles its data, giving time to pause mid-transfer.
    files.slow.add("/slow.pak");
    byte[] data = FileServer.data(1_000_000, 4);
    String dirPath = dir.getRoot() + "/slow";
    String url = queue("/slow.pak", data, dirPath);
    File target = new File(dirPath, "slow.pak");
    // More than 100000 bytes on disk shows the transfer is under way before the pause.
    waitFor(() -> target.length() > 100_000);
    assertEquals(true, this.<Boolean>call(cb -> manager.hasDownloadTask(context, cb)));
    manager.pauseDownload(context);
    Pair<DownloadStatus, Boolean> status = this.<Pair<DownloadStatus, Boolean>>call(
        cb -> manager.queryCoordinatorStatus(context, null, 0, 0, cb));
    assertEquals(DownloadStatus.STATUS_PAUSED, status.first);
    // -2 is the code the worker reports for the URL after this pause.
    waitFor(() -> called("nativeOnDownloadCallBack(" + url + ", " + dirPath + ", -2)"));
    // The worker registered both halves of its id with the download.
    entity.DownloadingInfo[] row = {null};
    // The row is read on a thread of its own, as Room by default rejects queries on the main
    // thread.
    Thread read = new Thread(() -> row[0] = manager.getDatabase(context).downloadingDao().getFirst());
    read.start();
    read.join();
    assertTrue(row[0].workerIdMostSigBits != 0 && row[0].workerIdLeastSigBits != 0);
    // The bytes kept at the pause are where the resumed request must start, checked by the Range
    // assertion below.
    long kept = target.length();
    assertTrue(kept < data.length);
    files.slow.clear();
    manager.resumeDownload(context);
    waitFor(() -> called("nativeOnDownloadCallBack(" + url + ", " + dirPath + ", 0)"));
    assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    assertTrue(files.ranges.contains("/slow.pak bytes=" + kept + "-"));
  }

  @Test
  public void cancelDuringTransferEmptiesTheQueueAndDeletesTheFile() throws Exception {
    assertEquals(true, this.<Boolean>call(cb -> manager.initDownloader(context, cb)));
    files.slow.add("/big.pak");
    String dirPath = dir.getRoot() + "/big";
    // big.pak is slow and next.pak waits behind it in the queue.
    String url = queue("/big.pak", FileServer.data(1_000_000, 5), dirPath);
    queue("/next.pak", FileServer.data(1000, 6), dirPath);
    File target = new File(dirPath, "big.pak");
    waitFor(() -> target.length() > 100_000);
    manager.cancelDownload(context, true);
    // -4 is the code reported for the cancelled URL.
    waitFor(() -> called("nativeOnDownloadCallBack(" + url + ", " + dirPath + ", -4)"));
    java.util.List<String> calls = EngineNatives.calls();
    // A report with empty URL and directory and code -4 must come directly before the
    // all-downloads report with -1; if both were missing, indexOf would give 0 against -1 and the
    // assertion fails.
    assertEquals(calls.indexOf("nativeOnDownloadCallBack(, , -4)") + 1, calls.indexOf("nativeOnAllDownloadCallBack(-1)"));
    assertTrue(!target.exists());
    // The cancel also dropped the queued next.pak before it was written.
    assertTrue(!new File(dirPath, "next.pak").exists());
    assertEquals(0, manager.getTotalBytes());
    assertEquals(false, this.<Boolean>call(cb -> manager.hasDownloadTask(context, cb)));
  }

  @Test
  public void serverErrorIsRetriedThenReportedFailed() throws Exception {
    assertEquals(true, this.<Boolean>call(cb -> manager.initDownloader(context, cb)));
    String dirPath = dir.getRoot() + "/err";
    // Nothing is served at this path; 10 is only the expected size passed to the manager.
    String url = files.url("/missing.pak");
    assertEquals(true, this.<Boolean>call(cb -> manager.startDownload(context, url, dirPath, 10, cb)));
    byte[] after = FileServer.data(1000, 7);
    String next = queue("/after.pak", after, dirPath);
    // The failed download does not hold up the queue: the next file still arrives, and the missing
    // one was reported with -1.
    waitFor(() -> called("nativeOnDownloadCallBack(" + next + ", " + dirPath + ", 0)"));
    assertTrue(called("nativeOnDownloadCallBack(" + url + ", " + dirPath + ", -1)"));
    assertArrayEquals(after, Files.readAllBytes(new File(dirPath, "after.pak").toPath()));
  }

  @Test
  public void statusRulesAndNetworkState() throws Exception {
    // 3 maps to canceled, while 42, not a known value, comes back as downloading.
    assertEquals(DownloadStatus.STATUS_CANCELED, DownloadStatus.fromValue(3));
    assertEquals(DownloadStatus.STATUS_DOWNLOADING, DownloadStatus.fromValue(42));
    // A null status counts as downloading and not as canceled.
    assertTrue(manager.isStatusDownloading(null));
    assertTrue(!manager.isStatusCanceled(null));
    assertEquals(true, this.<Boolean>call(cb -> manager.initDownloader(context, cb)));
    // With no coordinator row: downloading, or paused when Wi-Fi is gone and nothing downloads.
    assertEquals(DownloadStatus.STATUS_DOWNLOADING, statusWithoutCoordinator());
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Only the legacy network info is switched to a mobile connection here.
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    // Android delivers the change to the receiver that the manager registered.
    new NetworkReceiver().onReceive(context, new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    assertEquals(DownloadStatus.STATUS_PAUSED, statusWithoutCoordinator());
  }

  /** A worker left polling by another test may recreate the row between the clear and the query. */
  private DownloadStatus statusWithoutCoordinator() throws Exception {
    // At most six queries, i from 0 to 5; a true second value sends the loop round again, and the
    // sixth result is returned whatever it holds.
    for (int i = 0; ; i++) {
      // Clears every table on another thread and joins it before querying.
      Thread clear = new Thread(() -> manager.getDatabase(context).clearAllTables());
      clear.start();
      clear.join();
      Pair<DownloadStatus, Boolean> status = this.<Pair<DownloadStatus, Boolean>>call(
          cb -> manager.queryCoordinatorStatus(context, null, 0, 0, cb));
      if (!status.second || i == 5) return status.first;
    }
  }

  @Test
  public void doneTransactionRollsBackOnMismatchedIds() throws Exception {
    assertEquals(true, this.<Boolean>call(cb -> manager.initDownloader(context, cb)));
    // The entry is queued between two pauses; the final count expects it still in the pending
    // table.
    manager.pauseDownload(context);
    queue("/held.pak", FileServer.data(1000, 8), dir.getRoot() + "/held");
    manager.pauseDownload(context);
    // Row ids 999 and a random worker UUID match nothing stored, so the manager answers false.
    assertEquals(false, this.<Boolean>call(cb -> manager.startDownloadTask(context, 999, 999,
        java.util.UUID.randomUUID(), DownloadingInfoStatus.STATUS_DOWNLOADED, cb)));
    // The count is still 1, so the failed call removed nothing from the pending table.
    assertEquals(1, manager.getDatabase(context).pendingDownloadDao().getCount());
  }

  @Test
  public void notificationSettings() {
    assertTrue(manager.areNotificationsEnabled(context));
    // Android 11 with the app's notifications turned off.
    shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
        .setNotificationsEnabled(false);
    org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 30);
    try {
      assertTrue(!manager.areNotificationsEnabled(context));
    } finally {
      // Restores SDK_INT even if the assertion fails, so the later steps run with 35 again.
      org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 35);
    }
    manager.openNotificationSettings(context);
    // The shadow application records the activity that openNotificationSettings started.
    android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
    assertEquals(context.getPackageName(), intent.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE));
  }
}
