/*
 * Maps SDK extend calls onto the AppsFlyer library: it generates OneLink invite URLs, reads the
 * AppsFlyer UID, and logs purchase and invite events. Each public method takes a JSON parameter
 * string and a sequence id, and reports its outcome through IT.onPluginRetCallback with code 1301
 * and that sequence id. Invite-link generation is asynchronous. The public method returns "" at
 * once, and the link listener later sends the callback and reports a "UADeeplink" analytics event.
 * That event is built from a copy of the link parameters.
 */
package com.fenvitix.extend;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.extend.INTLExtendResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerExtend
{
    public AppsFlyerExtend(String country_code)
    {
        INTLLog.i("[ " + country_code + "] AppsFlyerExtend initialize");
    }

    private void generateInviteUrl(String paramsStr, final String sequenceId)
    {
        // Campaign and channel stay "" when paramsStr is not valid JSON. The link is then still
        // generated, but without user parameters or the identity fields below.
        String campaign = "";
        String channel = "";

        final Context applicationContext = INTLSDK.getActivity().getApplicationContext();

        final LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(applicationContext);
        // Mirror of the link parameters, with campaign and channel key names capitalized, later
        // turned into the analytics event.
        final JSONObject copy = new JSONObject();
        try{
            JSONObject paramsObject = new JSONObject(paramsStr);
            campaign = paramsObject.optString("campaign");
            channel = paramsObject.optString("channel");

            Iterator<String> iterator = paramsObject.keys();
            String key;
            String value;
            while (iterator.hasNext()) {
                try {
                    key = iterator.next();
                    value = paramsObject.optString(key);
                    INTLLog.i("Parameter for generateInviteUrl:" + key +"="+ value);

                    // Campaign and channel go through setCampaign and setChannel instead of user
                    // parameters. This test is exact-case, so a key "CHANNEL" is added as a
                    // parameter and also copied as "Channel".
                    if (!"campaign".equals(key) && !"channel".equals(key)) {
                        linkGenerator.addParameter(key, value);
                    }

                    if ("channel".equals(key.toLowerCase())) {
                        key = "Channel";
                    } else if ("campaign".equals(key.toLowerCase())) {
                        key = "Campaign";
                    }

                    copy.put(key, value);
                } catch (Exception e) {
                    break;
                }
            }

            String appsFlyerUID = "";
            Activity activity = INTLSDK.getActivity();
            if(activity == null){
                INTLLog.e("getAppsFlyerUID error, INTLSDK.getActivity() is null");
            } else {
                appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
                appsFlyerUID = appsFlyerUID == null ? "" : appsFlyerUID;
            }

            // Identity fields go on every link parsed from valid JSON, each "" when unavailable.
            // The guest id is sent as both deep_link_sub9 and af_sub2, the AppsFlyer UID as both
            // deep_link_sub10 and af_sub3, and the openid as af_sub1.
            linkGenerator.addParameter("deep_link_sub10", appsFlyerUID);
            String UqmGuestId = IT.getGuestId(IT.createSequenceId());
            linkGenerator.addParameter("deep_link_sub9", UqmGuestId);

            copy.put("deep_link_sub10", appsFlyerUID);
            copy.put("deep_link_sub9", UqmGuestId);

            // No user is logged in when there is no auth result.
            INTLAuthResult authResult = INTLAuth.getAuthResult();
            String uqmOpenId = authResult == null ? null : authResult.openid_;
            uqmOpenId = uqmOpenId == null ? "":uqmOpenId;
            linkGenerator.addParameter("af_sub1", uqmOpenId);
            linkGenerator.addParameter("af_sub2", UqmGuestId);
            linkGenerator.addParameter("af_sub3", appsFlyerUID);

            copy.put("af_sub1", uqmOpenId);
            copy.put("af_sub2", UqmGuestId);
            copy.put("af_sub3", appsFlyerUID);
        } catch (JSONException e) {
            INTLLog.i("generateInviteUrl JSONException : " + e);
        }

        // These run after the try, so they still apply when parsing fails.
        linkGenerator.setCampaign(campaign);
        linkGenerator.setChannel(channel);
        INTLLog.i("Link params:" + linkGenerator.getUserParams().toString());

        linkGenerator.generateLink(applicationContext, new LinkGenerator.ResponseListener() {
            @Override
            public void onResponse(String s) {
                INTLLog.i("Share invite link: " + s);
                // On success the ret code is 0, or 3 when AppsFlyer returns an empty link, and
                // ret_msg_ carries the link text.
                INTLExtendResult result = new INTLExtendResult(1301, 0, "AppsFlyer",
                        "generateInviteLinkUrl");
                if (TextUtils.isEmpty(s)) {
                    INTLLog.i("[INTLExtendAppsFlyer] appsFlyer Invite link url is nil");
                    result.ret_code_ = 3;
                }
                result.ret_msg_ = s;
                IT.onPluginRetCallback(1301, result, sequenceId);
                // The analytics result follows the ret code, so an empty link is reported as a
                // failure.
                reportOneLinkGeneratingResponse(result.ret_code_ == 0, s,
                        copy);
            }

            @Override
            public void onResponseError(String s) {
                INTLLog.i("onResponseError called : " + s);
                // Errors use ret code 9999, with the error text as the message.
                INTLExtendResult result = new INTLExtendResult(1301, 9999, "AppsFlyer",
                        "generateInviteLinkUrl");
                result.ret_msg_ = s;
                IT.onPluginRetCallback(1301, result, sequenceId);
                reportOneLinkGeneratingResponse(false, s, copy);
            }
        });
    }

    private void reportOneLinkGeneratingResponse(boolean isSuccess, String s, JSONObject copy) {
        // Turns the copied parameters into a string map and adds a result flag. For example, a
        // copy of {Channel: "sms"} on success yields Channel, af_one_link_generated with the link,
        // and Deeplink_result "11". On failure it yields only Channel and Deeplink_result "12".
        if(copy == null) {
            return;
        }

        HashMap<String, String> eventParams = new HashMap<>(copy.length());
        String key;
        Iterator<String> iterator = copy.keys();
        while (iterator.hasNext()) {
            key = iterator.next();
            eventParams.put(key, copy.optString(key));
        }

        if (isSuccess) {
            eventParams.put("af_one_link_generated", s);
            eventParams.put("Deeplink_result", "11");
        } else {
            eventParams.put("Deeplink_result", "12");
        }
        INTLSDK.Analytics.reportAFDeepLinkEvent("UADeeplink", eventParams, "");
    }

    /**
     * 生成分享的邀请链接，链接通过回调返回
     *
     * @return 空字符串
     */
    public String generateInviteLinkUrl(String paramsStr, String sequenceId)
    {
        INTLLog.i("[ " + sequenceId + "] AppsFlyerExtend generateInviteLinkUrl paramsJson : " + paramsStr);
        generateInviteUrl(paramsStr, sequenceId);

        return "";
    }

    public String getAppsFlyerUID(String paramsStr, String sequenceId)
    {
        INTLLog.i("[ " + sequenceId + "] AppsFlyerExtend getAppsFlyerUID");

        // Ret code 3 marks a missing activity or an empty UID. The UID is both returned and sent
        // as ret_msg_.
        String appsFlyerUID = "";
        Activity activity = INTLSDK.getActivity();
        if(activity == null){
            INTLLog.e("getAppsFlyerUID error, INTLSDK.getActivity() is null");
        } else {
            appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
            appsFlyerUID = appsFlyerUID == null ? "" : appsFlyerUID;
        }

        int code = 0;
        if (appsFlyerUID.isEmpty()) {
            code = 3;
        }
        INTLExtendResult result = new INTLExtendResult(1301, code,
                "AppsFlyer", "getAppsFlyerUID");
        result.ret_msg_ = appsFlyerUID;
        IT.onPluginRetCallback(1301, result, sequenceId);

        return appsFlyerUID;
    }

    public String logEvent(String paramsStr, String sequenceId)
    {
        // ret_msg_ echoes the input JSON, and the callback reports code 0 whether or not parsing
        // succeeds.
        INTLExtendResult result = new INTLExtendResult(1301, 0,
                "AppsFlyer", "logEvent");
        result.ret_msg_ = paramsStr;
        INTLLog.i("[ " + sequenceId + "] AppsFlyerExtend logEvent paramsJson : " + paramsStr);

        // Each value is stored in its string form. A parse failure leaves the map empty, and the
        // event is still logged.
        Map<String, Object> eventValues = new HashMap<String, Object>();
        try{
            JSONObject paramsObject = new JSONObject(paramsStr);
            Iterator<String> iterator = paramsObject.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                eventValues.put(key, paramsObject.optString(key));
            }
        } catch (JSONException e) {
            INTLLog.i("appsFlyerLogEvent JSONException : " + e);
        }

        // 上报 af_purchase 事件
        String eventName = "af_purchase";
        // The event name is fixed, so params supply only values and cannot choose the event.
        Context context = INTLSDK.getActivity().getApplicationContext();
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues);

        IT.onPluginRetCallback(1301, result, sequenceId);
        return null;
    }

    public String logInvite(String paramsStr, String sequenceId)
    {
        INTLExtendResult result = new INTLExtendResult(1301, 0,
                "AppsFlyer", "logInvite");
        result.ret_msg_ = paramsStr;
        INTLLog.i("[ " + sequenceId + "] AppsFlyerExtend logInvite paramsJson : " + paramsStr);

        // Missing keys and a parse failure both leave "" for channel and referrerId, and the
        // invite is logged anyway.
        String referrerId = "";
        String channel = "";
        try{
            JSONObject paramsObject = new JSONObject(paramsStr);
            channel = paramsObject.optString("channel");
            referrerId = paramsObject.optString("referrerId");
        } catch (JSONException e) {
            INTLLog.i("generateInviteUrl JSONException : " + e);
        }

        HashMap<String, String> eventValues = new HashMap<String, String>();
        eventValues.put("referrerId", referrerId);
        Context context = INTLSDK.getActivity().getApplicationContext();
        ShareInviteHelper.logInvite(context, channel, eventValues);

        IT.onPluginRetCallback(1301, result, sequenceId);
        return null;
    }
}
