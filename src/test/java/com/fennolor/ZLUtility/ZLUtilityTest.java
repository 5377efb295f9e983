/*
 * Robolectric tests that drive ZLUtility through the activity's utility instance. Most call
 * action(name, map) from a thread with no Looper, as the engine does, then run the main looper.
 * They then check the returned string and the engine callbacks listed by EngineNatives.calls().
 * setUp clears those calls, registers MediaProvider under the media-store authority, resets the
 * ImagePicker singleton and builds a GameActivity, so each test starts from empty state.
 */
package com.fennolor.ZLUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.epicgames.ue4.EngineNatives;
import com.epicgames.ue4.GameActivity;
import com.fennolor.MediaProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.image.ImagePicker;

@RunWith(RobolectricTestRunner.class)
public class ZLUtilityTest {
  /**
   * Holds the PNG files written by picture; it is emptied after each test.
   */
  @Rule public TemporaryFolder dir = new TemporaryFolder();
  private GameActivity activity;
  private ZLUtility utility;

  private MediaProvider media;

  @Before
  public void setUp() {
    // Cleared before each test so calls() holds only what the current test triggered.
    EngineNatives.clear();
    // Inserts and queries the activity makes against the media store land in this in-memory
    // provider, and the test keeps the instance to read the files behind rows.
    media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    // The picker is a shared singleton, so its busy flag and failure count would otherwise leak
    // between tests.
    ImagePicker.getInstance().reset();
    activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    utility = activity.utility;
  }

  @After
  public void tearDown() {
    // The proxy properties set in networkStateCallbacksAndProxy are global to the JVM and would
    // make later isUseHTTPProxy calls report true.
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
  }

  /**
   * Arguments are taken as key, value pairs: map("1", "0.4") gives {"1"="0.4"}, and an odd count
   * throws on the last key.
   */
  private static HashMap<String, String> map(String... keyValues) {
    HashMap<String, String> map = new HashMap<>();
    for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
    return map;
  }

  /** The engine calls action() from its own thread, which has no Looper. */
  private String fromEngine(String action, HashMap<String, String> map) throws Exception {
    // A one-element array lets the lambda hand back its result, since it cannot assign a local.
    String[] result = new String[1];
    Thread engine = new Thread(() -> result[0] = utility.action(action, map));
    engine.start();
    // join waits for action to return, then idle runs whatever it posted to the main thread, so
    // its callbacks are already in calls().
    engine.join();
    idle();
    return result[0];
  }

  private static void idle() {
    // Runs every task now due on the main looper. Work from other threads that is not posted there
    // is not awaited.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static List<String> calls() {
    return EngineNatives.calls();
  }

