/*
 * Lets callers change the app version CrashSight reports after startup. It passes the version to
 * CrashReport.setAppVersion using the current activity's application context, and always returns
 * null.
 */
package com.fenvitix.extend;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.uqm.crashsight.crashreport.CrashReport;

public class CrashSightExtend {
    public CrashSightExtend(String country_code) {
        INTLLog.i("[ " + country_code + "] CrashSightExtend Constructor");
    }
    
    // 更新 CrashSight 的应用版本号
    public String setCrashSightAppVersion(String version, String sequenceId) {
        // When the application context is null, it logs "need init" and sets nothing.
        if (INTLSDK.getActivityCur().getApplicationContext() != null) {
            INTLLog.d("set bugly app version success, new version: " + version);
            CrashReport.setAppVersion(INTLSDK.getActivityCur().getApplicationContext(), version);
        } else {
            INTLLog.e("need init");
        }
        return null;
    }

}
