/*
 * Activity that receives the redirect or deep link after a Discord sign-in. When the intent's data
 * has the same scheme and host as the configured client callback URI, it is handled as an auth
 * reply: an "access_denied" error reports a cancel, and anything else is exchanged for tokens
 * through the ClientExchange held in DiscordAccountManager. A granted token is saved and sent on
 * as a plugin result. Other URIs go to DiscordRouter, whose join action returns to the main
 * activity. The activity finishes itself on every path except a deep link that DiscordRouter
 * accepts.
 */
package com.fenvitix.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.caldavio.connect.DiscordConnect;
import com.caldavio.connect.DiscordLoginSession;
import com.caldavio.connect.DiscordRouter;
import com.caldavio.connect.auth.Authorization;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.common.DiscordAccountManager;
import com.fenvitix.common.DiscordConstants;
import com.fenvitix.common.DiscordUtil;
import com.fenvitix.discord.R;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscordCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback);

        DiscordConnect.initialize();
        INTLSDK.initialize(this);

        final Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            final Uri data = intent.getData();
            final Uri callbackUriClient = Uri.parse(DiscordConstants.getCallbackUriClient());
            // Only scheme and host are compared, so a URI with a matching scheme and host but any
            // path or query counts as an auth reply.
            if (data != null && TextUtils.equals(data.getScheme(), callbackUriClient.getScheme()) && TextUtils.equals(data.getHost(), callbackUriClient.getHost())) {
                final String error = data.getQueryParameter("error");
                // Only the exact "access_denied" value counts as a cancel; any other error value,
                // or none, goes on to the token exchange.
                if ("access_denied".equals(error)) {
                    DiscordUtil.showLoginCancel();
                    finish();
                } else {
                    handleAuthCallback(data);
                }
            } else {
                // routeDeeplink reports whether it took the intent; if it did not, the login is
                // reported as failed.
                final boolean handled = DiscordRouter.routeDeeplink(intent, createActionEventHandler());
                if (!handled) {
                    DiscordUtil.showLoginError("discord uri path error");
                    finish();
                }
            }
        } else {
            DiscordUtil.showLoginError("discord callback intent null");
            finish();
        }
    }

    private DiscordConnect.EventHandler createActionEventHandler() {
        return new DiscordConnect.EventHandler() {
            @Override
            public void onActionJoin(String payload) {
                super.onActionJoin(payload);
                Intent i = new Intent();
                // Only the part before the first "!" is passed on as the "secret" extra; for
                // example "abc!def" gives "abc". A payload without "!" returns to the main
                // activity with no extra.
                if (payload.contains("!")) {
                    String[] args = payload.split("!");
                    String reqInfo = args[0];
                    INTLLog.i("[ Discord join] with args reqInfo : " + reqInfo);
                    i.putExtra("secret", reqInfo);
                }
                IT.goBackToMainActivity(DiscordCallbackActivity.this, i);
            }
        };
    }

    private void handleAuthCallback(Uri uri) {
        // The pending login session is closed and cleared before the exchange, whatever the
        // exchange later yields.
        if (DiscordAccountManager.discordLoginSession != null) {
            DiscordAccountManager.discordLoginSession.close();
            DiscordAccountManager.discordLoginSession = null;
        }

        final DiscordLoginSession.ClientExchange sessionClient = DiscordAccountManager.discordLoginSessionClientExchange;
        // Without a stored ClientExchange the code cannot be exchanged, so the login fails and the
        // activity ends here.
        if (sessionClient == null) {
            DiscordUtil.showLoginError("No client exchange instance found. Was this server login?");
            finish();
            return;
        }

        final DiscordLoginSession.ClientExchange.ExchangeCallback callback = new DiscordLoginSession.ClientExchange.ExchangeCallback() {
            @Override
            public void onError(int statusCode, String reason) {
                // Each outcome calls discordLoginSessionInvalidate before reporting.
                DiscordAccountManager.discordLoginSessionInvalidate();
                DiscordUtil.showLoginError(String.format("Error[%s] exchanging auth: %s", statusCode, reason));
            }

            @Override
            public void onTokenGrant(Authorization authorization) {
                DiscordAccountManager.discordLoginSessionInvalidate();
                Log.i("DiscordRouter", "Got $authorization");

                // Preserve the authorization for later use
                DiscordUtil.getWrapper().getStorageManager().saveAuthorization(authorization);
                // The sequence and method ids come from DiscordUtil.getLoginParams(), so the
                // result carries the ids stored there.
                notifyLoginParams(DiscordUtil.getLoginParams().seq_id_, DiscordUtil.getLoginParams().method_id_, authorization);
            }
        };

        try {
            if (sessionClient == null) {
                throw new Exception("sessionClient is null");
            }
            // exchangeAndClose reports through the callback; an exception thrown by the call
            // itself is reported as a login error instead.
            sessionClient.exchangeAndClose(uri, callback);
        } catch (Exception ex) {
            DiscordUtil.showLoginError(ex.getMessage());
        } finally {
            // finish runs whether the call returned or threw.
            finish();
        }
    }

    /**
     * Builds a plugin result with the Discord channel name and id and a JSON payload of access
     * token, refresh token, lifetime in seconds and the DISCORD_APP_ID setting, which defaults to
     * an empty string when unset. If a put throws, plugin_data_ is not assigned but the result is
     * still sent with code 106.
     */
    private void notifyLoginParams(String seqId, int methodId, Authorization authorization) {
        INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(methodId);
        pluginResult.channel_ = DiscordConstants.DISCORD_CHANNEL;
        pluginResult.channelid_ = DiscordConstants.DISCORD_CHANNEL_ID;
        String appId =  INTLConfig.getConfig("DISCORD_APP_ID", "");
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("access_token", authorization.getAccessToken());
            dataJson.put("refresh_token", authorization.getRefreshToken());
            dataJson.put("expires_in", authorization.getExpiresInSecs());
            dataJson.put("app_id", appId);
            pluginResult.plugin_data_ = dataJson.toString();
        } catch (JSONException e) {
            INTLLog.w("[ " + seqId + " ] login json op error: " + e.getMessage());
        }
        INTLLog.i("[ " + seqId + " ] methodID : " + methodId + ", pluginResult : " + pluginResult);
        IT.onPluginRetCallback(106, pluginResult, seqId);
    }
}
