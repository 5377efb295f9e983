/*
 * Twitter plugin setup: initialize only reports the plugin, with no channel or version, once an
 * activity exists.
 */
package com.fenvitix.common;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class TwitterUtil {

    public static final String TWITTER_Pugin="INTLTwitter";
    public static final String TWITTER_CHANNEL="INTLTwitter";

    public static void initialize(String methodName){
        if(INTLSDK.getActivity()!=null){
            IT.reportPlugin(TWITTER_Pugin, "1.16.01.001", null, null, methodName);
        }else{
            INTLLog.w("[ " + methodName + "] must execute INTLSDK.initialize() first !!!");
        }
    }

    /**
     * Reads the versionName of the host app's own package; it stays empty if the package lookup
     * fails. INTLSDK.getActivity() must be non-null, and the result is logged at error level
     * before it is returned.
     */
    public static String getSDKVersion(String tag) {
        String sdkVersion="";
        try {
            PackageManager packageManager = INTLSDK.getActivity().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(INTLSDK.getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
            sdkVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        INTLLog.e("[ " + tag + " ] sdkVersion : sdkVersion" + sdkVersion);
        return sdkVersion;
    }
}
