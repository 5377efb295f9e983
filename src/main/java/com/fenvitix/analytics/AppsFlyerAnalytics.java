/*
 * Wires the SDK's analytics and push-token interfaces to the AppsFlyer library. init reads the
 * key, debug, anonymize, Android ID and Firebase sender ID settings, configures the AppsFlyer
 * singleton, marks the class initialized and registers this object for push-token updates. Login
 * and logout then set or clear the AppsFlyer customer user ID, and a login can also send a
 * registration or login event. reportEvent and reportRevenue turn String maps into Object maps
 * before logging them. init, reportEvent, reportRevenue and setCollectionStop read
 * INTLSDK.getActivity() without a null check, so an activity must exist when they run; only
 * onNewToken checks for one.
 */
package com.fenvitix.analytics;

import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.core.device_info.DeviceInfo;
import com.fenvitix.core.device_info.DeviceInfoHolder;
import com.fenvitix.core.interfaces.INewToken;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.HashMap;
import java.util.Map;

/**
 *  此类封装调用3RD库的方法，自己的逻辑写在SDK中。
 */

public class AppsFlyerAnalytics  implements AnalyticsInterface, INewToken {


    /**
     * Becomes true near the end of init, once the library is configured. It is public and static
     * so other code can read it, and nothing in this class sets it back to false.
     */
    public static boolean isInitialized = false;
    private static final String INTL_APPSFLYER_Plugin="INTLAppsFlyer";
    private static final String INTL_APPSFLYER_DEBUG="AppsFlyer";
    private static final String INTL_APPSFLYER_CHANNEL="AppsFlyer";
    /**
     * Each of these keys is looked up in INTLConfig during init.
     */
    private static final String INTL_APPSFLYER_KEY="APPSFLYER_APP_KEY_ANDROID";
    private static final String INTL_FIREBASE_SENDER_ID="FIREBASE_SENDER_ID";
    private static final String INTL_APPSFLYER_APP_ANDROID_ID_ENABLE="APPSFLYER_APP_ANDROID_ID_ENABLE";
    private static final String INTL_APPSFLYER_ANONYMIZE_USER="APPSFLYER_ANONYMIZE_USER_ENABLE";


    /**
     * Returns "" instead of null when there is no auth result or its openid_ is empty, so init
     * always passes a non-null customer ID; with no one logged in, the ID is "".
     */
    private String getOpenId() {
        INTLAuthResult authResult = INTLAuth.getAuthResult();
        String openId = null;
        if (authResult != null && EmptyUtils.isNonEmpty(authResult.openid_)) {
            openId = authResult.openid_;
        }
        return openId == null ? "" : openId;
    }

