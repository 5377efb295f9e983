/*
 * Robolectric tests for the Discord login plug-in: login opens an authorization page in a browser,
 * the redirect comes back into DiscordCallbackActivity, and the code exchange stores an
 * Authorization and reports the login result to the core. Results are read with
 * SdkProcess.callback by method id and sequence id; successful logins appear under 106, failures
 * and cancels under 101 and logout under 105. Join links, unrelated links, tokens refreshed by the
 * core, scope filtering and the storage manager are covered as well.
 */
package com.fenvitix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.caldavio.connect.Constants;
import com.caldavio.connect.DiscordAndroidStorageManager;
import com.caldavio.connect.DiscordConnect;
import com.caldavio.connect.DiscordRouter;
import com.caldavio.connect.auth.Authorization;
import com.epicgames.ue4.GameActivity;
import com.fenvitix.SdkProcess;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.common.DiscordAccountManager;
import com.fenvitix.common.DiscordUtil;
import com.fenvitix.tools.IT;

import intlcore.IntlCore;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscordTest {
  /**
   * The scheme carries the same client id the page sends as client_id, so redirects built from it
   * match the app that logged in.
   */
  private static final String REDIRECT = "discord-100000000000000001://authorize/callback";
  private GameActivity game;

  @Before
  public void setUp() throws Exception {
    SdkProcess.reset();
    // Built before each test because the plug-in starts its page from the game activity.
    game = Robolectric.buildActivity(GameActivity.class).setup().get();
  }

  /** The core makes the plug-in by name and logs in; the page that Discord's login opened. */
  private Intent login(String seq, String scopes) throws Exception {
    // Made by reflection from the class name with the String sequence-id constructor, as the core
    // creates plug-ins.
    DiscordAuth auth = (DiscordAuth) Class.forName("com.fenvitix.auth.DiscordAuth").getConstructor(String.class).newInstance(seq);
    assertTrue(auth.isAutoRefreshTokenEnabled(seq));
    auth.login(SdkProcess.params(106, seq), scopes);
    // The authorization page is the next activity started from the game.
    return shadowOf(game).getNextStartedActivity();
  }

  private static DiscordCallbackActivity redirect(Intent intent) {
    // setup() runs onCreate, where the callback activity handles the redirect intent and finishes.
    return Robolectric.buildActivity(DiscordCallbackActivity.class, intent).setup().get();
  }

  @Test
  public void loginOpensTheAuthorizationPageAndTheRedirectFinishesIt() throws Exception {
    Intent page = login("d1", "identify,relationships.read");
    Uri url = page.getData();
    assertEquals(Intent.ACTION_VIEW, page.getAction());
    assertEquals("100000000000000001", url.getQueryParameter("client_id"));
    assertEquals(REDIRECT, url.getQueryParameter("redirect_uri"));
    // Comma-separated scopes are sent space-separated: "identify,relationships.read" becomes
    // "identify relationships.read".
    assertEquals("identify relationships.read", url.getQueryParameter("scope"));
    assertTrue(IntlCore.received().contains("reportPlugin: INTLDiscord 1.16.01.001 Discord 1.0.3"));

    DiscordCallbackActivity callback = redirect(new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "?code=abc")));
    assertTrue(callback.isFinishing());
    // The exchange for code "abc" stores tokens that then appear verbatim in plugin_data_ of the
    // login result, next to expires_in 604800 and the app id.
    Authorization saved = DiscordUtil.getWrapper().getStorageManager().loadAuthorization();
    assertEquals("identify relationships.read", saved.scope);
    assertTrue(SdkProcess.callback(106, "d1").contains("channel_=Discord, channelid_=26, plugin_data_={\"access_token\":\""
        + saved.accessToken + "\",\"refresh_token\":\"" + saved.refreshToken + "\",\"expires_in\":604800,"
        + "\"app_id\":\"100000000000000001\"}"));

    // A second redirect finds no client exchange left.
    redirect(new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "?code=again")));
    // The first redirect used up the pending exchange, so a second code fails with 9999 and "No
    // client exchange", reported under the same sequence id.
    assertTrue(SdkProcess.callback(101, "d1").contains("ret_code_=9999, ret_msg_=null, third_code_=-1, third_msg_=No client exchange"));
  }

  @Test
  public void callbacksBeforeAnyLoginReportAndFinish() throws Exception {
    // Constructing the plug-in without login leaves no pending exchange, so both links only finish
    // and report; the cancel result carries a null sequence id.
    new DiscordAuth("d0");
    assertTrue(redirect(new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "?error=access_denied"))).isFinishing());
    assertTrue(redirect(new Intent(Constants.ACTION_SDK, Uri.parse("discord-100000000000000001://invite?x=1"))).isFinishing());
    assertTrue(SdkProcess.callback(101, null).contains("ret_code_=2"));
    assertTrue(IntlCore.received().stream().anyMatch(l -> l.startsWith("callback 101: ") && l.contains("third_msg_=discord uri path error")));
  }

  @Test
  public void cancelAndExchangeError() throws Exception {
    login("d2", "");
    // An error parameter counts as a cancel with ret_code_ 2, while a redirect with neither code
    // nor error fails the exchange with a 400.
    redirect(new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "?error=access_denied")));
    assertTrue(SdkProcess.callback(101, "d2").contains("ret_code_=2"));
    login("d3", "");
    redirect(new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT)));
    assertTrue(SdkProcess.callback(101, "d3").contains("third_msg_=Error[400] exchanging auth: invalid_request: no code"));
  }

  @Test
  public void joinLinkBringsTheMainActivityUpWithItsSecret() throws Exception {
    login("d4", "");
    // A join link starts the main activity with the secret cut at '!': "room7!xyz" gives "room7".
    DiscordCallbackActivity join = redirect(new Intent(Constants.ACTION_SDK,
        Uri.parse("discord-100000000000000001://join?secret=room7!xyz")));
    Intent main = shadowOf(join).getNextStartedActivity();
    assertEquals("com.fennolor.paddownloader.MainActivity", main.getComponent().getClassName());
    assertEquals("room7", main.getStringExtra("secret"));

    join = redirect(new Intent(Constants.ACTION_SDK, Uri.parse("discord-100000000000000001://join?secret=room8")));
    // Without a '!' the secret extra is absent.
    assertNull(shadowOf(join).getNextStartedActivity().getStringExtra("secret"));

    // A link that is not a Discord link still finishes the activity and reports a path error to
    // the last login's sequence id.
    DiscordCallbackActivity other = redirect(new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.invalid/x")));
    assertTrue(other.isFinishing());
    assertTrue(SdkProcess.callback(101, "d4").contains("third_msg_=discord uri path error"));
    // routeDeeplink refuses a URI with no scheme or action and one whose action, leave, it does
    // not know.
    assertFalse(DiscordRouter.routeDeeplink(new Intent(Constants.ACTION_SDK, Uri.parse("no-action")),
        new DiscordConnect.EventHandler()));
    assertFalse(DiscordRouter.routeDeeplink(new Intent(Constants.ACTION_SDK, Uri.parse("x://leave?secret=1")),
        new DiscordConnect.EventHandler()));
  }

  @Test
  public void logoutAndRefreshedTokenCopy() throws Exception {
    login("d5", "identify");
    redirect(new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "?code=first")));
    // Right after login the stored authorization needs no update.
    assertFalse(DiscordUtil.checkUpdateAuthorization());
    // The core refreshed the channel token: its login result carries the new one.
    INTLAuthPluginResult refreshed = new INTLAuthPluginResult(106);
    refreshed.channel_ = "Discord";
    refreshed.channelid_ = 26;
    refreshed.plugin_data_ = "{\"access_token\":\"new-token\",\"refresh_token\":\"new-refresh\",\"expires_in\":100}";
    // A Discord login result arriving from the core under its own sequence id replaces the stored
    // tokens.
    IT.onPluginRetCallback(106, refreshed, "core-refresh");
    assertTrue(DiscordUtil.checkUpdateAuthorization());
    Authorization saved = DiscordUtil.getWrapper().getStorageManager().loadAuthorization();
    // Access token, refresh token and expiry come from the new plugin_data_, while scope
    // "identify" is kept from the earlier login and the token type is "Bearer".
    assertEquals(Arrays.asList("new-token", "identify", "Bearer", "new-refresh", "100"),
        Arrays.asList(saved.accessToken, saved.scope, saved.tokenType, saved.refreshToken, String.valueOf(saved.expiresInSecs)));
    new DiscordAuth("d6").logout(SdkProcess.params(106, "d6"));
    // Logout reports under 105 with method_id_ 107 and then the stored authorization is gone.
    assertTrue(SdkProcess.callback(105, "d6").contains("method_id_=107, ret_code_=0"));
    assertNull(DiscordUtil.getWrapper().getStorageManager().loadAuthorization());
  }

  @Test
  public void scopeRulesAndStorage() {
    // An empty scope string falls back to identify, and email is dropped from
    // "email,activities.write".
    assertEquals(Arrays.asList("identify"),
        Arrays.asList(DiscordAccountManager.createOAuth2ClientExchangeRequest("").getScopeKeys()));
    assertEquals(Arrays.asList("activities.write"),
        Arrays.asList(DiscordAccountManager.createOAuth2ClientExchangeRequest("email,activities.write").getScopeKeys()));
    DiscordAndroidStorageManager storage = new DiscordAndroidStorageManager(game, "t");
    assertNull(storage.loadAuthorization());
    // The constructor takes access token, scope, token type, expiry and refresh token in that
    // order, as the joined string checks.
    storage.saveAuthorization(new Authorization("a", "identify", "Bearer", 5, "r"));
    assertEquals("a identify Bearer 5 r", storage.loadAuthorization().accessToken + " " + storage.loadAuthorization().scope
        + " " + storage.loadAuthorization().tokenType + " " + storage.loadAuthorization().expiresInSecs + " "
        + storage.loadAuthorization().refreshToken);
  }
}
