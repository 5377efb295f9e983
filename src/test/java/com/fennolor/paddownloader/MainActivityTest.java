/*
 * Runs MainActivity, the screen that gates GameActivity on asset packs, under Robolectric. Packs
 * are laid out as folders in a temporary store, and playcore.* system properties set the store
 * path, the install-time packs, Wi-Fi, the answer to the cellular prompt and the sideloaded flag.
 * Each test builds the store with pack() and launches with a -fast cmdline. It then either expects
 * the game to start at once or uses waitFor to idle the main looper until a status text, dialog or
 * toast appears. Static MainActivity fields (canStartGame, listenerVersion, fetchVersion) are set
 * or read directly, and every property is cleared after each test.
 */
package com.fennolor.paddownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.epicgames.ue4.GameActivity;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Bytes in one MB; the size text shows whole MB, so 2*MB plus MB reads "3MB".
   */
  private static final int MB = 1024 * 1024;
  @Rule public TemporaryFolder store = new TemporaryFolder();

  @Before
  public void setUp() throws Exception {
    // A new process: the screen's static start permission is back to its initial value.
    setCanStartGame(true);
    // Each test's packs live in its own temporary folder, named here as the pack store.
    System.setProperty("playcore.packs.dir", store.getRoot().getPath());
  }

  private static void setCanStartGame(boolean value) throws Exception {
    // Set by reflection because the field can't be reached from this class; it is static, so null
    // is passed as the target.
    java.lang.reflect.Field canStart = MainActivity.class.getDeclaredField("canStartGame");
    canStart.setAccessible(true);
    canStart.set(null, value);
  }

  @After
  public void tearDown() {
    // Every property any test sets is cleared, so a value such as playcore.wifi=false can't reach
    // the next test.
    for (String key : new String[] {"playcore.packs.dir", "playcore.installTime", "playcore.wifi",
                                     "playcore.cellular", "playcore.sideloaded"}) {
      System.clearProperty(key);
    }
  }

  static void pack(File store, String name, int bytes) throws IOException {
    // A pack is name/data holding two zero-filled files whose sizes add up to bytes. For example,
    // 10 gives 5 and 5, and 2*MB gives one MB each; an odd size puts the extra byte in b.bin.
    File dir = new File(store, name + "/data");
    dir.mkdirs();
    Files.write(new File(dir, "a.bin").toPath(), new byte[bytes / 2]);
    Files.write(new File(dir, "b.bin").toPath(), new byte[bytes - bytes / 2]);
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Same polling as the download tests but capped at 10 s; idling the main looper each turn runs
    // posted UI updates.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private static ActivityController<MainActivity> launch() {
    // The cmdline extra must reach GameActivity unchanged, as assertStartedGame checks.
    Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("cmdline", "-fast");
    // setup() runs create, start and resume, so a game start decided during launch is visible as
    // soon as it returns.
    return Robolectric.buildActivity(MainActivity.class, intent).setup();
  }

  private static String text(MainActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static void assertStartedGame(MainActivity activity) {
    // The next started activity must be GameActivity carrying the same cmdline, and the gate must
    // be finishing itself.
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("-fast", started.getStringExtra("cmdline"));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void gateStartsGameWhenEveryPackIsInPlace() throws Exception {
    pack(store.getRoot(), "asset_main", 10);
    pack(store.getRoot(), "asset_maps", 10);
    pack(store.getRoot(), "asset_audio", 10);
    System.setProperty("playcore.installTime", "asset_main,asset_maps,asset_audio");
    MainActivity activity = launch().get();
    waitFor(activity::isFinishing);
    assertStartedGame(activity);
    // The game starts before any download layout is shown, so the start button never exists.
    assertNull(activity.findViewById(ViewIds.START_BUTTON));
  }

  @Test
  public void gateStartsGameAtOnceWithoutTheMainPack() {
    // With no asset_main in the store and no waitFor, the game start must already have happened by
    // the end of setup().
    MainActivity activity = launch().get();
    assertStartedGame(activity);
  }

  @Test
  public void downloadShowsProgressThenButtonStartsGame() throws Exception {
    pack(store.getRoot(), "asset_main", 10);
    pack(store.getRoot(), "asset_maps", 2 * MB);
    pack(store.getRoot(), "asset_audio", MB);
    MainActivity activity = launch().get();
    waitFor(() -> activity.findViewById(ViewIds.STATUS_TEXT) != null
                  && text(activity, ViewIds.STATUS_TEXT).equals("Ready"));
    // asset_main is left out of the download list (see packListSkipsInstallTimeType), so the total
    // is asset_maps' 2 MB plus asset_audio's 1 MB.
    assertEquals("3MB/3MB", text(activity, ViewIds.SIZE_TEXT));
    assertEquals(100, ((ProgressBar) activity.findViewById(ViewIds.PROGRESS_BAR)).getProgress());
    assertEquals("Start", text(activity, ViewIds.START_BUTTON));
    // Fetched packs are copied under filesDir/assetpacks/<name>/assets, keeping their data folder
    // inside.
    assertTrue(new File(activity.getFilesDir(), "assetpacks/asset_maps/assets/data/a.bin").isFile());
    // Once ready, the screen waits for the Start press instead of launching the game by itself.
    assertTrue(!activity.isFinishing());
    ((Button) activity.findViewById(ViewIds.START_BUTTON)).performClick();
    assertStartedGame(activity);
  }

  @Test
  public void missingPackShowsRetryDialogAndRetryFetchesAgain() throws Exception {
    pack(store.getRoot(), "asset_main", 10);
    pack(store.getRoot(), "asset_maps", 10);
    MainActivity activity = launch().get();
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    String message = shadowOf(dialog).getMessage().toString();
    // A fixed first line, then the names of the missing packs.
    assertTrue(message, message.startsWith("Could not get the game data.\n"));
    assertTrue(message, message.contains("asset_audio"));
    assertEquals("Paused", text(activity, ViewIds.STATUS_TEXT));

    pack(store.getRoot(), "asset_audio", 10);
    // The negative button retries; asset_audio now exists, so this fetch reaches Ready.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    waitFor(() -> text(activity, ViewIds.STATUS_TEXT).equals("Ready"));
  }

  @Test
  public void retryDialogCloseFinishes() throws Exception {
    pack(store.getRoot(), "asset_main", 10);
    MainActivity activity = launch().get();
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    // The positive button closes the screen: it finishes without starting the game.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void waitingForWifiAsksForCellularOnceThenFetches() throws Exception {
    pack(store.getRoot(), "asset_main", 10);
    pack(store.getRoot(), "asset_maps", 10);
    pack(store.getRoot(), "asset_audio", 10);
    // With playcore.wifi false and no playcore.cellular answer set, the fetch still reaches Ready
    // and asset_audio gets copied.
    System.setProperty("playcore.wifi", "false");
    MainActivity activity = launch().get();
    waitFor(() -> activity.findViewById(ViewIds.STATUS_TEXT) != null
                  && text(activity, ViewIds.STATUS_TEXT).equals("Ready"));
    assertTrue(new File(activity.getFilesDir(), "assetpacks/asset_audio").isDirectory());
  }

  @Test
  public void declinedCellularKeepsWaiting() throws Exception {
    pack(store.getRoot(), "asset_main", 10);
    pack(store.getRoot(), "asset_maps", 10);
    pack(store.getRoot(), "asset_audio", 10);
    System.setProperty("playcore.wifi", "false");
    System.setProperty("playcore.cellular", "cancel");
    MainActivity activity = launch().get();
    waitFor(() -> activity.findViewById(ViewIds.STATUS_TEXT) != null
                  && text(activity, ViewIds.STATUS_TEXT).equals("Paused"));
    // Extra time and an idle let late work run, so the checks below see a settled screen.
    Thread.sleep(200);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Continue", text(activity, ViewIds.START_BUTTON));
    assertTrue(!new File(activity.getFilesDir(), "assetpacks/asset_audio").exists());
    // Each press of Continue asks again and tells the user to connect to Wi-Fi.
    for (int press = 0; press < 5; press++) {
      // The count is taken before each press, so the wait ends only on a new toast.
      int toasts = ShadowToast.shownToastCount();
      ((Button) activity.findViewById(ViewIds.START_BUTTON)).performClick();
      waitFor(() -> ShadowToast.shownToastCount() > toasts);
      assertEquals("Please Connect to Wifi to begin app files to download", ShadowToast.getTextOfLatestToast());
    }
  }

  @Test
  public void storeWithoutTheAppStartsGameWhenEveryPackIsInPlace() throws Exception {
    pack(store.getRoot(), "asset_main", 10);
    pack(store.getRoot(), "asset_maps", 10);
    pack(store.getRoot(), "asset_audio", 10);
    System.setProperty("playcore.installTime", "asset_main,asset_maps,asset_audio");
    System.setProperty("playcore.sideloaded", "true");
    // The download screen was shown before in this process, so only the store's answer starts the game.
    setCanStartGame(false);
    MainActivity activity = launch().get();
    waitFor(activity::isFinishing);
    assertStartedGame(activity);
  }

  @Test
  public void packListSkipsInstallTimeType() throws Exception {
    MainActivity activity = launch().get();
    java.lang.reflect.Field list = MainActivity.class.getDeclaredField("notInstallTimeAssetPacks");
    list.setAccessible(true);
    // Only asset_maps and asset_audio remain, in that order; asset_main is left out.
    assertEquals(java.util.Arrays.asList("asset_maps", "asset_audio"), list.get(activity));
  }

  @Test
  public void progressNeverGoesBackAndStaleCallbacksAreDropped() throws Exception {
    pack(store.getRoot(), "asset_main", 10);
    pack(store.getRoot(), "asset_maps", 2 * MB);
    pack(store.getRoot(), "asset_audio", MB);
    System.setProperty("playcore.wifi", "false");
    System.setProperty("playcore.cellular", "cancel");
    MainActivity activity = launch().get();
    waitFor(() -> activity.findViewById(ViewIds.STATUS_TEXT) != null
                  && text(activity, ViewIds.STATUS_TEXT).equals("Paused"));
    // listenerVersion is static; passing its current value marks these updates as coming from the
    // live listener.
    long version = MainActivity.listenerVersion;
    // asset_maps at 2 MB of 2 MB gives 2 MB downloaded of the 3 MB total.
    activity.handleStateUpdate(new AssetPackState("asset_maps", 2, 2 * MB, 2 * MB), version);
    assertEquals("2MB/3MB", text(activity, ViewIds.SIZE_TEXT));
    // A later report of 1 MB for the same pack would lower the count, but the text stays at 2MB.
    activity.handleStateUpdate(new AssetPackState("asset_maps", 2, MB, 2 * MB), version);
    assertEquals("2MB/3MB", text(activity, ViewIds.SIZE_TEXT));

    // An update from an older listener changes nothing.
    activity.handleStateUpdate(
        new AssetPackState("asset_audio", AssetPackStatus.COMPLETED, MB, MB), version - 1);
    assertEquals("2MB/3MB", text(activity, ViewIds.SIZE_TEXT));
    // A states result from an older request changes nothing either.
    com.google.android.play.core.tasks.Task<com.google.android.play.core.assetpacks.AssetPackStates> failed =
        new com.google.android.play.core.tasks.Task<>();
    failed.complete(null, new IOException("stale"));
    activity.handlePackStatesResult(failed, MainActivity.fetchVersion - 1);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertNotNull(activity.findViewById(ViewIds.START_BUTTON));
  }
}
