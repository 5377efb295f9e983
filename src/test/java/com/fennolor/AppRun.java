/*
 * Runs the whole app inside one Robolectric JUnit test and prints what it shows. It launches the
 * launcher activity and ticks the main looper until the screen finishes, a dialog appears or 15
 * seconds pass, pressing start whenever the status reads Ready. If a game activity was started, it
 * builds that too and runs scripted sessions in a fixed order: SDK start-up, logins, Discord
 * links, plug-ins, push and sharing, engine utilities, the download service and background
 * downloads. engine, waitCall and waitFor turn asynchronous work into blocking steps by idling the
 * main looper while they wait.
 */
package com.fennolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.epicgames.ue4.EngineNatives;
import com.epicgames.ue4.GameActivity;
import com.fennolor.ZLUtility.ZLUtility;
import com.fennolor.work.download.AzureDownloadsManager;
import com.fennolor.work.download.AzureDownloadsManagerTest;
import com.fenvitix.VkApi;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.notice.INTLNoticeInfo;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.core.push.PushInterface;
import com.fenvitix.customer.CustomerAIHelp;
import com.fenvitix.push.INTLFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.core.crash.CrashInterface;
import com.fenvitix.extend.AppsFlyerExtend;
import com.fenvitix.friend.PushCustomerShareTest;
import com.fenvitix.tools.INTLModules;
import com.fenvitix.tools.IT;

import intlcore.IntlCore;

import downloader.DownloadCallback;
import com.fennolor.offline.download.DownloadService;
import com.fennolor.paddownloader.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import resources.ViewIds;

