/*
 * Signs users in and out of the Twitter channel through TwitterWrapper, using a web login page
 * whose URL comes from INTLConfig. Before login starts, login registers an activity event handler
 * under key 1 in TwitterLifeCycleObserver's shared queue, so the activity result reaches
 * TwitterWrapper and a destroy without a result is reported as a failure. The wrapper callback
 * then either maps the error code or packs the token and secret into a plugin result. Every
 * outcome goes back through IT.onPluginRetCallback under the caller's seq_id_.
 */
package com.fenvitix.auth;

import android.content.Intent;
import android.text.TextUtils;

import com.fenvitix.TwitterLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.common.TwitterUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.fenvitix.wrapper.TwitterWrapper;
import com.fenvitix.wrapper.TwitterWrapperCallback;
import com.fenvitix.wrapper.TwitterWrapperSession;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterAuth implements AuthInterface {
    /**
     * Channel id set on the plugin result that a successful login sends; TWITTER_CHANNEL is the
     * matching name.
     */
    public static final int TWITTER_CHANNELID = 9;

    public static final String TWITTER_CHANNEL = "Twitter";

    /**
     * Key read from extra_json_ twice: if true it logs the wrapper out before login, and if
     * present its value is copied into the plugin data.
     */
    private final String CLEAR_TWITTER_COOKIE = "clearTwitterCookie";

    /**
     * Report type used by both login and logout.
     */
    private final String TWITTER_LOGIN_REPORT_TYPE = "TwitterLogin";

    private final String LABEL_TWITTER_WEB_LOGIN_URL = "TWITTER_WEB_LOGIN_URL";

    private final String DEFAULT_TWITTER_WEB_LOGIN_URL = "https://image.gamesdk.example/v2/release/jssdk/twitterlogin.html";

    private final String LABEL_GAME_ID = "GAME_ID";

    public TwitterAuth(final String seqID) {
        INTLLog.i("[ "+ seqID +"]" + " TwitterLogin initialize start ");
        TwitterUtil.initialize(seqID);
    }

    @Override
    public void login(final INTLBaseParams params, String permissions) {
        INTLLog.i("[ "+ params.seq_id_ +" ]" + " methodID : " + params.method_id_ +", Twitter login with permissions : " +
                permissions + ", extra : " + params.extra_json_);

        String twitterWebURL = INTLConfig.getTwitterUrl();
        if (EmptyUtils.isEmpty(twitterWebURL)) {
            // Fails with code 11 before any handler is registered or report logged, so nothing is
            // left waiting for an activity result.
            final INTLAuthResult fail = new INTLAuthResult(params.method_id_, 11, "Twitter using web login but login url is empty", -1,"");
            IT.onPluginRetCallback(101, fail, params.seq_id_);
            INTLLog.i("[ "+ params.seq_id_ +" ]" +" Twitter using web login but login url is empty");
            return;
        }

        INTLLog.i("[ " + params.seq_id_ +" ]"+" TwitterLoginUsingWeb, TwitterWeb login with url: " + twitterWebURL);

        TwitterLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            // Set once a result with the wrapper's request code arrives, so a later onDestroy does
            // not send a second failure.
            private boolean bActivityCallbackFlag = false;

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[ "+ params.seq_id_ +" ]" +" Twitter onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                final int request_code = TwitterWrapper.getRequestCode();
                // Results with other request codes are ignored and leave this handler registered.
                if (requestCode == request_code) {
                    // A null intent reports a failure, but the data is still passed to
                    // TwitterWrapper and the flag is set below.
                    if (data == null) {
                        final INTLAuthResult fail = new INTLAuthResult(params.method_id_, 2, "twitter error occur", -1,
                                "activity destroyed with out twitter callback");
                        IT.onPluginRetCallback(101, fail, params.seq_id_);
                    }
                    bActivityCallbackFlag = true;
                    TwitterWrapper.onActivityResult(requestCode, resultCode, data);
                    // 移除 Activity 需要接受的事件回调
                    TwitterLifeCycleObserver.mActivityMessageQueue.delete(1);
                }
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[ " + params.seq_id_+" ]"+" Twitter lifecycle onDestroy");
                // onDestroy does not remove the handler; it only reports when no matching result
                // was seen.
                if (!bActivityCallbackFlag) {
                    final INTLAuthResult fail = new INTLAuthResult(params.method_id_, 2, "twitter error occur", -1,
                            "activity destroyed with out twitter callback");
                    IT.onPluginRetCallback(101, fail, params.seq_id_);
                }
            }
        });

        try {
            // A non-boolean clearTwitterCookie value makes getBoolean throw; the catch only logs
            // it and login goes on.
            if (!TextUtils.isEmpty(params.extra_json_)) {
                final JSONObject object = new JSONObject(params.extra_json_);
                if (object.has(CLEAR_TWITTER_COOKIE) && object.getBoolean(CLEAR_TWITTER_COOKIE)) {
                    TwitterWrapper.logout(INTLSDK.getActivity().getApplicationContext());
                }
            }
        } catch (JSONException e) {
            INTLLog.e("[ " + params.seq_id_+" ]"+" Twitter login json op error : " + e.getMessage());
        }

        // Starts the web login on the current activity; the result comes back through the handler
        // registered above.
        TwitterWrapper.login(INTLSDK.getActivity(), twitterWebURL, new TwitterWrapperCallback() {
            @Override
            public void onFailure(int errorCode, String msg) {
                INTLLog.e("[ " + params.seq_id_+" ]"+" Twitter login failure, code : " + errorCode + ", msg : " + msg);
                // Any code other than the cancel codes and 1501 becomes 9999 and keeps the
                // original in thirdCode, e.g. 404 gives code 9999, third code 404 and the
                // wrapper's msg.
                final int thirdCode;
                // 0 与 -2 视为用户取消
                if (errorCode == 0 || errorCode == -2) {
                    thirdCode = 1;
                    errorCode = 2;
                } else if (1501 == errorCode) {
                    thirdCode = errorCode;
                } else {
                    thirdCode = errorCode;
                    errorCode = 9999;
                }

                // Only the cancel branch yields code 2, so "Cancelled" replaces msg only there; an
                // incoming 2 goes to the else branch and becomes 9999.
                final INTLAuthResult fail = new INTLAuthResult(params.method_id_, errorCode, thirdCode, errorCode == 2 ? "Cancelled" : msg);
                IT.onPluginRetCallback(101, fail, params.seq_id_);
            }

            @Override
            public void onSuccess(TwitterWrapperSession session) {
                // Success needs a non-null session and both a non-empty token and secret;
                // otherwise it falls through to the 9999 failure.
                if (session != null) {
                    final String userId = session.getUserId();
                    final String userName = session.getUserName();
                    INTLLog.i("[ "+ params.seq_id_ +" ]"+" Twitter success data, userId : " + userId + ", userName : " + userName);
                    final String token = session.getAuthToken();
                    final String tokenSecret = session.getAuthTokenSecret();

                    if (!EmptyUtils.isEmpty(token) && !EmptyUtils.isEmpty(tokenSecret)) {
                        fillParamsWithAccessToken(params.extra_json_, params.method_id_, params.seq_id_, token, tokenSecret);
                        return;
                    }
                }
                INTLLog.e("[ " + params.seq_id_+" ]"+" Twitter login success, but return empty TwitterSession | TwitterAuthToken");
                final INTLAuthResult fail = new INTLAuthResult(params.method_id_, 9999, "Twitter error occur", -1,
                        "Twitter login success, but return empty TwitterSession | TwitterAuthToken");
                IT.onPluginRetCallback(101, fail, params.seq_id_);
            }
        });
        // Logged each time a login is actually started; the empty-URL return skips it.
        IT.reportLog(TWITTER_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    @Override
    public void logout(final INTLBaseParams params) {
        // Clears the wrapper session, then always reports 107, 0 under 105, and logs under the
        // login report type.
        TwitterWrapper.logout(INTLSDK.getActivity().getApplicationContext());
        INTLLog.i("[ " + params.seq_id_+" ]"+" Twitter logout success");
        IT.onPluginRetCallback(105, new INTLResult(107, 0), params.seq_id_);
        IT.reportLog(TWITTER_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    /**
     * With extra {"clearTwitterCookie":true}, plugin_data_ becomes
     * {"oauth_token":token,"oauth_secret":secret,"clearTwitterCookie":true}. If JSON handling
     * throws, plugin_data_ is left unset but the result is still sent with 106.
     */
    private void fillParamsWithAccessToken(String extra, int methodID, String seqID, String token, String tokenSecret) {
        final INTLAuthPluginResult authPluginResult = new INTLAuthPluginResult(methodID);
        authPluginResult.channel_ = TWITTER_CHANNEL;
        authPluginResult.channelid_ = TWITTER_CHANNELID;

        JSONObject authData = new JSONObject();
        try {
            authData.put("oauth_token", token);
            authData.put("oauth_secret", tokenSecret);
            if (!TextUtils.isEmpty(extra)) {
                JSONObject extraData = new JSONObject(extra);
                INTLLog.e("[ "+ seqID +" ]"+" Twitter extraJson has clearTwitterCookie  : " + extraData.has(CLEAR_TWITTER_COOKIE));
                if(extraData.has(CLEAR_TWITTER_COOKIE)){
                    authData.put(CLEAR_TWITTER_COOKIE, extraData.getBoolean(CLEAR_TWITTER_COOKIE));
                }
            }
            authPluginResult.plugin_data_ = authData.toString();
        } catch (JSONException e) {
            INTLLog.e("[ "+ seqID +" ]"+" Twitter login json op error : " + e.getMessage());
        }

        INTLLog.i("[ "+ seqID +" ]"+" Twitter methodID : " + methodID + ", pluginResult : " + authPluginResult.toString());
        IT.onPluginRetCallback(106, authPluginResult, seqID);
    }
}
