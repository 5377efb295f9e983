/*
 * Drives the analytics, crash and extend wrappers and checks the SDK classes they call, each of
 * which records its calls as text lines in a static received list. setUp puts the SDK back in its
 * new-process state, sets up a GameActivity and empties those lists, so each test asserts only on
 * its own lines. Config values change per test through INTLConfig.setConfig, and IntlCore keeps
 * what the core was sent.
 */
package com.fenvitix.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.epicgames.ue4.GameActivity;
import com.facebook.appevents.AppEventsLogger;
import com.fenvitix.SdkProcess;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.common.CrashSightUtil;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.crash.BuglyCrash;
import com.fenvitix.crash.CrashSightCrash;
import com.fenvitix.crash.FirebaseCrash;
import com.fenvitix.extend.AppsFlyerExtend;
import com.fenvitix.extend.CrashSightExtend;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;

import intlcore.IntlCore;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsCrashExtendTest {
  @Before
  public void setUp() throws Exception {
    // Reset comes first so the activity is set up against the SDK as a fresh process finds it.
    SdkProcess.reset();
    Robolectric.buildActivity(GameActivity.class).setup();
    AppsFlyerLib.getInstance().received.clear();
    AppEventsLogger.received.clear();
    com.google.firebase.analytics.FirebaseAnalytics.received.clear();
    FirebaseCrashlytics.received.clear();
    com.tencent.bugly.crashreport.CrashReport.received.clear();
    com.uqm.crashsight.crashreport.CrashReport.received.clear();
  }

  /**
   * Passes a single key and value to INTLConfig.setConfig.
   */
  private static void config(String key, String value) {
    HashMap<String, String> map = new HashMap<>();
    map.put(key, value);
    INTLConfig.setConfig(map);
  }

  private static HashMap<String, String> params(String key, String value) {
    HashMap<String, String> map = new HashMap<>();
    map.put(key, value);
    return map;
  }

  /**
   * True when any line starts with the prefix.
   */
  private static boolean has(List<String> lines, String prefix) {
    return lines.stream().anyMatch(l -> l.startsWith(prefix));
  }

  @Test
  public void appsFlyerReportsInitLoginEventsRevenueStopAndTokens() {
    AppsFlyerAnalytics appsFlyer = new AppsFlyerAnalytics();
    appsFlyer.init();
    List<String> af = AppsFlyerLib.getInstance().received;
    // Init sends these four calls first, in this order; the customer user id is empty before any
    // login.
    assertEquals(List.of("init key=appsflyer-dev-key", "setDebugLog false", "setCustomerUserId ", "anonymizeUser false"),
        af.subList(0, 4));
    assertTrue(has(af, "updateServerUninstallToken 100000000001"));
    INTLAuthResult auth = new INTLAuthResult();
    auth.openid_ = "open-1";
    // first_login_ 1 reports registration.
    auth.first_login_ = 1;
    appsFlyer.onLoginNotify(auth);
    assertTrue(af.contains("logEvent af_complete_registration {}"));
    auth.first_login_ = 0;
    // With auth reporting off, a repeat login logs no af_login; turning it on brings it back.
    config("ANALYTICS_AUTH_REPORT_ENABLE", "0");
    appsFlyer.onLoginNotify(auth);
    assertTrue(!af.contains("logEvent af_login {}"));
    config("ANALYTICS_AUTH_REPORT_ENABLE", "1");
    appsFlyer.onLoginNotify(auth);
    assertTrue(af.contains("logEvent af_login {}"));
    appsFlyer.onLogoutNotify();
    // Logout resets the customer user id to null.
    assertTrue(af.contains("setCustomerUserId null"));
    appsFlyer.reportEvent("", "tutorial_done", params("step", "3"), "");
    // The revenue argument overrides the caller's af_revenue: params say 1, the logged map says
    // 9.99, with af_currency added.
    appsFlyer.reportRevenue("", "purchase", "USD", "9.99", params("af_revenue", "1"), "");
    assertTrue(af.contains("logEvent tutorial_done {step=3}"));
    assertTrue(af.contains("logEvent purchase {af_currency=USD, af_revenue=9.99}"));
    appsFlyer.setCollectionStop(true);
    PushTokenManager.getInstance().refreshToken("push-token-1");
    // After the stop, a push token refresh still reaches updateServerUninstallToken.
    assertTrue(af.containsAll(List.of("stop true", "updateServerUninstallToken push-token-1")));
  }

  @Test
  public void appsFlyerWithoutKeyAndAndroidIdOff() {
    config("APPSFLYER_APP_KEY_ANDROID", "");
    config("DEVICE_INFO_ANDROID_ID_ENABLE", "0");
    // Without a key AppsFlyer still initializes, with an empty key, and Android ID collection
    // follows the config.
    new AppsFlyerAnalytics().init();
    assertTrue(AppsFlyerLib.getInstance().received.containsAll(List.of("init key=", "setCollectAndroidID false")));
  }

  @Test
  public void facebookReportsEventsAndPurchases() {
    FacebookAnalytics facebook = new FacebookAnalytics();
    facebook.init();
    facebook.reportEvent("", "level_up", params("level", "3"), "");
    // An empty event name logs nothing: only two lines are expected.
    facebook.reportEvent("", "", params("level", "4"), "");
    facebook.reportRevenue("", "purchase", "USD", "4.99", params("item", "gem"), "");
    assertEquals(List.of("logEvent level_up Bundle[{level=3}]", "logPurchase 4.99 USD Bundle[{item=gem}]"),
        AppEventsLogger.received);
    // A non-numeric amount throws NumberFormatException to the caller instead of being logged.
    assertThrows(NumberFormatException.class, () -> facebook.reportRevenue("", "purchase", "USD", "abc", null, ""));
  }

  @Test
  public void firebaseReportsEventsRevenueAndInstanceId() {
    FirebaseAnalytics firebase = new FirebaseAnalytics();
    firebase.init();
    // An empty event name is logged as default_event.
    firebase.reportEvent("", "", params("k", "v"), "");
    firebase.reportRevenue("", "buy", "EUR", "2.5", null, "");
    List<String> events = com.google.firebase.analytics.FirebaseAnalytics.received;
    assertEquals("logEvent default_event Bundle[{k=v}]", events.get(0));
    assertTrue(events.get(1), events.get(1).startsWith("logEvent buy ") && events.get(1).contains("currency=EUR")
        && events.get(1).contains("value=2.5"));
    // The instance id is the Firebase Installations id.
    assertEquals(FirebaseInstallations.getInstance().getId().getResult(), firebase.getInstanceID(""));
  }

  @Test
  public void buglyInitsWithStrategyAndReportsWithTheCoresAttachment() {
    BuglyCrash bugly = new BuglyCrash();
    bugly.initCrash();
    bugly.setCrashUserId("user-1");
    bugly.setCrashUserValue("level", "9");
    bugly.logCrashInfo(1, "Game", "boss fight");
    // A line recorded in the core beforehand shows up in the exception's attachment below.
    IntlCore.record("probe", "last core line");
    bugly.reportException(1, "NullPointerException", "boom", "at game", params("scene", "boss"));
    List<String> lines = com.tencent.bugly.crashreport.CrashReport.received;
    assertTrue(lines.get(0), lines.get(0).startsWith("initCrashReport bugly-app-id device=") && lines.get(0).endsWith("channel=00000000"));
    // The user id and user value reach Bugly as setUserId and putUserData.
    assertTrue(lines.containsAll(List.of("setUserId user-1", "putUserData level=9")));
    String post = lines.stream().filter(l -> l.startsWith("postException")).findFirst().get();
    // Extra params are logged before the data map, whose extmsg holds the attachment.
    assertTrue(post, post.startsWith("postException 1 NullPointerException: boom {scene=boss} data={extmsg="));
    assertTrue(post, post.contains("probe: last core line"));
  }

  @Test
  public void buglyAndCrashSightNeedAppIds() {
    // With empty app ids neither crash SDK initializes.
    config("BUGLY_APP_ID_ANDROID", "");
    config("CRASHSIGHT_APP_ID_ANDROID", "");
    new BuglyCrash().initCrash();
    new CrashSightCrash().initCrash();
    assertTrue(!has(com.tencent.bugly.crashreport.CrashReport.received, "initCrashReport"));
    assertTrue(!has(com.uqm.crashsight.crashreport.CrashReport.received, "initCrashReport"));
  }

  @Test
  public void crashSightReportsAndExtends() {
    CrashSightCrash crashSight = new CrashSightCrash();
    crashSight.initCrash();
    // A null user id is sent as an empty string.
    crashSight.setCrashUserId(null);
    // Null extra params appear as "null" in the posted line.
    crashSight.reportException(2, "Lua", "nil value", "main.lua:3", null);
    new CrashSightExtend("").setCrashSightAppVersion("2.0.1", "seq");
    List<String> lines = com.uqm.crashsight.crashreport.CrashReport.received;
    assertTrue(has(lines, "initCrashReport crashsight-app-id device="));
    assertTrue(lines.containsAll(List.of("setUserId ", "setAppVersion 2.0.1")));
    assertTrue(has(lines, "postException 2 Lua: nil value null data={"));
    assertEquals("stand-in", CrashSightUtil.getSDKVersion("t"));
  }

  @Test
  public void firebaseCrashlyticsLogsUserKeysAndExceptions() {
    FirebaseCrash crash = new FirebaseCrash();
    crash.initCrash();
    crash.logCrashInfo(1, "Game", "loading");
    crash.setCrashUserId("user-2");
    crash.setCrashUserValue("map", "7");
    crash.reportException(1, "IllegalState", "bad", "at x", null);
    List<String> lines = FirebaseCrashlytics.received;
    // The failure message lists what Crashlytics received.
    assertTrue(lines.toString(), lines.containsAll(List.of("setUserId user-2", "setCustomKey map=7")));
    assertTrue(has(lines, "log ") && has(lines, "recordException "));
  }

  @Test
  public void appsFlyerExtendInviteUidPurchaseAndInvite() {
    // A player signed in through a channel: the core keeps the login result.
    com.fenvitix.api.auth.INTLAuthPluginResult login = new com.fenvitix.api.auth.INTLAuthPluginResult(106);
    login.channelid_ = 4;
    login.plugin_data_ = "{\"access_token\":\"t\"}";
    com.fenvitix.tools.IT.onPluginRetCallback(106, login, "seq-login");
    AppsFlyerExtend extend = new AppsFlyerExtend("");
    // The campaign appears in the callback as c=spring, with ret_code_=0, on callback 1301 for
    // seq-7.
    extend.generateInviteLinkUrl("{\"campaign\":\"spring\",\"channel\":\"line\",\"deep_link_value\":\"room7\"}", "seq-7");
    String callback = IntlCore.received().stream().filter(l -> l.startsWith("callback 1301")).findFirst().get();
    assertTrue(callback, callback.contains("ret_code_=0") && callback.contains("c=spring") && callback.endsWith("seq=seq-7"));
    // Making the link also reports a deep-link event to the core.
    assertTrue(IntlCore.received().stream().anyMatch(l -> l.startsWith("reportAFDeepLinkEvent: UADeeplink {") && l.contains("Deeplink_result=11")));
    assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(null), extend.getAppsFlyerUID("", "s"));
    extend.logEvent("{\"price\":\"1.99\"}", "s");
    // A payload that is not JSON still logs af_purchase, with an empty map.
    extend.logEvent("not json", "s");
    // logInvite logs the channel apart from the other fields.
    extend.logInvite("{\"channel\":\"line\",\"referrerId\":\"r1\"}", "s");
    List<String> af = AppsFlyerLib.getInstance().received;
    assertTrue(af.toString(), af.containsAll(List.of("logEvent af_purchase {price=1.99}", "logEvent af_purchase {}",
        "logInvite line {referrerId=r1}")));
    // After a restart nobody is signed in: the link is still made.
    IntlCore.reset();
    // Only the campaign is given this time.
    new AppsFlyerExtend("").generateInviteLinkUrl("{\"campaign\":\"spring\"}", "seq-6");
    assertTrue(IntlCore.received().stream().anyMatch(l -> l.startsWith("callback 1301") && l.endsWith("seq=seq-6")));
  }
}
