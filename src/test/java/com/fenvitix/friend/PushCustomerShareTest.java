/*
 * Robolectric tests for push, customer help and sharing plug-ins, all reporting to the core
 * through callbacks keyed by method id and sequence id. setUp resets SDK and Firebase state,
 * builds the game activity, initializes VK and logs it out, and keeps the VkApi object whose posts
 * and friends the VK tests read and set. Firebase push covers token delivery, topic tags and
 * rejected operations; the messaging service turns received messages and new tokens into core
 * callbacks and listener calls. Twitter and VK sharing and the VK friend query finish off the main
 * thread, so those tests wait with waitFor.
 */
package com.fenvitix.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.epicgames.ue4.GameActivity;
import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.fennolor.FileServer;
import com.fennolor.MediaProvider;
import com.fenvitix.SdkProcess;
import com.fenvitix.VkApi;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.auth.VKAuth;
import com.fenvitix.common.VKUtil;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.customer.CustomerAIHelp;
import com.fenvitix.push.FirebasePush;
import com.fenvitix.push.INTLFirebaseMessagingService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.vk.api.sdk.VK;

import intlcore.IntlCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushCustomerShareTest {
  @Rule public TemporaryFolder dir = new TemporaryFolder();
  private ActivityController<GameActivity> controller;
  private VkApi api;
  private GameActivity game;

  @Before
  public void setUp() throws Exception {
    SdkProcess.reset();
    FirebaseApp.clear();
    controller = Robolectric.buildActivity(GameActivity.class).setup();
    game = controller.get();
    VKUtil.initialize("test");
    // VK starts logged out, so VK share and friend calls fail until vkLogin runs.
    VK.logout();
    api = VkApi.get();
  }

  @After
  public void tearDown() {
    // pushWithoutFirebaseAppOrPlayServices sets this property; clearing it keeps it out of later
    // tests.
    System.clearProperty("gms.available");
  }

  /**
   * Polls for up to ten seconds and idles the main looper on each pass so work posted back from
   * background threads runs; a timeout lists everything the core received.
   */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + IntlCore.received());
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /**
   * Every share test builds its request here with type_ 10000; an empty string means no text,
   * image or link.
   */
  public static INTLFriendReqInfo share(String text, String image, String link) {
    INTLFriendReqInfo info = new INTLFriendReqInfo();
    info.type_ = 10000;
    info.description_ = text;
    info.image_path_ = image;
    info.link_ = link;
    return info;
  }

  @Test
  public void pushRegistrationTagsAndUnsupportedOperations() {
    List<String> tokens = new ArrayList<>();
    // Creating FirebasePush fetches the token and hands it to the token listener, so the newest
    // entry is the current token.
    PushTokenManager.getInstance().addTokenListener(tokens::add);
    FirebasePush push = new FirebasePush();
    String token = FirebaseMessaging.getInstance().getToken().getResult();
    assertEquals(token, tokens.get(tokens.size() - 1));
    push.registerPush(SdkProcess.params(0, "p1"), "");
    // registerPush answers under 401 with the token in extra_json_.
    assertTrue(SdkProcess.callback(401, "p1").contains("extra_json_={\"pushToken\":\"" + token + "\"}"));
    push.setTag(SdkProcess.params(0, "p2"), "europe");
    // Tags are Firebase topics: setTag subscribes and deleteTag unsubscribes.
    assertTrue(FirebaseMessaging.getInstance().topics.contains("europe"));
    push.deleteTag(SdkProcess.params(0, "p3"), "europe");
    assertTrue(!FirebaseMessaging.getInstance().topics.contains("europe"));
    assertTrue(SdkProcess.callback(401, "p3").contains("ret_code_=0"));
    push.unregisterPush(SdkProcess.params(0, "p4"));
    push.setAccount(SdkProcess.params(0, "p5"), "a");
    push.clearLocalNotifications(SdkProcess.params(0, "p6"));
    // unregisterPush, setAccount and clearLocalNotifications are rejected with ret_code_ 7.
    for (String seq : new String[] {"p4", "p5", "p6"}) assertTrue(SdkProcess.callback(401, seq).contains("ret_code_=7"));
  }

  @Test
  public void pushWithoutFirebaseAppOrPlayServices() throws Exception {
    SdkProcess.reset();
    FirebasePush push = new FirebasePush();
    // After the second reset there is no activity, and registering fails with -1.
    push.registerPush(SdkProcess.params(0, "n1"), "");
    assertTrue(SdkProcess.callback(401, "n1").contains("ret_code_=-1"));
    game = Robolectric.buildActivity(GameActivity.class).setup().get();
    push.setTag(SdkProcess.params(0, "n2"), "asia");
    // With an activity but no token, setTag fails with third code 0; once gms.available is "false"
    // it fails with third code 1 instead.
    assertTrue(SdkProcess.callback(401, "n2").contains("ret_code_=9999, ret_msg_=null, third_code_=0, third_msg_=no token to subscribe asia"));
    System.setProperty("gms.available", "false");
    push.setTag(SdkProcess.params(0, "n3"), "asia");
    assertTrue(SdkProcess.callback(401, "n3").contains("ret_code_=9999, ret_msg_=null, third_code_=1, third_msg_=google api not available"));
  }

  @Test
  public void receivedPushesAndNewTokens() {
    INTLFirebaseMessagingService service = Robolectric.buildService(INTLFirebaseMessagingService.class).create().get();
    service.onMessageReceived(new RemoteMessage(1000L, Map.of("room", "7"), "Raid", "Boss is up"));
    // The same message delivered twice produces only one 402 callback.
    service.onMessageReceived(new RemoteMessage(1000L, Map.of("room", "7"), "Raid", "Boss is up"));
    List<String> pushes = IntlCore.received().stream().filter(l -> l.startsWith("callback 402")).collect(java.util.stream.Collectors.toList());
    assertEquals(1, pushes.size());
    // A notification message is reported with type_ 1, its data as extra_json_ and its title and
    // body as notification_.
    assertTrue(pushes.get(0), pushes.get(0).contains("method_id_=407, ret_code_=0") && pushes.get(0).contains("extra_json_={\"room\":\"7\"}, type_=1, "
        + "notification_={\"title\":\"Raid\", \"body\":\"Boss is up\"}"));
    // A data-only message reaches the game too.
    service.onMessageReceived(new RemoteMessage(2000L, Map.of("room", "8"), null, null));
    assertTrue(IntlCore.received().stream().anyMatch(l -> l.startsWith("callback 402") && l.contains("extra_json_={\"room\":\"8\"}")));
    List<String> tokens = new ArrayList<>();
    PushTokenManager.getInstance().addTokenListener(tokens::add);
    // A token from the service also reaches listeners added after the service was created.
    service.onNewToken("token-2");
    assertEquals("token-2", tokens.get(tokens.size() - 1));
  }

  @Test
  public void notificationClickReachesTheCore() {
    // A new intent carrying notification_background_type counts as a notification click: all its
    // extras go to the core as JSON with type_ 2.
    controller.newIntent(new Intent().putExtra("notification_background_type", 0).putExtra("room", "9"));
    String click = IntlCore.received().stream().filter(l -> l.startsWith("callback 402")).findFirst().get();
    assertTrue(click, click.contains("\"notification_background_type\":0") && click.contains("\"room\":\"9\"")
        && click.contains("}, type_=2, "));
  }

  @Test
  public void helpCenterShowsFaqOpensSelfHelpAndReportsClose() {
    CustomerAIHelp help = new CustomerAIHelp();
    // Arguments are positional; the user entry shows the third as userId, the fourth as userName,
    // the ninth, "3", as serverId and the twelfth, "vip", as userTags.
    help.showHelpCenter("en", "app-key", "open-1", "Hero", "12", "", "1", "2", "3", "eu", "role-1", "vip", "", "", "", "");
    // Idles the main looper so the calls posted to it reach AIHelpSupport before the checks.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("init app-key iegg.aihelp.net en", AIHelpSupport.received.get(0));
    assertTrue(AIHelpSupport.received.get(2).startsWith("user userId=open-1, userName=Hero, serverId=3, userTags=vip, customData={"));
    assertEquals("showAllFAQSections", AIHelpSupport.received.get(3));
    // A numeric helpid opens that self-help page; "abc" is not a number and fails with index error
    // under 1101.
    help.onSpecificUrlClicked("https://help.invalid/faq?helpid=42");
    help.onSpecificUrlClicked("https://help.invalid/faq?helpid=abc");
    // Closing the help session reports ret_code_ 0 with msg_type_ 100.
    help.onAIHelpSessionClosed();
    List<String> core = IntlCore.received();
    assertTrue(core.contains("openSelfHelpPage: 42"));
    assertTrue(core.stream().anyMatch(l -> l.startsWith("callback 1101: INTLCustomerResult{method_id_=1101, ret_code_=9999")
        && l.contains("third_msg_=index error")));
    assertTrue(core.stream().anyMatch(l -> l.startsWith("callback 1101: INTLCustomerResult{method_id_=1101, ret_code_=0, "
        + "ret_msg_=close window") && l.contains("msg_type_=100")));
  }

  @Test
  public void twitterShareTextImageOrNothing() throws Exception {
    TwitterFriend twitter = new TwitterFriend("t");
    twitter.share(SdkProcess.params(0, "t1"), share("GG", "", "https://game.invalid/r/1"));
    Intent web = shadowOf(game).getNextStartedActivity();
    // Without the Twitter app the share opens the web tweet page: text and link are joined by a
    // space and percent-encoded into the text parameter.
    assertEquals("https://twitter.com/intent/tweet?text=GG%20https%3A%2F%2Fgame.invalid%2Fr%2F1", web.getDataString());
    assertTrue(SdkProcess.callback(201, "t1").contains("ret_code_=0"));
    twitter.share(SdkProcess.params(0, "t2"), share("", "", ""));
    // A share with no text, image or link fails with 11.
    assertTrue(SdkProcess.callback(201, "t2").contains("ret_code_=11"));

    // Once the Twitter package is installed, an image share goes straight to that app.
    shadowOf(game.getPackageManager()).installPackage(packageInfo("com.twitter.android"));
    FileServer files = new FileServer();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    files.files.put("/shot.png", png.toByteArray());
    // The image is fetched from the FileServer off the main thread, so the test waits for the
    // callback before reading the started intent.
    twitter.share(SdkProcess.params(0, "t3"), share("Look", files.url("/shot.png"), ""));
    waitFor(() -> SdkProcess.callback(201, "t3") != null);
    Intent send = shadowOf(game).getNextStartedActivity();
    assertEquals("com.twitter.android", send.getPackage());
    Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // The image is saved in the cache as twitter_share/image.png and shared through a content URI.
    assertEquals("content://com.fennolor.paddownloader.twitter.provider/twitter_share/image.png", image.toString());
    assertTrue(new File(game.getCacheDir(), "twitter_share/image.png").isFile());
    // A picture on the device is shared through the provider as well.
    File local = dir.newFile("local.png");
    Files.write(local.toPath(), png.toByteArray());
    twitter.share(SdkProcess.params(0, "t4"), share("Here", local.getPath(), ""));
    Uri localImage = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
    // A file on the device ends up at the same cache path and content URI as the downloaded one.
    assertEquals(image, localImage);
    files.server.shutdown();
  }

  private static android.content.pm.PackageInfo packageInfo(String name) {
    android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
    info.packageName = name;
    return info;
  }

  private void vkLogin() throws Exception {
    INTLBaseParams params = SdkProcess.params(0, "vk-login");
    new VKAuth("vk").login(params, "FRIENDS,WALL,PHOTOS");
    Intent screen = shadowOf(game).getNextStartedActivityForResult().intent;
    // Answers the VK login screen with user id 501, which later shows up in the uploaded photo's
    // name.
    shadowOf(game).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("access_token", "vk").putExtra("user_id", 501));
  }

  @Test
  public void vkWallShareWithUploadedPhoto() throws Exception {
    // MediaProvider answers MediaStore requests while the photo share runs.
    Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    VKFriend vk = new VKFriend("v");
    vk.share(SdkProcess.params(0, "v1"), share("Win", "", ""));
    // Without the VK app installed the share fails with 15; with it installed but no login it
    // fails with 10.
    assertTrue(SdkProcess.callback(201, "v1").contains("ret_code_=15"));
    shadowOf(game.getPackageManager()).installPackage(packageInfo("com.vkontakte.android"));
    vk.share(SdkProcess.params(0, "v2"), share("Win", "", ""));
    assertTrue(SdkProcess.callback(201, "v2").contains("ret_code_=10"));
    vkLogin();
    FileServer files = new FileServer();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    files.files.put("/win.png", png.toByteArray());
    vk.share(SdkProcess.params(0, "v3"), share("Victory", files.url("/win.png"), "https://game.invalid/r/2"));
    waitFor(() -> api.posts.size() == 1 && SdkProcess.callback(201, "v3") != null);
    // The post text is the share text and link joined by " | ", and the attachment photo501_1 is
    // built from the logged-in user id 501.
    assertEquals("Victory | https://game.invalid/r/2,photo501_1", api.posts.get(0));
    assertTrue(SdkProcess.callback(201, "v3").contains("ret_code_=0"));
    files.server.shutdown();
  }

  @Test
  public void vkFriendsFromTheApi() throws Exception {
    VKFriend vk = new VKFriend("v");
    vk.queryFriends(SdkProcess.params(0, "f1"), 0, 10, false);
    // Friend queries need a login too; logged in with no friends list set on the api, the query
    // fails with -1.
    assertTrue(SdkProcess.callback(202, "f1").contains("ret_code_=10"));
    vkLogin();
    vk.queryFriends(SdkProcess.params(0, "f2"), 0, 10, false);
    waitFor(() -> SdkProcess.callback(202, "f2") != null);
    assertTrue(SdkProcess.callback(202, "f2").contains("ret_code_=-1"));
    api.friends = new JSONArray("[{\"id\":11,\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"sex\":1,\"city\":{\"title\":\"Riga\"}},"
        + "{\"id\":12,\"first_name\":\"Bo\",\"last_name\":\"Ek\",\"sex\":2},{\"id\":13,\"first_name\":\"Cy\",\"last_name\":\"Do\"}]");
    // Start 1 and count 1 select only the second friend: Bo Ek, whose sex 2 comes back as gender_
    // 1, while Ann is skipped.
    vk.queryFriends(SdkProcess.params(0, "f3"), 1, 1, false);
    waitFor(() -> SdkProcess.callback(202, "f3") != null);
    String answer = SdkProcess.callback(202, "f3");
    assertTrue(answer, answer.contains("ret_code_=0") && answer.contains("friend_info_list_=[INTLPersonInfo{openid_=12, user_name_=Bo Ek, gender_=1"));
    assertTrue(!answer.contains("Ann"));
  }

  @Test
  public void facebookMediaUploadOutcomes() {
    // A response with no error reports success with "upload media complete", an error response
    // passes its code 190 as third code, and a null response gives -1.
    new MediaUploadCallback(false, 201, "m1").onCompleted(new GraphResponse(null));
    new VideoUploadCallback(201, "m2").onCompleted(new GraphResponse(new FacebookRequestError(190, "expired")));
    new MediaUploadCallback(false, 201, "m3").onCompleted(null);
    assertTrue(SdkProcess.callback(201, "m1").contains("ret_code_=0, ret_msg_=null, third_code_=0, third_msg_=upload media complete"));
    assertTrue(SdkProcess.callback(201, "m2").contains("ret_code_=9999, ret_msg_=null, third_code_=190"));
    assertTrue(SdkProcess.callback(201, "m3").contains("ret_code_=-1"));
  }
}
