/*
 * Drives DownloadService through its binder under Robolectric against a local FileServer. It
 * checks the service's effects through the strings EngineNatives records for each native callback,
 * the files written under a temporary folder, the byte ranges the server saw and the last
 * notification. Each test binds with a chosen network type and enqueues downloads. It then polls
 * with waitFor until a recorded callback shows the batch has ended, pumping the main looper so
 * posted work and broadcasts run. Recorded calls are cleared and a new server is started before
 * every test, and the server is shut down after it.
 */
package com.fennolor.offline.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.epicgames.ue4.EngineNatives;
import com.fennolor.FileServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
  @Rule public TemporaryFolder dir = new TemporaryFolder();
  private FileServer files;
  private DownloadService service;
  private DownloadService.DownloadBinder binder;

  @Before
  public void setUp() throws Exception {
    // Cleared first so calls() holds only this test's callbacks; notEnoughSpaceRefusesTheFile
    // compares that list exactly.
    EngineNatives.clear();
    files = new FileServer();
    // External storage gets 1,000,000 in each of the three block counts so space checks pass;
    // notEnoughSpaceRefusesTheFile re-registers the same directory with 100 to make them fail.
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
  }

  @After
  public void tearDown() throws Exception {
    files.server.shutdown();
  }

  /** The engine binds the service; the network at that moment is given. */
  private void bind(int networkType) {
    // The network is set before create(), so whatever network state the service reads when created
    // is already Wi-Fi or mobile as asked.
    setNetwork(networkType);
    service = Robolectric.buildService(DownloadService.class).create().get();
    // Tests drive the service only through this binder, apart from connectivity broadcasts sent
    // with service.sendBroadcast.
    binder = (DownloadService.DownloadBinder) service.onBind(new Intent());
  }

  private static void setNetwork(int type) {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // Reports a connected network of the given type; a later CONNECTIVITY_ACTION broadcast lets
    // the service notice a switch.
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls every 10 ms for up to 20 s. The main looper is idled on each turn so work posted to it
    // runs, and on timeout the message lists the recorded calls to show how far the service got.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + EngineNatives.calls());
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private static boolean called(String call) {
    return EngineNatives.calls().contains(call);
  }

  private Notification lastNotification() {
    NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    // Reads the notification posted with id 1; tests check its final title, progress and text.
    return shadowOf(nm).getNotification(1);
  }

  private String serve(String path, byte[] data, boolean slow) {
    // Tests add a path to files.slow when they must pause, cancel or switch network while its
    // download is still running, and clear the set before letting it finish.
    files.files.put(path, data);
    if (slow) files.slow.add(path);
    return files.url(path);
  }

  @Test
  public void batchDownloadsEachFileInTurn() throws Exception {
    bind(ConnectivityManager.TYPE_WIFI);
    byte[] a = FileServer.data(300_000, 1);
    byte[] b = FileServer.data(200_000, 2);
    String urlA = serve("/a.pak", a, false);
    String urlB = serve("/b.pak", b, false);
    String pathA = dir.getRoot() + "/paks/a.pak";
    String pathB = dir.getRoot() + "/paks/b.pak";
    // With 128 KiB chunks (131072 bytes), a.pak's 300,000 bytes are asked for as 0-131071,
    // 131072-262143 and 262144-299999; the middle range is checked below.
    binder.setTotalAndChunkSize(0, 128 * 1024);
    assertTrue(binder.enqueueDownload(urlA, pathA, a.length));
    assertTrue(binder.enqueueDownload(urlB, pathB, b.length));
    // The all-done callback with 0 marks the end of the batch, so every per-file callback is
    // recorded by then.
    waitFor(() -> called("nativeOnAllDownloadCallBack(0)"));

    assertArrayEquals(a, Files.readAllBytes(new File(pathA).toPath()));
    assertArrayEquals(b, Files.readAllBytes(new File(pathB).toPath()));
    List<String> calls = EngineNatives.calls();
    // Files download one after another in enqueue order, so a's finish callback comes before b's.
    assertTrue(calls.indexOf("nativeOnDownloadCallBack(" + urlA + ", " + pathA + ", 0)")
               < calls.indexOf("nativeOnDownloadCallBack(" + urlB + ", " + pathB + ", 0)"));
    assertTrue(calls.contains("nativeOnDownloadProgressBack(" + urlB + ", " + pathB + ", 100.0, 100.0)"));
    assertTrue(files.ranges.contains("/a.pak bytes=131072-262143"));
    assertEquals("Download Finish", lastNotification().extras.getString(Notification.EXTRA_TITLE));
    assertFalse(binder.isDownloading());
  }

  @Test
  public void pauseThenResumeFinishesTheFileAndCancelDeletesIt() throws Exception {
    bind(ConnectivityManager.TYPE_WIFI);
    byte[] big = FileServer.data(2_000_000, 3);
    String url = serve("/big.pak", big, true);
    String path = dir.getRoot() + "/big.pak";
    binder.setTotalAndChunkSize(0, 256 * 1024);
    binder.enqueueDownload(url, path, big.length);
    // Waiting past 600,000 bytes makes sure two full 256 KiB chunks (524,288 bytes) are written
    // before the pause.
    waitFor(() -> new File(path).length() > 600_000);
    binder.pauseDownload();
    waitFor(() -> called("nativeOnDownloadCallBack(" + url + ", " + path + ", -2)"));
    assertTrue(binder.isPaused());
    long partial = new File(path).length();
    // Only whole chunks are kept. For example, a pause just past 600,000 bytes drops the cut third
    // chunk and leaves 524,288, which is 2 × 262,144.
    assertTrue(partial >= 512 * 1024 && partial < big.length && partial % (256 * 1024) == 0);

    files.slow.clear();
    binder.resumeDownload();
    waitFor(() -> called("nativeOnAllDownloadCallBack(0)"));
    assertArrayEquals(big, Files.readAllBytes(new File(path).toPath()));
    // The chunk cut by the pause is asked for again, from where the kept bytes end.
    assertEquals(2, files.ranges.stream().filter(r -> r.startsWith("/big.pak bytes=" + partial + "-")).count());

    // Slowed again so the second file is still downloading when it is cancelled.
    files.slow.add("/big.pak");
    String second = dir.getRoot() + "/again.pak";
    binder.enqueueDownload(url, second, big.length);
    waitFor(() -> new File(second).length() > 100_000);
    // With true, the partial file must be gone afterwards, and the batch ends with -1 on the
    // all-done callback.
    binder.cancelDownload(true);
    waitFor(() -> called("nativeOnAllDownloadCallBack(-1)"));
    assertTrue(called("nativeOnDownloadCallBack(" + url + ", " + second + ", -4)"));
    assertFalse(new File(second).exists());
  }

  @Test
  public void cancelWhilePausedDeletesThePartialFile() throws Exception {
    bind(ConnectivityManager.TYPE_WIFI);
    byte[] big = FileServer.data(2_000_000, 4);
    String url = serve("/big.pak", big, true);
    String path = dir.getRoot() + "/big.pak";
    // No setTotalAndChunkSize here, so the service's own defaults apply.
    binder.enqueueDownload(url, path, big.length);
    waitFor(() -> new File(path).length() > 100_000);
    binder.pauseDownload();
    waitFor(binder::isPaused);
    // No waitFor after cancelling: while paused, both callbacks and the deletion must already have
    // happened when cancelDownload returns.
    binder.cancelDownload(true);
    assertTrue(called("nativeOnDownloadCallBack(" + url + ", " + path + ", -4)"));
    assertTrue(called("nativeOnAllDownloadCallBack(-1)"));
    assertFalse(new File(path).exists());
  }

  @Test
  public void notEnoughSpaceRefusesTheFile() throws Exception {
    bind(ConnectivityManager.TYPE_WIFI);
    // 100 blocks in each count, far below the 300,000 bytes asked for.
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
    String url = serve("/huge.pak", FileServer.data(300_000, 5), false);
    String path = dir.getRoot() + "/huge.pak";
    // The refusal comes at once from enqueueDownload. calls() must be exactly the per-file -1 then
    // the batch -2, and no range may reach the server.
    binder.enqueueDownload(url, path, 300_000);
    assertEquals(List.of("nativeOnDownloadCallBack(" + url + ", " + path + ", -1)",
                         "nativeOnAllDownloadCallBack(-2)"), EngineNatives.calls());
    assertFalse(binder.isDownloading());
    assertTrue(files.ranges.isEmpty());
  }

  @Test
  public void losingWifiPausesAndWifiBackResumes() throws Exception {
    bind(ConnectivityManager.TYPE_WIFI);
    byte[] big = FileServer.data(1_500_000, 6);
    String url = serve("/big.pak", big, true);
    String path = dir.getRoot() + "/big.pak";
    binder.enqueueDownload(url, path, big.length);
    waitFor(() -> new File(path).length() > 100_000);

    // A switch to mobile mid-download, without setMobileAllowed, must bring the -2 per-file
    // callback and the no-Wi-Fi title.
    setNetwork(ConnectivityManager.TYPE_MOBILE);
    service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    waitFor(() -> called("nativeOnDownloadCallBack(" + url + ", " + path + ", -2)"));
    assertEquals("Download Pause Because No WIFI",
                 lastNotification().extras.getString(Notification.EXTRA_TITLE));

    files.slow.clear();
    // Wi-Fi back plus the same broadcast resumes the download, and the file must still end
    // byte-exact.
    setNetwork(ConnectivityManager.TYPE_WIFI);
    service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    waitFor(() -> called("nativeOnAllDownloadCallBack(0)"));
    assertArrayEquals(big, Files.readAllBytes(new File(path).toPath()));
  }

  @Test
  public void mobileAllowedKeepsDownloading() throws Exception {
    bind(ConnectivityManager.TYPE_WIFI);
    // Allowed before enqueueing, so the later switch to mobile must not produce the -2 callback.
    binder.setMobileAllowed(true);
    byte[] data = FileServer.data(600_000, 7);
    String url = serve("/m.pak", data, true);
    String path = dir.getRoot() + "/m.pak";
    binder.enqueueDownload(url, path, data.length);
    setNetwork(ConnectivityManager.TYPE_MOBILE);
    service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    waitFor(() -> called("nativeOnAllDownloadCallBack(0)"));
    assertFalse(called("nativeOnDownloadCallBack(" + url + ", " + path + ", -2)"));
  }

  @Test
  public void notifyStrategyScalesTheBarAndEndsWithReturnText() throws Exception {
    bind(ConnectivityManager.TYPE_WIFI);
    // With strategy 1 and "80", a finished download leaves the bar at 80 and the text "80%"
    // instead of 100, under a return-to-game title.
    binder.setNotifyStrategy(1, "80");
    byte[] data = FileServer.data(100_000, 8);
    binder.enqueueDownload(serve("/s.pak", data, false), dir.getRoot() + "/s.pak", data.length);
    waitFor(() -> called("nativeOnAllDownloadCallBack(0)"));
    Notification last = lastNotification();
    assertEquals("Please return to the game", last.extras.getString(Notification.EXTRA_TITLE));
    assertEquals(80, last.extras.getInt(Notification.EXTRA_PROGRESS));
    assertEquals("80%", last.extras.getString(Notification.EXTRA_TEXT));
  }

  @Test
  public void serverErrorFailsTheBatchAndTheNextBatchStartsClean() throws Exception {
    bind(ConnectivityManager.TYPE_WIFI);
    // /missing.pak gets a URL but no data on the server, so the first file fails with -1.
    String missing = files.url("/missing.pak");
    byte[] b = FileServer.data(50_000, 9);
    byte[] c = FileServer.data(60_000, 10);
    String urlB = serve("/b.pak", b, false);
    String urlC = serve("/c.pak", c, false);
    binder.enqueueDownload(missing, dir.getRoot() + "/missing.pak", 1000);
    binder.enqueueDownload(urlB, dir.getRoot() + "/b.pak", b.length);
    // The failure ends the batch with -2, and b.pak, still waiting behind it, is never written.
    waitFor(() -> called("nativeOnAllDownloadCallBack(-2)"));
    assertTrue(called("nativeOnDownloadCallBack(" + missing + ", " + dir.getRoot() + "/missing.pak, -1)"));
    assertFalse(binder.isDownloading());

    // The failed batch's waiting file and sizes are dropped; the next batch counts alone.
    String pathC = dir.getRoot() + "/c.pak";
    binder.enqueueDownload(urlC, pathC, c.length);
    waitFor(() -> called("nativeOnAllDownloadCallBack(0)"));
    assertArrayEquals(c, Files.readAllBytes(new File(pathC).toPath()));
    // 100.0 for c alone shows that the failed batch's 1000 and 50,000 bytes are not in the new
    // total.
    assertTrue(called("nativeOnDownloadProgressBack(" + urlC + ", " + pathC + ", 100.0, 100.0)"));
    assertFalse(new File(dir.getRoot(), "b.pak").exists());
  }
}
