/*
 * Connects the CrashSight crash reporter to the SDK's crash interface. initCrash reads the app id,
 * version, report URL and callback flag from INTLConfig, builds a UserStrategy, initializes
 * CrashReport, then sets the user id and server URL. The other methods forward logs, handled
 * exceptions, the user id and key-value user data to CrashReport, so they rely on initCrash having
 * run first. The report URL is applied again before each crash callback and each posted exception,
 * not only at init.
 */
package com.fenvitix.crash;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.core.crash.CrashInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.uqm.crashsight.crashreport.CrashReport;
import com.uqm.crashsight.crashreport.CrashSightLog;

import java.util.HashMap;
import java.util.Map;

public class CrashSightCrash implements CrashInterface {
    /**
     * Levels accepted by logCrashInfo. A level of 0, or any value outside 1 to 5, falls to the
     * default branch and is not forwarded.
     */
    private static final int LogLevelSilent = 0;
    private static final int LogLevelError = 1;
    private static final int LogLevelWarn = 2;
    private static final int LogLevelInfo = 3;
    private static final int LogLevelDebug = 4;
    private static final int LogLevelVerbose = 5;

    private static final String CRASHSIGHT_APP_ID = "CRASHSIGHT_APP_ID_ANDROID";
    private static final String CRASHSIGHT_APP_VERSION = "CRASHSIGHT_APP_VERSION";
    private static final String CRASHSIGHT_REPORT_URL = "CRASHSIGHT_REPORT_URL_ANDROID";
    private static final String CRASHSIGHT_LOG_ENABLE = "CrashSight";
    private static final String CRASHSIGHT_CLOSE_ERROR_CALLBACK_ANDROID_ENABLE = "CRASHSIGHT_CLOSE_ERROR_CALLBACK_ANDROID_ENABLE";

    private static final String INTL_CRASHSIGHT_CHANNEL = "CrashSight";
    private static final String INTL_CRASHSIGHT_PLUGIN = "INTLCrashSight";

    /**
     * Report delay handed to the strategy in initCrash.
     */
    private static final long CRASHSIGHT_REPORT_DELAY = 5000;

    // get app-version name or version code, util.
    private String getAppVersionNameAndCode(Context context) {
        // Builds a fallback version from the package's versionName and versionCode. Name "2.3"
        // with code 45 gives "2.3.45", and code 0 leaves "2.3". An empty or unreadable name gives
        // "1.0" whatever the code, since a failed lookup also leaves the name "".
        String buglyAppVersion = "";
        int buglyResVersion = 0;

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            buglyResVersion = packageInfo.versionCode;
            buglyAppVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            INTLLog.i(" getAppVersionNameAndCode exception : " + e.getMessage());
        }

        if (EmptyUtils.isEmpty(buglyAppVersion)) {
            INTLLog.e(" CrashSightCrash versionName is null, plz check! ");
            buglyAppVersion = "1.0";
        } else {
            if (buglyResVersion != 0) {
                buglyAppVersion = buglyAppVersion + "." + buglyResVersion;
            }
        }

