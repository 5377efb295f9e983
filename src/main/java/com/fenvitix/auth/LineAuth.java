/*
 * Auth plugin that signs in with the LINE SDK by starting its login activity for a result and
 * reading that result in a handler stored under key 1 in
 * LineLifeCycleObserver.mActivityMessageQueue. login stores the handler before starting the
 * activity, because the reply arrives through the host activity's onActivityResult. Each outcome
 * goes out through IT.onPluginRetCallback: a success carries the access token as JSON plugin data,
 * while cancels and errors carry an INTLAuthResult holding the ordinal of the response code.
 * logout calls the LINE client on a new thread, and both login and logout report an error at once
 * when no client was set up.
 */
package com.fenvitix.auth;

import android.content.Intent;

import com.fenvitix.LineLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.common.LineUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class LineAuth implements AuthInterface {

    private final String LINE_LOGIN_REPORT_TYPE = "LineLogin";
    /**
     * Results arriving with any other request code are ignored by the handler, which then stays
     * registered.
     */
    private final int LINE_LOGIN_REQUEST_CODE = 14;

    /**
     * Copied from LineUtil.lineApiClient in the constructor; login and logout stop with an error
     * while it is null.
     */
    private LineApiClient lineApiClient;

    public LineAuth(String seqId) {
        INTLLog.i("[ " + seqId + "] LineLogin initialize start ");

        // 实例化
        if(lineApiClient == null){
            LineUtil.initialize(seqId);
            lineApiClient = LineUtil.lineApiClient;
        }
    }

    private void setLineLoginCallback(final String seqID, final int methodId) {
        INTLLog.i("[ " + seqID + " ] setLineLoginCallback is start");

        // 监听 Line 授权临时页面的回调
        LineLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[ " + seqID + " ] setLineLoginCallback onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);

                if (requestCode == LINE_LOGIN_REQUEST_CODE) {
                    // Removed before the result is read, so a later result does not reach this
                    // handler again.
                    LineLifeCycleObserver.mActivityMessageQueue.delete(1);

                    // Line 登录结果
                    LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                    INTLLog.i("[ " + seqID + " ] result.getResponseCode() : " + result.getResponseCode());
                    switch (result.getResponseCode()) {

                        case SUCCESS:
                            // 登录成功，正常通知

                            INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(methodId);
                            pluginResult.channel_ = LineUtil.INTL_LINE_CHANNEL;
                            pluginResult.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                            JSONObject dataJson = new JSONObject();
                            try {
                                dataJson.put("access_token", result.getLineCredential().getAccessToken().getTokenString());
                                pluginResult.plugin_data_ = dataJson.toString();
                            } catch (Exception e) {
                                INTLLog.e("[ " + seqID + " ] catch exception : " + e.getMessage());
                                INTLAuthResult res = new INTLAuthResult(methodId, 1000, 1000, "catch excption : " + e.getMessage());
                                res.channel_ = LineUtil.INTL_LINE_CHANNEL;
                                res.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                                IT.onPluginRetCallback(101, res, seqID);
                                break;
                            }

                            INTLLog.i("[ " + seqID + " ] pluginResult = " + pluginResult.toString());
                            IT.onPluginRetCallback(106, pluginResult, seqID);
                            break;
                        case CANCEL:
                        // AUTHENTICATION_AGENT_ERROR is grouped with CANCEL, so both report status
                        // 2 with the message "Cancelled".
                        case AUTHENTICATION_AGENT_ERROR:
                            // 取消
                            INTLLog.i("[ " + seqID + " ] Line Login Cancel by user");

                            // The third argument is the ordinal of the response code, so its value
                            // follows the enum's declaration order in the LINE SDK.
                            INTLAuthResult res = new INTLAuthResult(methodId, 2, result.getResponseCode().ordinal(), "Cancelled");
                            res.channel_ = LineUtil.INTL_LINE_CHANNEL;
                            res.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                            IT.onPluginRetCallback(101, res, seqID);
                            break;
                        // Every other response code reports 9999 with that code's ordinal.
                        default:
                            // 其他不算授权取消的错误都返回失败的回调
                            INTLLog.i("[ " + seqID + " ] An authentication agent error occurred.");

                            INTLAuthResult authResult = new INTLAuthResult(methodId, 9999, result.getResponseCode().ordinal(), "An authentication agent error occurred. ");
                            authResult.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                            authResult.channel_ = LineUtil.INTL_LINE_CHANNEL;
                            IT.onPluginRetCallback(101, authResult, seqID);
                            break;
                    }
                }
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[ " + seqID + " ] setLineLoginCallback onDestroy");
                LineLifeCycleObserver.mActivityMessageQueue.delete(1);
            }
        });
    }

    @Override
    public void login(INTLBaseParams params, String permission) {
        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_ + ", Line login with permissions : " + permission + ", extra : " + params.extra_json_);

        // The check only chooses which line is logged; the login continues either way.
        if (LineUtil.checkSDKVersionIsEnable()) {
            INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 1 ");
        } else {
            INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 0 ");
        }

        if(lineApiClient == null) {
            String errMsg = "make sure LINE_CHANNEL_ID in 'assets/INTLConfig.ini'";
            INTLAuthResult res = new INTLAuthResult(params.method_id_, 17, 13, errMsg);
            res.channel_ = LineUtil.INTL_LINE_CHANNEL;
            res.channelid_ = LineUtil.INTL_LINE_CHANNELID;
            IT.onPluginRetCallback(101, res, params.seq_id_);
            return;
        }

        // Registered before the login activity starts so the handler is in place when its result
        // comes back.
        setLineLoginCallback(params.seq_id_, params.method_id_);

        // The list of the permissions you want to request
        List<Scope> requestScopes = new ArrayList<>();

        // An empty permission string requests profile and OpenID Connect. Otherwise the string is
        // split on commas, with the spaces around them dropped, so "profile, openid" yields "openid".
        if (EmptyUtils.isEmpty(permission)) {
            requestScopes.add(Scope.PROFILE);
            requestScopes.add(Scope.OPENID_CONNECT);
        }else{
            String[] permissions = permission.trim().split("\\s*,\\s*");
            List<String> list = new ArrayList<>();
            Collections.addAll(list, permissions);
            try {
                // If the conversion throws, login ends with error 1000 before any activity starts,
                // while the handler registered above stays in place.
                requestScopes = Scope.convertToScopeList(list);
            } catch (Exception e) {
                INTLLog.e("[ " + params.seq_id_ + " ] catch exception : " + e.getMessage());
                INTLAuthResult res = new INTLAuthResult(params.method_id_, 1000, 1000, "catch exception : " + e.getMessage());
                res.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                res.channel_ = LineUtil.INTL_LINE_CHANNEL;
                IT.onPluginRetCallback(101, res, params.seq_id_);
                return;
            }
        }

        try {
            LineAuthenticationParams.Builder lineAuthenticationParamsBuilder = new LineAuthenticationParams.Builder().scopes(requestScopes);
            INTLLog.i("[ " + params.seq_id_ + " ] lineLogin with permission : " + Arrays.deepToString(requestScopes.toArray()));

            Intent loginIntent = LineLoginApi.getLoginIntent(INTLSDK.getActivity(), LineUtil.getLineChannelID(), lineAuthenticationParamsBuilder.build());

            // 这里需要在原生的 onActivityResult 里边处理授权回调的 code
            INTLSDK.getActivity().startActivityForResult(loginIntent, LINE_LOGIN_REQUEST_CODE);
        } catch (Exception e) {
            INTLLog.e("[ " + params.seq_id_ + " ] loginWithPermissions error, Exception : " + e.getMessage());
            INTLAuthResult res = new INTLAuthResult(params.method_id_, 9999,
                    "line error occur", 1000, e.getMessage());
            res.channel_ = LineUtil.INTL_LINE_CHANNEL;
            res.channelid_ = LineUtil.INTL_LINE_CHANNELID;
            IT.onPluginRetCallback(101, res, params.seq_id_);
        }

        // The report is sent whether or not the login activity started, but not after the early
        // returns above.
        IT.reportLog(LINE_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    @Override
    public void logout(INTLBaseParams params) {
        // As in login, this check affects only the log line.
        if (LineUtil.checkSDKVersionIsEnable()) {
            INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 1 ");
        } else {
            INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 0 ");
        }

        if(lineApiClient == null){
            String errMsg = "make sure LINE_CHANNEL_ID in 'assets/INTLConfig.ini'";
            IT.onPluginRetCallback(105, new INTLResult(params.method_id_, 17,
                    13, errMsg), params.seq_id_);
            return;
        }

        // lineApiClient.logout runs off the calling thread, and the result callback is sent from
        // that new thread.
        new Thread() {
            @Override
            public void run() {
                lineApiClient.logout();
                // Status 0 is sent once logout returns; its return value is not read.
                IT.onPluginRetCallback(105, new INTLResult(params.method_id_, 0), params.seq_id_);
                INTLLog.i("[ "+ params.seq_id_ +" ] Line logout success");
            }
        }.start();
    }
}
