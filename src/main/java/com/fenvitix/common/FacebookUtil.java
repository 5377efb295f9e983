/*
 * Holds the Facebook plug-in's name, channel name and channel id, and initialize passes them with
 * the Facebook SDK's version to IT.reportPlugin, but only once INTLSDK has an activity; otherwise
 * it logs an error naming the calling method.
 */
package com.fenvitix.common;

import com.facebook.FacebookSdk;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class FacebookUtil {
    public static final String INTL_FACEBOOK_PLUGIN = "INTLFacebook";
    public static final String INTL_FACEBOOK_CHANNEL = "Facebook";
    public static final int INTL_FACEBOOK_CHANNELID = 4;

    public static void initialize(String methodName) {
        // A null activity means INTLSDK.initialize() has not run, the case the error names.
        if (INTLSDK.getActivity() != null) {
            IT.reportPlugin(INTL_FACEBOOK_PLUGIN, "1.16.01.001", INTL_FACEBOOK_CHANNEL, getSDKVersion(methodName), methodName);
        } else {
            INTLLog.e("[ " + methodName + " ]must execute INTLSDK.initialize() first !!!");
        }
    }

    public static String getSDKVersion(String tag) {
        return FacebookSdk.getSdkVersion();
    }
}
