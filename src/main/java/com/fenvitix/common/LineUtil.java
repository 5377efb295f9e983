/*
 * Sets up the LINE plugin: initialize builds one shared LineApiClient from the activity and the
 * configured channel ID, then reports the plugin with a version string. The other members read
 * LINE settings from INTLConfig on each call.
 */
package com.fenvitix.common;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;

public class LineUtil {
    public static final String INTL_LINE_PLUGIN = "INTLLine";
    public static final String INTL_LINE_CHANNEL = "Line";
    public static final int INTL_LINE_CHANNELID = 14;
    public static final String LINE_CHANNEL_APPID = "LINE_CHANNEL_ID";
    public static final String LINE_CHECK_SDK_VERSION_ENABLE = "LINE_CHECK_SDK_VERSION_ENABLE";
    public static LineApiClient lineApiClient;

    public static String getLineChannelID() {
        return INTLConfig.getConfig(LINE_CHANNEL_APPID, "");
    }

    public static void initialize(String methodName) {

        if (INTLSDK.getActivity() != null) {
            // The client is built once, and only when the channel ID config is non-empty; an empty
            // ID leaves lineApiClient null, and a later call made after the config is set builds
            // it then.
            if (lineApiClient == null) {
                if (EmptyUtils.isEmpty(getLineChannelID())) {
                    INTLLog.i("[ " + methodName + " ] config " + LINE_CHANNEL_APPID + " is empty !");
                } else {
                    INTLLog.i("[ " + methodName + " ] " + LINE_CHANNEL_APPID + " is " + getLineChannelID());
                    lineApiClient = new LineApiClientBuilder(INTLSDK.getActivity(), getLineChannelID()).build();
                }
            }
            // The report runs on every call that has an activity, whether or not a client exists.
            IT.reportPlugin(INTL_LINE_PLUGIN, "1.16.01.001", INTL_LINE_CHANNEL, getLineSDKVersion(methodName), methodName);

        } else {
            INTLLog.e("[ " + methodName + " ]must execute INTLSDK.initialize() first !!!");
        }
    }

    public static boolean checkSDKVersionIsEnable() {
        // Version checking is on unless the config turns it off.
        return INTLConfig.getConfig(LINE_CHECK_SDK_VERSION_ENABLE, true);
    }


    public static String getSDKVersion(String tag) {
        String sdkVersion = getLineSDKVersion(tag);
        INTLLog.e("[ " + tag + " ] sdkVersion : " + sdkVersion);
        return sdkVersion;
    }

    /**
     * Returns the fixed string "5.6.2", which initialize reports and getSDKVersion logs.
     */
    public static String getLineSDKVersion(String methodName) {
        String sdkVersion = "";
        try {
            sdkVersion = "5.6.2";
        } catch (Exception exception) {
            INTLLog.e("[ " + methodName + " ] catch exception : " + exception.getMessage());
        }
        return sdkVersion;
    }

}
