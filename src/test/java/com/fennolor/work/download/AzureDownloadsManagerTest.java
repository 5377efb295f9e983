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

import downloader.DownloadCallback;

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
  @Rule public TemporaryFolder dir = new TemporaryFolder();
  private FileServer files;
  private final AzureDownloadsManager manager = AzureDownloadsManager.getInstance();
  private Context context;

  @Before
  public void setUp() throws Exception {
    EngineNatives.clear();
    files = new FileServer();
    context = RuntimeEnvironment.getApplication();
    wifi(context);
  }

  @After
  public void tearDown() throws Exception {
    files.server.shutdown();
  }

  /** The device is on a working Wi-Fi network. */
  static void wifi(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 60000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + EngineNatives.calls());
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** Calls the manager the way the engine does and waits for the callback's result. */
  private <T> T call(java.util.function.Consumer<DownloadCallback<T>> action) throws Exception {
    Object[] result = {null, false};
    DownloadCallback<T> callback = value -> {
      result[0] = value;
      result[1] = true;
    };
    action.accept(callback);
    waitFor(() -> (Boolean) result[1]);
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
    assertEquals(true, this.<Boolean>call(cb -> manager.startDownload(context, files.url("/b.pak"), dirA, b.length, cb)));
    assertEquals(300_000, manager.getTotalBytes());
    waitFor(() -> EngineNatives.calls().contains("nativeOnDownloadCallBack(" + files.url("/b.pak") + ", " + dirA + ", 0)"));
    assertArrayEquals(a, Files.readAllBytes(new File(dirA, "a.pak").toPath()));
    assertArrayEquals(b, Files.readAllBytes(new File(dirA, "b.pak").toPath()));
    assertTrue(EngineNatives.calls().contains("nativeOnDownloadCallBack(" + files.url("/a.pak") + ", " + dirA + ", 0)"));
  }
}