/**
 * Starts the app as Android would (the launcher activity) and prints what the screens show. The
 * asset-pack store is the folder named by -Dplaycore.packs.dir, or one this run fills itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
  /**
   * The last screen line printed; printScreen compares against it so an unchanged screen prints
   * once.
   */
  private String lastScreen = "";

  @Test
  public void run() throws Exception {
    String dir = System.getProperty("playcore.packs.dir");
    // With no store given, builds one in a temporary folder: three packs, each with data/pack.bin
    // sized name length × 256 KiB, so asset_main and asset_maps get 2,621,440 bytes and
    // asset_audio 2,883,584.
    if (dir == null) {
      File store = Files.createTempDirectory("packs").toFile();
      for (String pack : new String[] {"asset_main", "asset_maps", "asset_audio"}) {
        File data = new File(store, pack + "/data");
        // mkdirs creates the pack folder and its data folder in one call.
        data.mkdirs();
        Files.write(new File(data, "pack.bin").toPath(), new byte[pack.length() * 256 * 1024]);
      }
      // Published through the property the class comment names, so the launched code and the print
      // below see this store.
      System.setProperty("playcore.packs.dir", store.getPath());
    }
    System.out.println("== launcher, asset-pack store " + System.getProperty("playcore.packs.dir"));
    // setup takes the activity through create, start and resume, as a launch would; the intent
    // carries the cmdline extra "-game".
    MainActivity main = Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_MAIN).putExtra("cmdline", "-game")).setup().get();
    // 15-second limit on the screen loop.
    long end = System.currentTimeMillis() + 15000;
    while (!main.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() == null
           && System.currentTimeMillis() < end) {
      // Runs what the main looper has queued, so screen updates posted from background threads
      // land before the screen is read.
      shadowOf(Looper.getMainLooper()).idle();
      printScreen(main);
      // Clicked on every pass while the status still reads Ready, not only once.
      if ("Ready".equals(text(main, ViewIds.STATUS_TEXT))) {
        System.out.println("clicking the start button");
        main.findViewById(ViewIds.START_BUTTON).performClick();
      }
      // Gives background threads time between passes.
      Thread.sleep(10);
    }
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    if (dialog != null) {
      System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": "
                         + shadowOf(dialog).getMessage());
    }
    // The intent the launcher started, taken off the shadow's queue; null when it started nothing.
    Intent started = shadowOf(main).getNextStartedActivity();
    Activity game = null;
    ActivityController<? extends Activity> gameController = null;
    System.out.println("started activity: "
                       + (started == null ? "none" : started.getComponent().getClassName()));
    if (started != null) {
      // The activity class is loaded by the name in the intent and built with that same intent, so
      // its extras reach it.
      gameController = Robolectric.buildActivity(
          Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
      game = gameController.get();
      shadowOf(Looper.getMainLooper()).idle();
      System.out.println("running: " + game.getClass().getName() + " extras "
                         + game.getIntent().getExtras());
    }
    // The sessions share this game and pop the intents their own calls started from its queue, so
    // each must take what it caused before the next runs; a started activity that is not a
    // GameActivity fails the casts here with ClassCastException.
    if (started != null) {
      printSdk();
      runLogins((GameActivity) game);
      runDiscord((GameActivity) game);
      runPlugins();
      runPushShareFriends((GameActivity) game, gameController);
      runEngineUtilities((GameActivity) game);
      runDownloadService();
      runBackgroundDownloads(game);
    }
    // Logs print after every session, except tags the regex lists; WM-.* drops every tag beginning
    // with WM-.
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      if (!item.tag.matches("AcmePadDownloader|LifecycleMonitor|OverlayConfig|MockWebServer|zlutility|msdk|WindowOnBackDispatcher|WM-.*|AzureDownloads|DownloadWorker")) {
        System.out.println("log " + item.tag + ": " + item.msg);
      }
    }
  }

  /**
   * Pairs keyValues into a map, so ("setBrightness", "1", "0.7") sends {1=0.7}; an odd count
   * throws ArrayIndexOutOfBoundsException.
   */
  private String engine(ZLUtility utility, String action, String... keyValues) throws Exception {
    HashMap<String, String> map = new HashMap<>();
    for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
    // One-slot array because the lambda cannot assign a local.
    String[] result = new String[1];
    // The action runs on its own thread, off the main thread, and join waits for its result; the
    // idle after it then runs whatever the action posted to the main looper.
    Thread engine = new Thread(() -> result[0] = utility.action(action, map));
    engine.start();
    engine.join();
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("action " + action + map + " -> \"" + result[0] + "\"");
    return result[0];
  }

  /** What the SDK core's stand-in received once the game started it, and a notice as the core hands it. */
  private void printSdk() throws Exception {
    System.out.println("== SDK started by GameActivity; the core's stand-in received:");
    // Every line IntlCore recorded since the game started it.
    for (String line : IntlCore.received()) System.out.println("core " + line);
    // Parsed from JSON: one notice with one content, whose first picture's url is read back
    // through content_list_ and picture_list_.
    INTLNoticeInfo notice = new INTLNoticeInfo("{\"noticeID\":7,\"appID\":\"game\",\"contentList\":["
        + "{\"contentID\":1,\"title\":\"Patch notes\",\"pictureList\":[{\"url\":\"https://cdn.invalid/a.png\"}]}]}");
    System.out.println("notice: " + notice + " first picture "
        + notice.content_list_.get(0).picture_list_.get(0).url_);
  }

  private static <T> T plugin(Class<T> type, String className) {
    // Asks INTLModules for the instance it gives for className, typed as type.
    return INTLModules.getInstance().getChannelInstance(type, className);
  }

  private static HashMap<String, String> map(String key, String value) {
    HashMap<String, String> map = new HashMap<>();
    map.put(key, value);
    return map;
  }

  /** The core makes each login plug-in by name and logs in; the login screen answers as a user would. */
  private void runLogins(GameActivity game) throws Exception {
    System.out.println("== the core logs in through each channel");
    // Each row: login class name, permission string, the result extra that carries the token, and
    // the token value.
    String[][] channels = {
        {"FacebookAuth", "email,public_profile", "access_token", "fb-run-token"},
        {"LineAuth", "", "access_token", "line-run-token"},
        {"TwitterAuth", "", "oauth_token", "tw-run-token"},
        {"VKAuth", "FRIENDS,WALL", "access_token", "vk-run-token"}};
    for (String[] channel : channels) {
      // Made by reflection through a String constructor, as the core would by name, with "run" as
      // the argument.
      AuthInterface auth = (AuthInterface) Class.forName("com.fenvitix.auth." + channel[0])
          .getConstructor(String.class).newInstance("run");
      INTLBaseParams params = new INTLBaseParams();
      params.method_id_ = 106;
      // A fresh sequence id for each login.
      params.seq_id_ = IT.createSequenceId();
      auth.login(params, channel[1]);
      // The screen the login opened for a result; the shadow holds it until taken here.
      Intent screen = shadowOf(game).getNextStartedActivityForResult().intent;
      System.out.println(channel[0] + " opened " + screen);
      // Every answer carries the token secret extra as well, whatever the channel.
      Intent answer = new Intent().putExtra(channel[2], channel[3]).putExtra("oauth_token_secret", "tw-run-secret");
      // The VKAuth row also gets an int user_id of 501, and VkApi.get() is called before the
      // answer is delivered.
      if (channel[0].equals("VKAuth")) {
        VkApi.get();
        answer.putExtra("user_id", 501);
      }
      // Hands the answer back through the game as the finished screen's RESULT_OK result.
      shadowOf(game).receiveResult(screen, Activity.RESULT_OK, answer);
      // These two channels also log in again, see the screen closed with RESULT_CANCELED and null
      // data, then log out.
      if (channel[0].equals("LineAuth") || channel[0].equals("TwitterAuth")) {
        auth.login(params, "");
        System.out.println(channel[0] + " cancelled by the user");
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        auth.logout(params);
      }
    }
  }

  /** Discord: the core logs in, the browser returns to the redirect, and a join link arrives. */
  private void runDiscord(GameActivity game) throws Exception {
    System.out.println("== Discord login and deep links");
    // The app-scheme redirect that the callback activity receives from the browser.
    String redirect = "discord-100000000000000001://authorize/callback";
    // A DiscordAuth is made before the early links arrive; the instance is not kept.
    Class.forName("com.fenvitix.auth.DiscordAuth").getConstructor(String.class).newInstance("run");
    // Two links that arrive before any login, an error redirect and an SDK-action invite; each
    // prints whether the callback screen finishes.
    for (Intent early : new Intent[] {new Intent(Intent.ACTION_VIEW, Uri.parse(redirect + "?error=access_denied")),
        new Intent(com.caldavio.connect.Constants.ACTION_SDK, Uri.parse("discord-100000000000000001://invite?x=1"))}) {
      System.out.println("before any login, " + early.getData() + " finishes the callback screen: " + Robolectric
          .buildActivity(com.fenvitix.auth.DiscordCallbackActivity.class, early).setup().get().isFinishing());
    }
    // One round returns a code and one an error; each uses a new DiscordAuth and reads back what
    // storage holds afterwards.
    for (String answer : new String[] {"?code=run-code", "?error=access_denied"}) {
      AuthInterface discord = (AuthInterface) Class.forName("com.fenvitix.auth.DiscordAuth")
          .getConstructor(String.class).newInstance("run");
      INTLBaseParams params = new INTLBaseParams();
      params.method_id_ = 106;
      params.seq_id_ = IT.createSequenceId();
      discord.login(params, "identify,relationships.read");
      // The browser intent the login started, whose data is the authorization page.
      System.out.println("authorization page: " + shadowOf(game).getNextStartedActivity().getDataString());
      System.out.println("the browser returns to " + redirect + answer);
      // Delivers the redirect with its answer to the callback activity, as the browser's return
      // would.
      Robolectric.buildActivity(com.fenvitix.auth.DiscordCallbackActivity.class,
          new Intent(Intent.ACTION_VIEW, Uri.parse(redirect + answer))).setup();
      com.caldavio.connect.auth.Authorization saved =
          com.fenvitix.common.DiscordUtil.getWrapper().getStorageManager().loadAuthorization();
      System.out.println("saved authorization: " + (saved == null ? null : saved.accessToken + " " + saved.scope));
    }
    // The callback activity gets a join link whose secret is then read from the "secret" extra of
    // the activity it starts.
    Activity join = Robolectric.buildActivity(com.fenvitix.auth.DiscordCallbackActivity.class,
        new Intent(com.caldavio.connect.Constants.ACTION_SDK, Uri.parse("discord-100000000000000001://join?secret=room7!party"))).setup().get();
    // Null if the callback started nothing, and the next line then throws NullPointerException.
    Intent main = shadowOf(join).getNextStartedActivity();
    System.out.println("join link started " + main.getComponent().getClassName() + " with secret " + main.getStringExtra("secret"));
  }

  /** What the native core does with the analytics, crash and extend plug-ins: makes them by name and calls them. */
  private void runPlugins() throws Exception {
    System.out.println("== the core drives the analytics, crash and extend plug-ins");
    // Each analytics plug-in is made by name through plugin, initialised, then given one event and
    // one revenue report with a one-entry parameter map.
    for (String name : new String[] {"AppsFlyerAnalytics", "FacebookAnalytics", "FirebaseAnalytics"}) {
      AnalyticsInterface analytics = plugin(AnalyticsInterface.class, "com.fenvitix.analytics." + name);
      analytics.init();
      analytics.reportEvent("", "level_up", map("level", "5"), "");
      analytics.reportRevenue("", "purchase", "USD", "4.99", map("item", "gems"), "");
    }
    // Each crash plug-in likewise: init, user id, a user value, a log line and an exception
    // report.
    for (String name : new String[] {"BuglyCrash", "CrashSightCrash", "FirebaseCrash"}) {
      CrashInterface crash = plugin(CrashInterface.class, "com.fenvitix.crash." + name);
      crash.initCrash();
      crash.setCrashUserId("player-1");
      crash.setCrashUserValue("level", "5");
      crash.logCrashInfo(1, "Game", "boss fight started");
      crash.reportException(1, "NullPointerException", "boss is null", "at Boss.update", map("scene", "boss"));
    }
    AppsFlyerExtend extend = AppsFlyerExtend.class.getConstructor(String.class).newInstance("");
    // Each call gets its own sequence id.
    extend.generateInviteLinkUrl("{\"campaign\":\"spring\",\"channel\":\"line\"}", IT.createSequenceId());
    extend.logInvite("{\"channel\":\"line\",\"referrerId\":\"player-1\"}", IT.createSequenceId());
  }

  /** The core's push, help-centre, share and friends calls; Android delivers a push and its tap. */
  private void runPushShareFriends(GameActivity game, ActivityController<? extends Activity> controller) throws Exception {
    System.out.println("== push, customer service, share and friends");
    // One params object, with an empty JSON extra, serves every call below.
    INTLBaseParams params = new INTLBaseParams();
    params.seq_id_ = IT.createSequenceId();
    params.extra_json_ = "{}";
    PushInterface push = plugin(PushInterface.class, "com.fenvitix.push.FirebasePush");
    push.registerPush(params, "");
    push.setTag(params, "europe");
    // Built and created as Android would start the messaging service, then handed a message with
    // event=raid in its data and a title and body.
    INTLFirebaseMessagingService service = Robolectric.buildService(INTLFirebaseMessagingService.class).create().get();
    service.onMessageReceived(new RemoteMessage(System.currentTimeMillis(), Map.of("event", "raid"), "Raid", "The boss is up"));
    // Delivered to the running game as a new intent, the way a tapped notification reopens it.
    controller.newIntent(new Intent().putExtra("notification_background_type", 0).putExtra("event", "raid"));

    CustomerAIHelp help = new CustomerAIHelp();
    help.showHelpCenter("en", "aihelp-app-key", "player-1", "Hero", "12", "", "1", "2", "3", "eu", "role-1", "vip", "", "", "", "");
    // Lets the help centre's main-thread work run before the clicks.
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("the player taps a help link, then closes the help centre");
    help.onSpecificUrlClicked("https://help.invalid/faq?helpid=42");
    help.onAIHelpSessionClosed();

    // Local file server for this session; files maps a path to the bytes served at
    // files.url(path).
    FileServer files = new FileServer();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // A 32×32 ARGB image encoded as PNG in memory.
    Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    files.files.put("/victory.png", png.toByteArray());
    FriendInterface twitter = (FriendInterface) Class.forName("com.fenvitix.friend.TwitterFriend")
        .getConstructor(String.class).newInstance("run");
    // Shared with no image; the next started activity shows what the share opened.
    twitter.share(params, PushCustomerShareTest.share("Victory!", "", "https://game.invalid/replay/1"));
    System.out.println("twitter composer: " + shadowOf(game).getNextStartedActivity());
    // Registers MediaProvider for the MediaStore authority so media calls in this session resolve.
    Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    // Marks that package as installed before the VKFriend plug-in is made.
    shadowOf(game.getPackageManager()).installPackage(new android.content.pm.PackageInfo() {{ packageName = "com.vkontakte.android"; }});
    FriendInterface vk = (FriendInterface) Class.forName("com.fenvitix.friend.VKFriend")
        .getConstructor(String.class).newInstance("run");
    VkApi vkApi = VkApi.get();
    // Two friends, the second with a city, set on the shared VkApi before queryFriends runs.
    vkApi.friends = new org.json.JSONArray("[{\"id\":11,\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"sex\":1},"
        + "{\"id\":12,\"first_name\":\"Bo\",\"last_name\":\"Ek\",\"sex\":2,\"city\":{\"title\":\"Riga\"}}]");
    vk.share(params, PushCustomerShareTest.share("Victory!", files.url("/victory.png"), "https://game.invalid/replay/1"));
    vk.queryFriends(params, 0, 10, false);
    // Waits until exactly one "callback 202" line and a "callback 201" line with ret_code_=0 are
    // recorded, up to waitFor's limit.
    waitFor(() -> IntlCore.received().stream().filter(l -> l.startsWith("callback 202")).count() == 1
        && IntlCore.received().stream().anyMatch(l -> l.startsWith("callback 201") && l.contains("ret_code_=0")));
    // Time for late work, then the main looper runs what it queued.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("VK wall posts: " + vkApi.posts);
    // Stops this session's server; later sessions start their own.
    files.server.shutdown();
  }

  /** The engine's calls into ZLUtility, with the device's side played by this run. */
  private void runEngineUtilities(GameActivity game) throws Exception {
    System.out.println("== engine drives ZLUtility");
    // The ZLUtility the game holds.
    ZLUtility utility = game.utility;
    // A fresh MediaProvider under the same authority for the image steps below.
    Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    // Read before the battery broadcast below.
    engine(utility, "getBattery");
    // Level 45 on a scale of 50 is 90%, and the temperature extra is in tenths of a degree
    // Celsius, so 305 means 30.5 °C.
    game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45)
        .putExtra("scale", 50).putExtra("temperature", 305)
        .putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
    engine(utility, "setBrightness", "1", "0.7");
    engine(utility, "getBrightness");
    engine(utility, "getOldBrightness");
    engine(utility, "getNetworkState");
    engine(utility, "initNetworkCheck");
    engine(utility, "isUseHTTPProxy");
    // The permission is granted and a subscriber id set before the provider id is read.
    shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("46002123456789");
    engine(utility, "getNetworkProviderID");
    engine(utility, "getCpuName");
    engine(utility, "getCpuMaxFrequency");
    engine(utility, "getTotalPss");
    engine(utility, "openUrl");
    // Expects the last child of the content view to be the WebView that openUrl added; any other
    // view fails the cast.
    ViewGroup content = game.findViewById(android.R.id.content);
    System.out.println("web view shows " + shadowOf((WebView) content.getChildAt(content.getChildCount() - 1)).getLastLoadedUrl());
    System.out.println("rotation " + utility.getDisplayRotationAngle() + ", version code "
        + utility.getAndroidVersionCode() + ", target SDK " + utility.getTargetSdkVersion()
        + ", OS SDK " + utility.getOSSdkVersion());
    engine(utility, "getSafeArea", "begin", "true");
    engine(utility, "getSafeArea", "begin", "false");
    engine(utility, "checkSelfPermission", "permission", Manifest.permission.CAMERA);
    // The result below reuses request code 3 so it answers this request.
    engine(utility, "requestPermissions", "permission", Manifest.permission.CAMERA, "requestCode", "3");
    game.onRequestPermissionsResult(3, new String[] {Manifest.permission.CAMERA},
                                    new int[] {PackageManager.PERMISSION_GRANTED});
    engine(utility, "isAllowed", "op", "0");

    // A 64×32 PNG written to the cache folder, the file the gallery row points at.
    File picture = new File(game.getCacheDir(), "screenshot.png");
    try (FileOutputStream out = new FileOutputStream(picture)) {
      Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    ContentValues row = new ContentValues();
    // _data is the column UriUtils.getPath reads for a content Uri, so this row leads back to the
    // file's path.
    row.put(MediaStore.MediaColumns.DATA, picture.getPath());
    Uri inGallery = game.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    engine(utility, "getImage");
    System.out.println("the user picks the album, then " + inGallery);
    // Item 1 of the chooser dialog, the album as the line above prints.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    shadowOf(Looper.getMainLooper()).idle();
    // Answers the pick with the gallery row's Uri as the result's data.
    shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent,
                                 Activity.RESULT_OK, new Intent().setData(inGallery));
    engine(utility, "getPictureData", "filename", picture.getPath());
    engine(utility, "saveImageToAlbum", "filename", picture.getPath(), "nameInAlbum", "Screenshot");
    engine(utility, "startHttpDns", "qqAppKey", "app-key");
    engine(utility, "setDnsOpenId", "openId", "player-1");
    engine(utility, "getHostByName", "domain", "localhost");
    // The async lookup finishes in the background; the sleep below gives it time.
    engine(utility, "getHostByNameAsync", "domain", "localhost");
    Thread.sleep(500);
    utility.showMessageBox("Leave the match?", "Game", 9, "Yes", "No");
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("the user clicks No");
    // The negative button, No, of the message box just shown.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ZLUtility.checkForceANR(game);
    // An unknown action, to show what the dispatcher returns for it.
    engine(utility, "noSuchAction");
  }

  /** The engine binds the foreground download service and downloads two files from 127.0.0.1. */
  private void runDownloadService() throws Exception {
    System.out.println("== engine binds DownloadService");
    // External storage reports 1,000,000 total, free and available blocks for the downloads below.
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
    FileServer files = new FileServer();
    // 3,000,000 and 1,000,000 bytes; FileServer.data makes the content for each.
    files.files.put("/maps.pak", FileServer.data(3_000_000, 1));
    files.files.put("/audio.pak", FileServer.data(1_000_000, 2));
    // maps.pak is served slowly so it can be paused part-way.
    files.slow.add("/maps.pak");
    DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
    DownloadService.DownloadBinder binder =
        (DownloadService.DownloadBinder) service.onBind(new Intent());
    File maps = new File(service.getFilesDir(), "paks/maps.pak");
    File audio = new File(service.getFilesDir(), "paks/audio.pak");
    // Chunks of 512 KiB, 524,288 bytes; the 1,100,000-byte wait below is past two chunks' worth,
    // 1,048,576 bytes.
    binder.setTotalAndChunkSize(0, 512 * 1024);
    binder.enqueueDownload(files.url("/maps.pak"), maps.getPath(), 3_000_000);
    binder.enqueueDownload(files.url("/audio.pak"), audio.getPath(), 1_000_000);
    waitFor(() -> maps.length() > 1_100_000);
    System.out.println("pause at " + maps.length() + " bytes");
    binder.pauseDownload();
    // Waits for the binder to report the pause before measuring what was kept.
    waitFor(binder::isPaused);
    System.out.println("paused with " + maps.length() + " bytes kept; resume");
    // Full speed after resume so both files finish.
    files.slow.clear();
    binder.resumeDownload();
    // Waits for the all-downloads native callback with 0; the cancel below waits for the same
    // callback with -1.
    waitFor(() -> EngineNatives.calls().contains("nativeOnAllDownloadCallBack(0)"));
    // Whole only if the written file matches the served bytes exactly.
    System.out.println("maps.pak " + maps.length() + " bytes, whole: "
        + Arrays.equals(files.files.get("/maps.pak"), Files.readAllBytes(maps.toPath())));
    System.out.println("audio.pak " + audio.length() + " bytes, whole: "
        + Arrays.equals(files.files.get("/audio.pak"), Files.readAllBytes(audio.toPath())));
    File again = new File(service.getFilesDir(), "paks/again.pak");
    files.slow.add("/maps.pak");
    binder.enqueueDownload(files.url("/maps.pak"), again.getPath(), 3_000_000);
    waitFor(() -> again.length() > 100_000);
    // true is passed to cancelDownload; the print below shows whether again.pak remains.
    binder.cancelDownload(true);
    waitFor(() -> EngineNatives.calls().contains("nativeOnAllDownloadCallBack(-1)"));
    System.out.println("canceled; again.pak exists: " + again.exists());
    files.server.shutdown();
  }

  /**
   * Calls action with a callback that stores its result, then waits for a non-null result; if none
   * arrives within waitFor's 60 seconds, unboxing the null throws NullPointerException.
   */
  private static boolean waitCall(java.util.function.Consumer<DownloadCallback<Boolean>> action)
      throws Exception {
    Boolean[] result = {null};
    action.accept(value -> result[0] = value);
    waitFor(() -> result[0] != null);
    return result[0];
  }

  /** The engine's native code drives the background downloads (WorkManager). */
  private void runBackgroundDownloads(Context context) throws Exception {
    System.out.println("== engine drives AzureDownloadsManager");
    // Runs AzureDownloadsManagerTest.wifi on this context before the manager starts.
    AzureDownloadsManagerTest.wifi(context);
    FileServer files = new FileServer();
    // 3,000,000 and 400,000 bytes; levels.pak is served slowly so it is still running when paused.
    files.files.put("/levels.pak", FileServer.data(3_000_000, 3));
    files.files.put("/voices.pak", FileServer.data(400_000, 4));
    files.slow.add("/levels.pak");
    AzureDownloadsManager manager = AzureDownloadsManager.getInstance();
    File dir = new File(context.getFilesDir(), "work-paks");
    // Each manager call is made blocking through waitCall, and its Boolean result printed.
    System.out.println("initDownloader -> " + waitCall(cb -> manager.initDownloader(context, cb)));
    for (String name : new String[] {"/levels.pak", "/voices.pak"}) {
      // The expected length passed is the served byte count.
      System.out.println("startDownload " + name + " -> " + waitCall(cb -> manager.startDownload(
          context, files.url(name), dir.getPath(), files.files.get(name).length, cb)));
    }
    System.out.println("total bytes " + manager.getTotalBytes());
    File levels = new File(dir, "levels.pak");
    waitFor(() -> levels.length() > 300_000);
    System.out.println("pauseDownload at " + levels.length() + " bytes");
    manager.pauseDownload(context);
    // Waits for a native call naming levels.pak with -2 as its last argument before resuming.
    waitFor(() -> EngineNatives.calls().stream().anyMatch(c -> c.contains("levels.pak") && c.endsWith(", -2)")));
    System.out.println("resumeDownload from " + levels.length() + " bytes");
    manager.resumeDownload(context);
    File voices = new File(dir, "voices.pak");
    // Waits for a native call naming voices.pak with 0 as its last argument.
    waitFor(() -> EngineNatives.calls().stream().anyMatch(c -> c.contains("voices.pak") && c.endsWith(", 0)")));
    for (File file : new File[] {levels, voices}) {
      System.out.println(file.getName() + " " + file.length() + " bytes, whole: " + Arrays.equals(
          files.files.get("/" + file.getName()), Files.readAllBytes(file.toPath())));
    }
    System.out.println("hasDownloadTask -> " + waitCall(cb -> manager.hasDownloadTask(context, cb)));
    File again = new File(context.getFilesDir(), "work-again/levels.pak");
    // A third download into its own folder, work-again, so its native calls can be told apart by
    // path.
    waitCall(cb -> manager.startDownload(context, files.url("/levels.pak"), again.getParent(), files.files.get("/levels.pak").length, cb));
    waitFor(() -> again.length() > 100_000);
    System.out.println("cancelDownload at " + again.length() + " bytes");
    manager.cancelDownload(context, true);
    // Waits for a work-again call with -4 as its last argument after the cancel.
    waitFor(() -> EngineNatives.calls().stream().anyMatch(c -> c.contains("work-again") && c.endsWith(", -4)")));
    System.out.println("canceled; file exists: " + again.exists());
    files.server.shutdown();
  }

  /** Waits, moving the host's clock (which the instrumented code reads) on by the time waited. */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // 60-second limit; on timeout waitFor returns quietly, so callers read whatever state there
    // is.
    long end = System.currentTimeMillis() + 60000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      long start = System.currentTimeMillis();
      Thread.sleep(10);
      // Moves the looper's clock on by the real time slept, 10 ms or a little more, and runs the
      // tasks that come due.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - start));
    }
  }

  private void printScreen(MainActivity main) {
    // Nothing to print before the layout with the status text is in place.
    if (main.findViewById(ViewIds.STATUS_TEXT) == null) return;
    String screen = String.format("screen: [%s] %s  bar %d%%  button [%s]",
        text(main, ViewIds.SIZE_TEXT), text(main, ViewIds.STATUS_TEXT),
        ((ProgressBar) main.findViewById(ViewIds.PROGRESS_BAR)).getProgress(),
        text(main, ViewIds.START_BUTTON));
    // Printed only when some part changed since the last call.
    if (!screen.equals(lastScreen)) System.out.println(screen);
    lastScreen = screen;
  }

  private static String text(Activity activity, int id) {
    TextView view = activity.findViewById(id);
    // A missing view reads as empty text.
    return view == null ? "" : view.getText().toString();
  }
}