  @Test
  public void batteryChangesReachTheEngine() throws Exception {
    // Before any battery broadcast, getBattery answers "".
    assertEquals("", fromEngine("getBattery", map()));
    activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 3)
        .putExtra("scale", 4).putExtra("temperature", 312)
        .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
    activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 2)
        .putExtra("scale", 3).putExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN));
    fromEngine("getBattery", map());
    activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 2)
        .putExtra("scale", 3).putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
    idle();
    // The expected values show the percentage as level * 100 / scale, truncated: 3 of 4 gives 75,
    // 2 of 3 gives 66. A missing temperature extra shows as -1.
    assertEquals(List.of("onBattery(75, 312, 2)", "onBattery(-1, -1, 1)", "onBattery(66, -1, 3)"), calls());
  }

  @Test
  public void brightnessIsSetReadAndCached() throws Exception {
    // The brightness value travels under the key "1".
    fromEngine("setBrightness", map("1", "0.4"));
    assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001);
    fromEngine("getBrightness", map());
    // getBrightness only signals completion; the value is read afterwards through
    // getOldBrightness.
    assertEquals(List.of("onAsyncActionEnd(getBrightness)"), calls());
    assertEquals("0.4", fromEngine("getOldBrightness", map()));
  }

  @Test
  public void networkStateCallbacksAndProxy() throws Exception {
    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    // Connected Wi-Fi is expected to give "100", LTE with Wi-Fi down "204", and no active network
    // "-1".
    assertEquals("100", fromEngine("getNetworkState", map()));

    NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
    shadowOf(cm).setActiveNetworkInfo(lte);
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, lte);
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    assertEquals("204", fromEngine("getNetworkState", map()));
    shadowOf(cm).setActiveNetworkInfo(null);
    assertEquals("-1", fromEngine("getNetworkState", map()));

    fromEngine("initNetworkCheck", map());
    // initNetworkCheck registers a callback with the connectivity manager; the test calls it
    // directly instead of changing the network.
    ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
    Network network = ShadowNetwork.newInstance(7);
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
    shadowOf(cm).setNetworkCapabilities(network, capabilities);
    callback.onAvailable(network);
    callback.onCapabilitiesChanged(network, capabilities);
    callback.onLosing(network, 100);
    callback.onLost(network);
    callback.onUnavailable();
    // A network with cellular transport is reported as 2, both when it becomes available and when
    // its capabilities change.
    assertEquals(List.of("onNetworkAvailable(2)", "onNetworkCapabilitiesChanged(2)", "onNetworkLosing()",
                         "onNetworkLost()", "onNetworkUnavailable()"), calls());

    assertEquals("false", fromEngine("isUseHTTPProxy", map()));
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", "8080");
    // Setting both proxy properties is enough for isUseHTTPProxy to turn true.
    assertEquals("true", fromEngine("isUseHTTPProxy", map()));
  }

  @Test
  public void carrierIdIsTheSubscriberPrefix() throws Exception {
    // Granted first, since reading the subscriber id needs this permission.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(tm).setSubscriberId("46001987654321");
    // The carrier id is expected to be the first five digits of the subscriber id, and "460" is
    // too short, so it gives "".
    assertEquals("46001", fromEngine("getNetworkProviderID", map()));
    shadowOf(tm).setSubscriberId("460");
    assertEquals("", fromEngine("getNetworkProviderID", map()));
  }

  @Test
  public void deviceAndAppInfo() throws Exception {
    assertFalse(fromEngine("getCpuName", map()).isEmpty());
    assertTrue(Integer.parseInt(fromEngine("getCpuMaxFrequency", map())) >= 0);
    assertTrue(Integer.parseInt(fromEngine("getTotalPss", map())) >= 0);
    assertEquals(34, utility.getTargetSdkVersion());
    assertEquals(35, utility.getOSSdkVersion());
    shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(android.view.Surface.ROTATION_270);
    // The rotation constant comes back as degrees, 270 for ROTATION_270.
    assertEquals(270, utility.getDisplayRotationAngle());
  }

  @Test
  public void safeAreaIsComputedOnTheUiThread() throws Exception {
    // With begin "true", getSafeArea both returns the values and signals onAsyncActionEnd; begin
    // "false" returns the same zeros here.
    assertEquals("0,0,0,0,0", fromEngine("getSafeArea", map("begin", "true")));
    assertEquals(List.of("onAsyncActionEnd(getSafeArea)"), calls());
    assertEquals("0,0,0,0,0", fromEngine("getSafeArea", map("begin", "false")));
  }

  @Test
  public void permissionsAreCheckedRequestedAndReported() throws Exception {
    assertEquals("false", fromEngine("checkSelfPermission", map("permission", Manifest.permission.CAMERA)));
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    assertEquals("true", fromEngine("checkSelfPermission", map("permission", Manifest.permission.CAMERA)));
    assertEquals("false", fromEngine("shouldShowRequestPermission", map("permission", Manifest.permission.CAMERA)));

    fromEngine("requestPermissions", map("permission", Manifest.permission.READ_PHONE_STATE, "requestCode", "7"));
    // The requestCode string "7" reaches the system request as the int 7, and the result for that
    // code goes back to the engine.
    assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
    activity.onRequestPermissionsResult(7, new String[] {Manifest.permission.READ_PHONE_STATE},
                                        new int[] {PackageManager.PERMISSION_DENIED});
    // The expected entry reports the denied permission with 0 as its last field.
    assertEquals(List.of("onPermissionResult(7, android.permission.READ_PHONE_STATE, 0)"), calls());

    fromEngine("showPermissionSettings", map());
    Intent settings = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    // The settings screen is opened for this app's own package uri.
    assertEquals("package:" + activity.getPackageName(), settings.getData().toString());

    assertEquals("true", fromEngine("isAllowed", map("op", "0")));
    // A missing op and an unknown action both answer "" instead of failing.
    assertEquals("", fromEngine("isAllowed", map()));
    assertEquals("", fromEngine("noSuchAction", map()));
  }

  /**
   * getImage answers "" at once and shows a chooser dialog, which is returned for clicking.
   */
  private AlertDialog chooser() throws Exception {
    assertEquals("", fromEngine("getImage", map()));
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    return dialog;
  }

  @Test
  public void pickImageFromAlbumOrCamera() throws Exception {
    ContentValues cat = new ContentValues();
    cat.put(MediaStore.MediaColumns.DATA, "/sdcard/DCIM/cat.jpg");
    Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cat);
    // Item 1 opens the album picker, an ACTION_PICK request with code 10001.
    shadowOf(chooser()).clickOnItem(1);
    idle();
    org.robolectric.shadows.ShadowActivity.IntentForResult album =
        shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(10001, album.requestCode);
    assertEquals(Intent.ACTION_PICK, album.intent.getAction());
    // The returned uri is resolved through MediaProvider to its _data path, which onGetImage
    // reports with status 0.
    shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
    assertEquals(List.of("onGetImage(0, /sdcard/DCIM/cat.jpg)"), calls());
    // A finished pick clears the busy flag, so the next chooser can open.
    assertFalse(ImagePicker.getInstance().isBusy());

    shadowOf(chooser()).clickOnItem(0);
    idle();
    org.robolectric.shadows.ShadowActivity.IntentForResult camera =
        shadowOf(activity).getNextStartedActivityForResult();
    // Item 0 starts the camera with request code 10000.
    assertEquals(10000, camera.requestCode);
    // The output uri is a row inserted into MediaProvider, and its _data path must name
    // DCIM/Camera/zl_Camera_<digits>.jpg.
    Uri output = camera.intent.getParcelableExtra("output");
    String photo = media.file(output).getPath();
    assertTrue(photo, photo.matches(".*/DCIM/Camera/zl_Camera_\\d+\\.jpg"));
    // A camera result carries no data, so the reported path must come from the output uri chosen
    // before capture.
    shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    assertEquals("onGetImage(0, " + photo + ")", calls().get(1));

    shadowOf(chooser()).clickOnItem(0);
    idle();
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                                     Activity.RESULT_CANCELED, null);
    // A cancelled capture is reported as status 1 with "failed" and also clears the busy flag.
    assertEquals("onGetImage(1, failed)", calls().get(2));
    assertFalse(ImagePicker.getInstance().isBusy());
  }

  @Test
  public void busyPickerCountsFailuresAndResetsOnTheFifth() throws Exception {
    ImagePicker.getInstance().setBusy(true);
    // While the picker is busy, each of these four calls counts a failure and shows no dialog.
    for (int i = 0; i < 4; i++) fromEngine("getImage", map());
    assertTrue(ImagePicker.getInstance().isBusy());
    assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    // The fifth failed call resets the busy flag.
    fromEngine("getImage", map());
    assertFalse(ImagePicker.getInstance().isBusy());
  }

  private String picture() throws Exception {
    File file = dir.newFile("shot.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // A 4 x 3 bitmap, so the decoded size can be checked afterwards.
      Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file.getPath();
  }

  @Test
  public void decodePicture() throws Exception {
    // Robolectric's default graphics decode any path, so the failure results can't be reached.
    String file = picture();
    fromEngine("getPictureData", map("filename", file));
    // The decoded bitmap is described with its size, here "Bitmap 4x3".
    assertEquals(List.of("onGetPictureData(0, " + file + ", Bitmap 4x3)"), calls());
  }

  @Test
  public void saveImageToAlbumInsertsAPng() throws Exception {
    String file = picture();
    assertEquals("true", fromEngine("saveImageToAlbum", map("filename", file, "nameInAlbum", "Victory")));
    assertEquals(List.of("onSaveImageToAlbum(0, " + file + ", Victory)"), calls());
    Bitmap saved = android.graphics.BitmapFactory.decodeFile(
        media.file(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build()).getPath());
    assertEquals(4, saved.getWidth());
    fromEngine("saveImageToAlbum", map("filename", file + ".missing", "nameInAlbum", "Lost"));
    // A missing source is reported as status 1 with an empty album name.
    assertEquals("onSaveImageToAlbum(1, " + file + ".missing, )", calls().get(1));
  }

  @Test
  public void httpDnsResolvesOnThisMachine() throws Exception {
    assertEquals("true", fromEngine("startHttpDns", map("qqAppKey", "key")));
    assertEquals("true", fromEngine("setDnsOpenId", map("openId", "player-1")));
    // A literal address resolves to itself, and an unresolvable name gives "0".
    assertEquals("127.0.0.1", fromEngine("getHostByName", map("domain", "127.0.0.1")));
    assertEquals("0", fromEngine("getHostByName", map("domain", "no-such-host.invalid")));
    fromEngine("getHostByNameAsync", map("domain", "127.0.0.1"));
    fromEngine("getHostByNameAsync", map("domain", "no-such-host.invalid"));
    // The asynchronous lookups report from other threads, not through the looper, so calls() is
    // polled for up to 10 s. containsAll is used because the two results can arrive in either
    // order.
    long end = System.currentTimeMillis() + 10000;
    while (calls().size() < 2 && System.currentTimeMillis() < end) Thread.sleep(10);
    assertTrue(calls().containsAll(List.of("onGetHostByNameAsync(0, 127.0.0.1, 0)",
                                           "onGetHostByNameAsync(1, 0, 0)")));
  }

  @Test
  public void messageBoxesReportTheButtonClicked() {
    // The third argument is an id that comes back with the click. A one-button box reports its
    // positive button as 1.
    utility.showMessageBox("Quit?", "Game", 5, "OK");
    idle();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    utility.showMessageBox("Quit?", "Game", 6, "OK", "Cancel");
    idle();
    // In a two-button box the negative button reports 2.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    utility.showMessageBox("Update?", "Game", 7, "Now", "Later", "Never");
    idle();
    AlertDialog three = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Update?", shadowOf(three).getMessage().toString());
    three.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    // In a three-button box neutral reports 2 and negative 3, and both clicks on the same dialog
    // are reported.
    three.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals(List.of("onMessageBoxClick(1, 5)", "onMessageBoxClick(2, 6)", "onMessageBoxClick(2, 7)",
                         "onMessageBoxClick(3, 7)"), calls());
  }

  @Test
  public void appControl() throws Exception {
    // restart ends the process (System.exit), so no test calls it.
    assertEquals("", fromEngine("openUrl", map()));
    // Without a url, openUrl answers "". With one, two web views are added, the next-to-last
    // loading a fixed page and the last loading the given url.
    fromEngine("openUrl", map("url", "https://example.com/news"));
    ViewGroup content = activity.findViewById(android.R.id.content);
    int views = content.getChildCount();
    assertEquals("http://www.163.com", shadowOf((WebView) content.getChildAt(views - 2)).getLastLoadedUrl());
    assertEquals("https://example.com/news", shadowOf((WebView) content.getChildAt(views - 1)).getLastLoadedUrl());
    utility.finishActivity();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void diagnostics() throws Exception {
    // The handler from getOnDestroyObj must return normally for the test to continue.
    ZLUtility.getOnDestroyObj().uncaughtException(Thread.currentThread(), new RuntimeException());
    ZLUtility.dumpRefTables();
    File flag = new File(activity.getExternalFilesDir(null), "force-anr");
    assertTrue(flag.createNewFile());
    // checkForceANR is expected to delete the force-anr flag file in the external files directory.
    ZLUtility.checkForceANR(activity);
    assertFalse(flag.exists());
    assertNotEquals(null, ZLUtility.getMemInfo());
  }
}