        return buglyAppVersion;
    }

    private String getOpenId()
    {
        // Falls back to "Unknown" when there is no auth result or its openid is empty, so callers
        // always get a non-null id.
        String openId = null;

        INTLAuthResult openInfo = INTLAuth.getAuthResult();
        if(openInfo != null && EmptyUtils.isNonEmpty(openInfo.openid_)) {
            openId = openInfo.openid_;
        }

        return openId != null ? openId : "Unknown";
    }

    // crash sight init
    @Override
    public void initCrash() {
        INTLLog.i("init invoked");

        String buglyAppId = INTLConfig.getConfig(CRASHSIGHT_APP_ID, "");
        // Without an app id, initialization stops here and CrashReport is never initialized. The
        // other methods still call CrashReport directly.
        if (EmptyUtils.isEmpty(buglyAppId)) {
            INTLLog.e("CrashSight init failed, need app id");
            return;
        }

        Context applicationContext = INTLSDK.getActivityCur().getApplicationContext();

        // 设置crashsight 策略
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(applicationContext);
        strategy.setAppReportDelay(CRASHSIGHT_REPORT_DELAY);
        // 是否关闭错误回调
        boolean closeErrorCallback = INTLConfig.getConfig(CRASHSIGHT_CLOSE_ERROR_CALLBACK_ANDROID_ENABLE, false);
        strategy.setCloseErrorCallback(closeErrorCallback);
        // 设备id 使用 SDK 的 UUID
        String xuanWuID = IT.getUUId();
        strategy.setDeviceID(xuanWuID);
        INTLLog.i("XuanWuID is:" + xuanWuID);
        // 加入自定义消息
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                // Runs when CrashSight starts handling a crash. It reapplies the server URL from
                // config, takes the parent's map, and adds the SDK analytics attachment under
                // "extmsg". The map it returns is the custom data for that crash.
                CrashReport.setServerUrl(INTLConfig.getConfig(CRASHSIGHT_REPORT_URL, ""));
                // Maps the numeric crash type to a name used only in the log line below. Type 2
                // gives "JAVA_NATIVE", and an unlisted type such as 7 keeps "unknown".
                String typeName = "unknown";
                switch (crashType) {
                    case 0:
                        typeName = "JAVA_CRASH";
                        break;
                    case 1:
                        typeName = "JAVA_CATCH";
                        break;
                    case 2:
                        typeName = "JAVA_NATIVE";
                        break;
                    case 3:
                        typeName = "JAVA_U3D";
                        break;
                    default:
                        break;
                }
                INTLLog.i("Crash happen type : " + crashType + ", typeName : " + typeName + ", errorType : " + errorType + ", errorMessage : " + errorMessage + ", errorStack: " + errorStack);
                Map<String, String> map = super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                // The parent callback may return null, so a fresh map keeps the put below from
                // failing.
                if (map == null) {
                    map = new HashMap<>();
                }
                // A null attachment message throws on length() and lands in the catch. In that
                // case, and when the message is empty, the map is returned without "extmsg".
                try {
                    String extraMessage = INTLAnalytics.attachmentMessageForException();
                    if (extraMessage.length() > 0) {
                        INTLLog.i("bugly extra message report ok, message : " + extraMessage);
                        map.put("extmsg", extraMessage);
                    } else {
                        INTLLog.i("bugly extra message is empty");
                    }
                } catch (Exception e) {
                    INTLLog.e("onCrashHandleStart extra message report error, message : " + e.getMessage());
                }
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                // Returning null attaches no extra binary data to the report.
                return null;
            }
        });

        // 设置App版本号, 如果有，用配置值，否则用应用的版本号补充
        String buglyAppVersion = INTLConfig.getConfig(CRASHSIGHT_APP_VERSION, "");
        if (EmptyUtils.isNonEmpty(buglyAppVersion)) {
            strategy.setAppVersion(buglyAppVersion);
            INTLLog.i("CrashSightStat setAppVersion buglyAppVersion : " + buglyAppVersion);
        } else {
            String defaultVersion = getAppVersionNameAndCode(applicationContext);
            strategy.setAppVersion(defaultVersion);
            INTLLog.i("CrashSightStat setAppVersion defaultVersion : " + defaultVersion);
        }

        // The channel comes from the SDK's configured channel id, with "" as its default.
        String buglyChannelID = INTLTools.getConfigChannelID("");
        strategy.setAppChannel(buglyChannelID);

        // CrashSight debug mode follows the SDK debug setting under the "CrashSight" key, which
        // defaults to false.
        boolean isDebug = IT.getDebugMode(CRASHSIGHT_LOG_ENABLE, false);
        INTLLog.i("CrashSight init Crash Report id: " + buglyAppId + "  isDebug : " + isDebug);

        // CrashSight SDK 初始化，参数分别为：上下文、应用 ID、是否为调试模式、策略
        CrashReport.initCrashReport(applicationContext, buglyAppId, isDebug, strategy);

        // The user id is set only after initCrashReport. Before login it is "Unknown" and stays so
        // until setCrashUserId is called again.
        String userID = getOpenId();
        INTLLog.i("CrashSight setUserId with: " + userID);
        setCrashUserId(userID);

        // 设置上报地址
        String serverUrl = INTLConfig.getConfig(CRASHSIGHT_REPORT_URL, "");
        CrashReport.setServerUrl(serverUrl);
        INTLLog.i("setServerUrl with CRASHSIGHT_REPORT_URL_ANDROID : " + serverUrl);

        // Registers this plugin with the SDK's plugin reporting, together with the CrashSight
        // library version read from CrashReport.
        IT.reportPlugin(INTL_CRASHSIGHT_PLUGIN, "", INTL_CRASHSIGHT_CHANNEL, CrashReport.getCrashSightVersion(applicationContext), null);
    }

    @Override
    public void logCrashInfo(int level, String logerTag, String logInfo) {
        INTLLog.i("logInfo invoked, level : " + level + ", tag : " + logerTag + ", log : " + logInfo);
        // Each level picks the matching CrashSightLog method, from e for 1 to v for 5.
        switch (level) {
            case LogLevelError:
                CrashSightLog.e(logerTag, logInfo);
                break;
            case LogLevelWarn:
                CrashSightLog.w(logerTag, logInfo);
                break;
            case LogLevelInfo:
                CrashSightLog.i(logerTag, logInfo);
                break;
            case LogLevelDebug:
                CrashSightLog.d(logerTag, logInfo);
                break;
            case LogLevelVerbose:
                CrashSightLog.v(logerTag, logInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void reportException(int category, String message, String reason, String callStack, HashMap<String, String> exData) {
        INTLLog.i("CrashSight Crash " + "reportException type : " + category + " , exceptionName : " + message + " , exceptionMsg : " + reason + " , exceptionStack : " + callStack + " , extInfo : " + exData);
        // The server URL is read and set again before each post, so a config change applies to
        // this exception.
        String serverUrl = INTLConfig.getConfig(CRASHSIGHT_REPORT_URL, "");
        CrashReport.setServerUrl(serverUrl);
        CrashReport.postException(category, message, reason, callStack, exData);
    }

    @Override
    public void setCrashUserId(String userID) {
        // CrashReport receives "" instead of null, for example when a caller clears the id.
        if (userID == null) {
            userID = "";
        }
        CrashReport.setUserId(userID);
        INTLLog.i("set user id as " + userID);
    }

    @Override
    public void setCrashUserValue(String key, String value){
        INTLLog.i("setUserValue invoked, key : " + key + ", value : " + value);
        Activity curAct = INTLSDK.getActivity();
        CrashReport.putUserData(curAct.getApplicationContext(), key, value);
    }
}
