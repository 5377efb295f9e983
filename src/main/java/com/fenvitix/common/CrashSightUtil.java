/*
 * Reads the CrashSight version through the current activity's application context, logs it with
 * the caller's tag, and returns it.
 */
package com.fenvitix.common;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.uqm.crashsight.crashreport.CrashReport;

public class CrashSightUtil {

    public static String getSDKVersion(String tag) {
        String sdkVersion = CrashReport.getCrashSightVersion(INTLSDK.getActivity().getApplicationContext());
        INTLLog.e("[ " + tag + " ] sdkVersion : " + sdkVersion);
        return sdkVersion;
    }

}