    @Override
    public void init() {
        INTLLog.i("AppsFlyerStat init...");

        // The debug flag is looked up under the "AppsFlyer" tag and is false unless set. A missing
        // app key falls back to "".
        boolean isDebug = IT.getDebugMode(INTL_APPSFLYER_DEBUG, false);
        String key = INTLConfig.getConfig(INTL_APPSFLYER_KEY, "");

        // Every callback only logs each attribute under the "LOG_TAG" tag, so conversion data is
        // neither kept nor passed on.
        AppsFlyerConversionListener conversionDataListener =
                new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };
        AppsFlyerLib.getInstance().init(key, conversionDataListener, INTLSDK.getActivity().getApplication());
        AppsFlyerLib.getInstance().setDebugLog(isDebug);
        // This customer ID is the current openid or "", and onLoginNotify and onLogoutNotify
        // replace it later.
        AppsFlyerLib.getInstance().setCustomerUserId(getOpenId());
        boolean isAnonymizeUser = INTLConfig.getConfig(INTL_APPSFLYER_ANONYMIZE_USER, false);
        AppsFlyerLib.getInstance().anonymizeUser(isAnonymizeUser);
        INTLSDK.getActivity().getApplicationContext();
        // The Android ID goes to AppsFlyer only when collection is enabled, the device info status
        // is 0 or 1 and the value is non-empty. When collection is disabled, the library's own
        // Android ID collection is turned off. When it is enabled but the status or value check
        // fails, neither call is made.
        if (DeviceInfoHolder.GetInstance().isDeviceInfoCollectEnable("android_id")) {
            DeviceInfo<String> deviceInfo = DeviceInfoHolder.GetInstance().getStringDeviceInfo("android_id");
            if((deviceInfo.status == 0 || deviceInfo.status == 1) && EmptyUtils.isNonEmpty(deviceInfo.value)) {
                AppsFlyerLib.getInstance().setAndroidIdData(deviceInfo.value);
                INTLLog.i("AppsFlyerStat androidId is : " + deviceInfo.value);
            }
        }  else {
            INTLLog.i("don't collect android id by default");
            AppsFlyerLib.getInstance().setCollectAndroidID(false);
        }
        // The configured sender ID is passed as the first uninstall token, and onNewToken replaces
        // it with each push token that arrives later.
        String fcmSenderId = INTLConfig.getConfig(INTL_FIREBASE_SENDER_ID, "");
        if (EmptyUtils.isNonEmpty(fcmSenderId)) {
            INTLLog.i("firebase sender id is " + fcmSenderId);
            AppsFlyerLib.getInstance().updateServerUninstallToken(INTLSDK.getActivity(), fcmSenderId);
        } else {
            INTLLog.i("firebase sender id is empty");
        }
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        isInitialized = true;
        // The listener is registered only after init has finished configuring the library, so
        // onNewToken is reached only after init.
        PushTokenManager.getInstance().addTokenListener(this);
        String sdkVersion = AppsFlyerLib.getInstance().getSdkVersion();
        INTLLog.i("appsflyer version is : " + sdkVersion);
        // Reports the plugin name, a fixed version string, the channel and the version returned by
        // the library.
        IT.reportPlugin(INTL_APPSFLYER_Plugin, "1.11.00.490", "AppsFlyer", sdkVersion, null);
    }


    @Override
    public void onLoginNotify(INTLAuthResult authResult) {
        // openid_ is passed through as it is, so it can be empty here, unlike the "" fallback in
        // getOpenId.
        String openId = authResult.openid_;
        INTLLog.i("onLoginNotify, authResult : " + authResult);
        AppsFlyerLib.getInstance().setCustomerUserId(openId);

        // An auth event is sent only when the INTL flag is on. A first_login_ of exactly 1 maps to
        // COMPLETE_REGISTRATION and any other value maps to LOGIN. The Firebase instance ID is
        // attached only when it is non-empty, and the event goes through reportEvent with an empty
        // plugin tag.
        if (INTLConfig.getBool("ANALYTICS_AUTH_REPORT_ENABLE", false, "INTL")) {
            String authEvent;
            if (authResult.first_login_ == 1) {
                authEvent = AFInAppEventType.COMPLETE_REGISTRATION;
            } else {
                authEvent = AFInAppEventType.LOGIN;
            }
            INTLLog.i("first_login_ : " + authResult.first_login_ + ", authEvent : " + authEvent);
            HashMap<String, String> eventValues = new HashMap<>();
            String instanceId = INTLAnalytics.getInstanceID("Firebase");
            if (!EmptyUtils.isEmpty(instanceId)) {
                eventValues.put("Firebase_instance_id", instanceId);
            }
            reportEvent("", authEvent, eventValues, null);
        } else {
            INTLLog.i("ANALYTICS_AUTH_REPORT_ENABLE is false");
        }

    }

    @Override
    public void onLogoutNotify() {
        INTLLog.i("onLogoutNotify");
        // Passing null clears the customer user ID for the session after logout.
        AppsFlyerLib.getInstance().setCustomerUserId(null);
    }


    @Override
    public void onNewToken(String newToken) {

        // updateServerUninstallToken needs the activity, so a token that arrives without one is
        // logged and dropped rather than queued.
        if( INTLSDK.getActivity() == null ){
            INTLLog.w("INTLSDK.getActivity() is null");
            return;
        }
        INTLLog.i("token:" + newToken);
        AppsFlyerLib.getInstance().updateServerUninstallToken(INTLSDK.getActivity(), newToken);

    }


    @Override
    public void reportEvent(String plugin, String eventName,HashMap<String, String> params, String extraJson) {
        INTLLog.i("[" + plugin + "] reportEvent eventName : " + eventName
                + ", params : " + (params != null ? params.toString(): "NULL")+" extraJson : " + extraJson);
        // logEvent takes Map<String, Object>, so each String entry is copied over. Null params
        // give an empty map, and extraJson is only logged.
        Map<String, Object> valueMap = new HashMap<>();
        if(params != null ) {
            for (Map.Entry<String, String> entry : params.entrySet())
                valueMap.put(entry.getKey(), entry.getValue());
        }
        AppsFlyerLib.getInstance().logEvent(INTLSDK.getActivity().getApplicationContext(),eventName, valueMap);
    }

    @Override
    public void reportRevenue(String plugin, String eventName,String currency,String revenue, HashMap<String, String> params,  String extraJson) {
        INTLLog.i("[" + plugin + "] reportRevenue eventName : " + eventName
                + ", params : " + (params != null ? params.toString(): "NULL")+" extraJson : " + extraJson);
        Map<String, Object> valueMap = new HashMap<>();
        if(params != null ) {
            for (Map.Entry<String, String> entry : params.entrySet())
                valueMap.put(entry.getKey(), entry.getValue());
        }
        // Revenue and currency are put after the params, so they overwrite any params entries with
        // the same keys. Revenue stays the caller's string, for example "4.99", and is not
        // converted.
        valueMap.put(AFInAppEventParameterName.REVENUE, revenue);
        valueMap.put(AFInAppEventParameterName.CURRENCY, currency);
        AppsFlyerLib.getInstance().logEvent(INTLSDK.getActivity(), eventName, valueMap);
    }

    /**
     * Passes the stop flag straight to AppsFlyerLib.stop: true halts the library's tracking and
     * false resumes it.
     */
    public void setCollectionStop(boolean stop) {
        INTLLog.i("setCollectionStop:" + stop);
        AppsFlyerLib.getInstance().stop(stop, INTLSDK.getActivity().getApplicationContext());
    }

}
