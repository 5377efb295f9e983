/*
 * Carries out Facebook login and logout for the auth layer and reports outcomes through
 * IT.onPluginRetCallback, tagged with the caller's sequence id. The constructor initializes the
 * Facebook wrapper with the application id. A login first signs out and builds a permission list.
 * It then registers an activity-result handler under key 1 in FacebookLifeCycleObserver's queue,
 * so the login activity's result reaches this login's CallbackManager, and registers success,
 * cancel and error callbacks before starting the login. A success sends the access token under
 * 106, the other login outcomes use 101, and logout uses 105.
 */
package com.fenvitix.auth;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenvitix.FacebookLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.common.FacebookUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuth implements AuthInterface {

    /**
     * Type tag passed to IT.reportLog at the end of every login call.
     */
    private final String FACEBOOK_LOGIN_REPORT_TYPE = "FacebookAuth";

    /**
     * FacebookUtil.initialize receives the application id once per instance.
     */
    public FacebookAuth(String application_id) {
        INTLLog.i("[ " + application_id + "] Facebook Login initialize start");
        FacebookUtil.initialize(application_id);
    }

    /**
     * Reports a failure under err_code (101 from login, 105 from logout) with 1501 as both the
     * error and the extra code and msg as the extra message; an exception while reporting is only
     * printed, so the caller still returns normally.
     */
    private void handleWebViewError(final INTLBaseParams params, int err_code, String msg) {
        try
        {
            IT.onPluginRetCallback(
                    err_code,
                    new INTLAuthResult(
                            params.method_id_,
                            1501,                               // error code
                            "facebook error occur",             // error message
                            1501,                               // extra error code
                            msg                                 // extra error message
                    ),
                    params.seq_id_
            );
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sends the token as JSON {"access_token": token} in plugin_data_, together with the Facebook
     * channel name and id, under 106; if building the JSON fails, the result is still sent without
     * the token data. accessToken must be non-null, since its methods are called directly.
     */
    private void notifyLoginParams(String seq_id, int method_id, AccessToken accessToken) {
        INTLAuthPluginResult intlpluginResult = new INTLAuthPluginResult(method_id);
        intlpluginResult.channel_ = FacebookUtil.INTL_FACEBOOK_CHANNEL;
        intlpluginResult.channelid_ = FacebookUtil.INTL_FACEBOOK_CHANNELID;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", accessToken.getToken());

            intlpluginResult.plugin_data_ = jsonObject.toString();
        } catch (JSONException e) {
            INTLLog.w("[ " + seq_id + " ] login json op error: " + e.getMessage());
        }
        INTLLog.i("[ " + seq_id + " ] methodID : " + method_id + ", pluginResult : " + intlpluginResult.toString() + ", graph domain : " + accessToken.getGraphDomain());
        IT.onPluginRetCallback(
                106,
                intlpluginResult,
                seq_id);
    }

    @Override
    public void login(final INTLBaseParams params, final String permission) {
        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_ + ", login with permissions : " + permission + ", extra : " + params.extra_json_);
        try {
            // Clears any signed-in session before the new login; if that throws, the failure is
            // reported under 101 and no login starts.
            LoginManager.getInstance().logOut();
        }
        catch (Exception e) {
            e.printStackTrace();
            handleWebViewError(params, 101, e.getMessage());
            return;
        }

        List<String> permissionList = new ArrayList<>();
        if (EmptyUtils.isNonEmpty(permission)) {
            // Splits on commas with any spaces around them; e.g. " email , user_friends " trims
            // and splits to [email, user_friends].
            Collections.addAll(permissionList, permission.trim().split("\\s*,\\s*"));
        }
        // An empty or null permission string falls back to email and public_profile.
        if (permissionList.size() == 0) {
            permissionList.add("email");
            permissionList.add("public_profile");
        }
        INTLLog.i("[ " + params.seq_id_ + " ] facebook permission list : " + Arrays.deepToString(permissionList.toArray()));

        // A new CallbackManager for each login ties the Facebook result to this call's params.
        final CallbackManager callbackManager = CallbackManager.Factory.create();
        // The handler forwards the activity result to this login's CallbackManager and then
        // removes itself from key 1, which onDestroy also does.
        FacebookLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[ " + params.seq_id_ + " ] onActivityResult, requestCode : " + requestCode+ ", resultCode : " + resultCode);
                callbackManager.onActivityResult(requestCode, resultCode, data);
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(1);
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[ " + params.seq_id_ + " ] onDestroy");
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(1);
            }
        });

        // A success is passed to notifyLoginParams, while cancel and error are reported directly
        // under 101.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                INTLLog.i("[ " + params.seq_id_ + " ] onSuccess");
                notifyLoginParams(params.seq_id_, params.method_id_, loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                INTLLog.i("[ " + params.seq_id_ + " ] onCancel");
                // A cancelled login is reported with result code 2 and extra code -1.
                IT.onPluginRetCallback(
                        101,
                        new INTLAuthResult(
                                params.method_id_,
                                2,     // user cancel
                                -1
                        ),
                        params.seq_id_
                );
            }

            @Override
            public void onError(FacebookException error) {
                INTLLog.w("[ " + params.seq_id_ + " ] onError,  msg : " + error.getMessage());
                // Facebook errors share code 9999 with extra code -1 and carry the SDK's message.
                IT.onPluginRetCallback(
                        101,
                        new INTLAuthResult(
                                params.method_id_,
                                9999,                               // error code
                                "facebook error occur",            // error message
                                -1,                                 // extra error code
                                error.getMessage()                          // extra error message
                        ),
                        params.seq_id_
                );
            }
        });

        try {
            // The login screen is started from the SDK's current activity, and its result arrives
            // later through the handler and callback above; an exception thrown here is reported
            // at once as 9999 with extra code 11.
            LoginManager.getInstance().logInWithReadPermissions(INTLSDK.getActivity(), permissionList);
        }
        catch (Exception e) {
            INTLLog.w("[ " + params.seq_id_ + " ] logInWithReadPermissions error, message : " + e.getMessage());
            IT.onPluginRetCallback(
                    101,
                    new INTLAuthResult(
                            params.method_id_,
                            9999,                               // error code
                            "facebook error occur",            // error message
                            11,                                 // extra error code
                            e.getMessage()                          // extra error message
                    ),
                    params.seq_id_
                );
        }
        // Runs as soon as the login has been started, whether or not starting it threw.
        IT.reportLog(FACEBOOK_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    @Override
    public void logout(final INTLBaseParams params) {
        try {
            // A failing logOut is reported under 105 with the 1501 codes and ends the call.
            LoginManager.getInstance().logOut();
        }
        catch (Exception e) {
            e.printStackTrace();
            handleWebViewError(params, 105, e.getMessage());
            return;
        }

        INTLLog.i("[ " + params.seq_id_ + " ] logout success");
        // A successful logout is reported under 105 with an INTLResult built from 107 and 0.
        IT.onPluginRetCallback(
                105,
                new INTLResult(
                        107,
                        0
                ),
                params.seq_id_
        );
    }
}
