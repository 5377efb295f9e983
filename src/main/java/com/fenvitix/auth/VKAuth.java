/*
 * Signs users in and out of the VK channel with the VK SDK. login first builds a VKAuthCallback
 * that turns a token into a plugin result or reports a cancel or error. It then registers a
 * handler under key 1 in VKLifeCycleObserver's queue that passes the next activity result, with
 * that callback, to VK.onActivityResult. Finally it turns the comma-separated permission names
 * into VKScope values and calls VK.login. Every outcome is sent through IT.onPluginRetCallback
 * with the caller's seq_id_.
 */
package com.fenvitix.auth;

import android.content.Intent;

import com.fenvitix.VKLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.common.VKUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VKAuth implements AuthInterface {
    /**
     * Used only by logout; login sends no report log.
     */
    private final String VK_LOGIN_REPORT_TYPE = "VKAuth";

    /**
     * The level string is only logged and passed to VKUtil.initialize.
     */
    public VKAuth(String level){
        INTLLog.i("[ " + level + "] VK Login initialize start");
        VKUtil.initialize(level);
    }

    @Override
    public void login(final INTLBaseParams params, String permissions) {
        INTLLog.i("[ "+ params.seq_id_ +" ]" + " methodID : " + params.method_id_ +", login with permissions : " +
                permissions + ", extra : " + params.extra_json_);
        // Built before the handler below because that handler captures it for VK.onActivityResult.
        final VKAuthCallback vkAuthCallback = new VKAuthCallback() {
            @Override
            public void onLogin(VKAccessToken token) {
                INTLLog.i("[ " + params.seq_id_ + " ] onSuccess");
                notifyLoginParams(params.seq_id_, params.method_id_, token);
            }

            @Override
            public void onLoginFailed(int iCancelReason) {
                // A cancel gives code 2, third code 2, "Cancelled"; any other reason gives 9999
                // with the reason in the text, e.g. reason 5 gives "unKnown error 5".
                if (iCancelReason == VKAuthCallback.AUTH_CANCELED) {
                    INTLLog.i("[ " + params.seq_id_ + " ] onCancel");
                    final INTLAuthResult fail = new INTLAuthResult(params.method_id_, 2, 2, "Cancelled");
                    IT.onPluginRetCallback(101, fail, params.seq_id_);
                }else {
                    INTLLog.w("[ " + params.seq_id_ + " ] onError,  msg : unKnown error " + iCancelReason);
                    final INTLAuthResult fail = new INTLAuthResult(params.method_id_, 9999, "vk error occur", -1,
                            "unKnown error " + iCancelReason);
                    IT.onPluginRetCallback(101, fail, params.seq_id_);
                }
            }
        };

        // Every activity result is passed on, whatever its request code, and the handler then
        // removes itself, so only the first result is routed.
        VKLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[ " + params.seq_id_ + " ] onActivityResult, requestCode : " + requestCode + ", resultCode : "+ resultCode);
                VK.onActivityResult(requestCode, resultCode, data, vkAuthCallback);
                // 移除 Activity 需要接受的事件回调
                VKLifeCycleObserver.mActivityMessageQueue.delete(1);
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[ " + params.seq_id_ + " ] onDestroy");
                VKLifeCycleObserver.mActivityMessageQueue.delete(1);
            }
        });
        // 登陆参数 转换
        List<VKScope> vkPermissionList = new ArrayList<>();
        // Names are split on commas and must exactly match VKScope constants. For example "A, B"
        // gives " B", which is dropped and only logged. If every name is unknown, an empty list is
        // passed on.
        if (EmptyUtils.isNonEmpty(permissions)) {
            String[] permissionArray = permissions.split(",");
            for (String perA : permissionArray) {
                try {
                    vkPermissionList.add(VKScope.valueOf(perA));
                } catch (Exception e) {
                    INTLLog.i("[ " + params.seq_id_ + " ] vk permission not exists : " + e.getMessage());
                }
            }
        } else {
            // When no permissions are given, only the OFFLINE scope is requested.
            vkPermissionList.add(VKScope.valueOf("OFFLINE"));
        }

        // Called after the handler is registered so the resulting activity result can be routed
        // back.
        VK.login(INTLSDK.getActivity(), vkPermissionList);

    }

    @Override
    public void logout(INTLBaseParams params) {
        // Always reports success with 107, 0, whatever VK.logout() does.
        VK.logout();
        INTLLog.i("[ " + params.seq_id_ + " ] logout success");
        IT.onPluginRetCallback(105, new INTLResult(107, 0), params.seq_id_);
        IT.reportLog(VK_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    /**
     * Plugin data holds the access token and the configured VK app id, which defaults to "". If
     * JSON handling throws, plugin_data_ stays unset but the result is still sent with 106.
     */
    private void notifyLoginParams(String seqID, int methodId, VKAccessToken token) {
        final INTLAuthPluginResult authResult = new INTLAuthPluginResult(methodId);

        authResult.channel_ = VKUtil.VK_CHANNEL;
        authResult.channelid_ = VKUtil.VK_CHANNELID;
        JSONObject piJson = new JSONObject();

        try {
            final String appId = INTLConfig.getConfig(VKUtil.VK_APP_ID, "");
            piJson.put("token", token.getAccessToken());
            piJson.put("app_id", appId);

            authResult.plugin_data_ = piJson.toString();
        } catch (JSONException e) {
            INTLLog.w("[ "+seqID+" ] login json op error: " + e.getMessage());
        }
        INTLLog.i("[ "+ seqID +" ]"+" methodID : " + methodId + ", pluginResult : " + authResult.toString());
        IT.onPluginRetCallback(106, authResult, seqID);
    }
}
