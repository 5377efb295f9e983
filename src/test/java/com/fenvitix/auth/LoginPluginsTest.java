/*
 * Robolectric tests for the Facebook, Line, Twitter and VK login plug-ins, each created the way
 * the core creates them: by class name with a sequence id, then login or logout. A login starts a
 * screen for result from the game activity; the test plays that screen's reply with receiveResult,
 * and the plug-in turns it into a core callback found by method id and sequence id. Successes
 * appear under 106 with channel, channel id and plugin_data_, failures and cancels under 101,
 * logouts under 105. Permission parsing, defaults and config errors are checked per plug-in.
 */
package com.fenvitix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.epicgames.ue4.GameActivity;
import com.fenvitix.SdkProcess;
import com.fenvitix.VkApi;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.auth.AuthInterface;

import intlcore.IntlCore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginPluginsTest {
  private GameActivity game;

  @Before
  public void setUp() throws Exception {
    SdkProcess.reset();
    game = Robolectric.buildActivity(GameActivity.class).setup().get();
  }

  /** The core makes the plug-in by name and asks it to log in; the login screen it started. */
  private ShadowActivity.IntentForResult login(String name, String permissions, String seq) throws Exception {
    // The name is prefixed with com.fenvitix.auth. and the class needs a public constructor taking
    // the sequence id.
    AuthInterface plugin = (AuthInterface) Class.forName("com.fenvitix.auth." + name).getConstructor(String.class).newInstance(seq);
    plugin.login(SdkProcess.params(106, seq), permissions);
    // Returned so the test can answer the request with the same intent.
    return shadowOf(game).getNextStartedActivityForResult();
  }

  private void logout(String name, String seq) throws Exception {
    ((AuthInterface) Class.forName("com.fenvitix.auth." + name).getConstructor(String.class).newInstance(seq))
        .logout(SdkProcess.params(106, seq));
  }

  @Test
  public void facebookLoginCancelAndLogout() throws Exception {
    ShadowActivity.IntentForResult screen = login("FacebookAuth", "email, user_friends", "fb1");
    // Permissions are split on commas and trimmed: "email, user_friends" gives two clean entries.
    assertEquals(List.of("email", "user_friends"), screen.intent.getStringArrayListExtra("permissions"));
    assertTrue(IntlCore.received().contains("reportPlugin: INTLFacebook 1.16.01.001 Facebook stand-in"));
    shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK,
        new Intent().putExtra("access_token", "fb-token-1").putExtra("graph_domain", "facebook"));
    // Only access_token goes into plugin_data_; graph_domain is not carried over.
    assertTrue(SdkProcess.callback(106, "fb1").contains("channel_=Facebook, channelid_=4, plugin_data_={\"access_token\":\"fb-token-1\"}"));
    assertEquals("Facebook", INTLAuth.getAuthResult().channel_);

    screen = login("FacebookAuth", "", "fb2");
    // An empty permission string falls back to email and public_profile.
    assertEquals(List.of("email", "public_profile"), screen.intent.getStringArrayListExtra("permissions"));
    // A cancel with no data at all is still reported as ret_code_ 2.
    shadowOf(game).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
    assertTrue(SdkProcess.callback(101, "fb2").contains("ret_code_=2"));
    logout("FacebookAuth", "fb3");
    assertTrue(SdkProcess.callback(105, "fb3").contains("method_id_=107, ret_code_=0"));
  }

  @Test
  public void facebookWithoutActivityFailsToLaunch() throws Exception {
    // The second reset drops the activity built in setUp, so no login screen can start and the
    // plug-in fails with 9999 and third code 11.
    SdkProcess.reset();
    new FacebookAuth("fb4").login(SdkProcess.params(106, "fb4"), "email");
    assertTrue(SdkProcess.callback(101, "fb4").contains("ret_code_=9999, ret_msg_=facebook error occur, third_code_=11"));
  }

  @Test
  public void lineLoginCancelAndLogout() throws Exception {
    ShadowActivity.IntentForResult screen = login("LineAuth", "", "ln1");
    // Line uses request code 14 and passes the channel id; an empty scope string falls back to
    // profile and openid.
    assertEquals(14, screen.requestCode);
    assertEquals("1650000000", screen.intent.getStringExtra("channel_id"));
    assertEquals(List.of("profile", "openid"), screen.intent.getStringArrayListExtra("scopes"));
    shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "line-token"));
    assertTrue(SdkProcess.callback(106, "ln1").contains("channel_=Line, channelid_=14, plugin_data_={\"access_token\":\"line-token\"}"));
    screen = login("LineAuth", "profile", "ln2");
    shadowOf(game).receiveResult(screen.intent, Activity.RESULT_CANCELED, new Intent());
    assertTrue(SdkProcess.callback(101, "ln2").contains("ret_code_=2"));
    logout("LineAuth", "ln3");
    // Logout's callback may arrive after logout returns, so this polls for up to five seconds.
    long end = System.currentTimeMillis() + 5000;
    while (SdkProcess.callback(105, "ln3") == null && System.currentTimeMillis() < end) Thread.sleep(10);
    assertTrue(SdkProcess.callback(105, "ln3").contains("ret_code_=0"));
  }

  @Test
  public void lineWithoutChannelIdOrWithUnknownScope() throws Exception {
    // An unknown scope, friends here, fails the login with ret_code_ 1000.
    login("LineAuth", "profile,friends", "ln4");
    assertTrue(SdkProcess.callback(101, "ln4").contains("ret_code_=1000"));
    // With the cached Line client cleared and LINE_CHANNEL_ID empty, login fails with 17 and third
    // code 13.
    com.fenvitix.common.LineUtil.lineApiClient = null;
    HashMap<String, String> none = new HashMap<>();
    none.put("LINE_CHANNEL_ID", "");
    INTLConfig.setConfig(none);
    login("LineAuth", "", "ln5");
    assertTrue(SdkProcess.callback(101, "ln5").contains("ret_code_=17"));
    assertTrue(SdkProcess.callback(101, "ln5").contains("third_code_=13, third_msg_=make sure LINE_CHANNEL_ID"));
  }

  @Test
  public void twitterWebLoginCancelAndLogout() throws Exception {
    ShadowActivity.IntentForResult page = login("TwitterAuth", "", "tw1");
    // Twitter logs in through a web page taken from TWITTER_WEB_LOGIN_URL with a game_id query.
    assertEquals("https://image.gamesdk.example/v2/release/jssdk/twitterlogin.html?game_id=1001", page.intent.getDataString());
    shadowOf(game).receiveResult(page.intent, Activity.RESULT_OK, new Intent().putExtra("oauth_token", "tw-token")
        .putExtra("oauth_token_secret", "tw-secret").putExtra("user_id", "42").putExtra("screen_name", "player"));
    // oauth_token_secret is renamed oauth_secret in plugin_data_; user_id and screen_name are left
    // out.
    assertTrue(SdkProcess.callback(106, "tw1").contains("plugin_data_={\"oauth_token\":\"tw-token\",\"oauth_secret\":\"tw-secret\"}"));
    page = login("TwitterAuth", "", "tw2");
    shadowOf(game).receiveResult(page.intent, Activity.RESULT_CANCELED, new Intent());
    assertTrue(SdkProcess.callback(101, "tw2").contains("ret_code_=2"));
    // A page closed with no result data is reported once, by the plug-in.
    page = login("TwitterAuth", "", "tw5");
    shadowOf(game).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
    // A page closed with no data yields exactly one 101 callback for tw5, not two.
    assertEquals(1, IntlCore.received().stream().filter(l -> l.startsWith("callback 101: ") && l.endsWith("seq=tw5")).count());
    logout("TwitterAuth", "tw3");
    assertTrue(SdkProcess.callback(105, "tw3").contains("ret_code_=0"));
  }

  @Test
  public void twitterWithEmptyUrl() throws Exception {
    HashMap<String, String> empty = new HashMap<>();
    empty.put("TWITTER_WEB_LOGIN_URL", "");
    INTLConfig.setConfig(empty);
    login("TwitterAuth", "", "tw4");
    // An empty login URL fails with ret_code_ 11.
    assertTrue(SdkProcess.callback(101, "tw4").contains("ret_code_=11"));
  }

  @Test
  public void vkLoginWithNamedPermissionsCancelAndLogout() throws Exception {
    ShadowActivity.IntentForResult screen = login("VKAuth", "FRIENDS,WALL,nonsense", "vk1");
    // Known names become VK scopes and nonsense is dropped; the scopes are compared as a set.
    assertEquals(Set.of("FRIENDS", "WALL"), new HashSet<>(screen.intent.getBundleExtra("vk_auth_params").getStringArrayList("vk_app_scope")));
    VkApi.get();
    shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "vk-token").putExtra("user_id", 7));
    // The reply's user_id is not in plugin_data_; the token is paired with app_id 7000000.
    assertTrue(SdkProcess.callback(106, "vk1").contains("plugin_data_={\"token\":\"vk-token\",\"app_id\":\"7000000\"}"));
    screen = login("VKAuth", "", "vk2");
    // No permissions give OFFLINE alone.
    assertEquals(List.of("OFFLINE"), screen.intent.getBundleExtra("vk_auth_params").getStringArrayList("vk_app_scope"));
    shadowOf(game).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
    assertTrue(SdkProcess.callback(101, "vk2").contains("ret_code_=2"));
    logout("VKAuth", "vk3");
    assertTrue(SdkProcess.callback(105, "vk3").contains("ret_code_=0"));
  }
}
