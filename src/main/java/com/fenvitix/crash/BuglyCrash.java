/*
 * Connects the crash interface to the Bugly crash report library. initCrash reads the app id, app
 * version, report URL and error-callback switch from INTLConfig, builds a UserStrategy, starts
 * Bugly, then sets the user id from the current login. When a crash is handled, the strategy's
 * callback adds the analytics attachment message under the key extmsg to the data Bugly sends. The
 * other methods forward the user id, key-value data, leveled log lines and handled exceptions
 * directly to Bugly, and initCrash itself calls setCrashUserId.
 */
package com.fenvitix.crash;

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
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

public class BuglyCrash implements CrashInterface {

    private static final String INTL_BUGLY_PLUGIN = "INTLBugly";
    private static final String INTL_BUGLY_CHANNEL = "Bugly";

    private static final String BUGLY_APP_ID = "BUGLY_APP_ID_ANDROID";
    private static final String BUGLY_APP_VERSION = "BUGLY_APP_VERSION";

    /**
     * Key handed to IT.getDebugMode in initCrash; the flag it returns becomes Bugly's isDebug
     * argument.
     */
    private static final String BUGLY_LOG_ENABLE = "Bugly"; // 日志使能开关
    private static final String BUGLY_REPORT_URL = "BUGLY_REPORT_URL_ANDROID"; // 上报url
    private static final String BUGLY_CLOSE_ERROR_CALLBACK_ANDROID_ENABLE = "BUGLY_CLOSE_ERROR_CALLBACK_ANDROID_ENABLE"; // 业务特化配置，是否关闭未捕获的异常上报（JAVA_CRASH）

    /**
     * Level codes for logCrashInfo: 1 to 5 each pick one BuglyLog method, while 0 and any value
     * outside 0..5 reach no Bugly call.
     */
    private static final int LogLevelSilent = 0;
    private static final int LogLevelError = 1;
    private static final int LogLevelWarn = 2;
    private static final int LogLevelInfo = 3;
    private static final int LogLevelDebug = 4;
    private static final int LogLevelVerbose = 5;

    /**
     * Handed to UserStrategy.setAppReportDelay; 5 * 1000 gives 5000 milliseconds.
     */
    private static final long BUGLY_REPORT_DELAY = 5 * 1000; // 单位：毫秒

    //拼版本号
    private String getAppVersionNameAndCode(Context context) {
        // Joins versionName and versionCode with a dot, so name 2.3 and code 41 give 2.3.41. A
        // zero code leaves the name unchanged, and an unknown package or an empty name falls back
        // to 1.0 with no code added.
        String versionName;
        int code = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            code = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            INTLLog.i(" getAppVersionNameAndCode exception : " + e.getMessage());
            versionName = "";
        }
        if (EmptyUtils.isEmpty(versionName)) {
            INTLLog.e(" BuglyCrash versionName is null, plz check! ");
            versionName = "1.0";
        } else {
            if (code != 0) {
                versionName += "." + code;
            }
        }
        return versionName;
    }

    private String getOpenId() {
        // Uses the openid of the current auth result, or the literal Unknown when there is no
        // result or its openid is empty, so the returned id is never null.
        String openId = null;
        INTLAuthResult result = INTLAuth.getAuthResult();
        if (result != null && EmptyUtils.isNonEmpty(result.openid_)) {
            openId = result.openid_;
        }
        if (openId == null) {
            openId = "Unknown";
        }
        return openId;
    }


    /**
     * 初始化
     */
    @Override
    public void initCrash() {
        INTLLog.i("init invoked");

        //get app_id
        String app_id = INTLConfig.getConfig(BUGLY_APP_ID, "");

        // Without an app id the method returns before any strategy is built, so Bugly is not
        // started and no user id, server URL or plugin report is set.
        if (EmptyUtils.isEmpty(app_id)) {
            INTLLog.e("Bugly init failed, need app id");
            return;
        }

        // Needs INTLSDK.getActivityCur to return an activity; its application context is what
        // Bugly and the version lookup receive.
        final Context context = INTLSDK.getActivityCur().getApplicationContext();

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppReportDelay(BUGLY_REPORT_DELAY);
        // When the key is absent this defaults to false, which leaves uncaught Java crash
        // reporting on.
        strategy.setCloseErrorCallback(INTLConfig.getConfig(BUGLY_CLOSE_ERROR_CALLBACK_ANDROID_ENABLE, false)); // 设置是否关闭未捕获的异常上报（JAVA_CRASH）

        // 使用玄武deviceId作为Bugly的deviceId
        String deviceId = IT.getUUId();
        // Bugly's device id is taken from IT.getUUId instead of being generated by the library.
        strategy.setDeviceID(deviceId);
        INTLLog.i("XuanWuID is:" + deviceId);

        // 设置回调接口

        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {

                // Bugly calls this while handling a crash. The numeric type is turned into a name
                // only for the log line, and codes other than 0 to 3 stay unknown. The name is not
                // put into the returned map.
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

                INTLLog.i("Crash happen type : " + crashType + ", typeName : " + typeName + ", errorType : " + errorType
                        + ", errorMessage : " + errorMessage + ", errorStack: " + errorStack);

                // Builds on whatever the base callback returns and creates a map when that is
                // null, so the extmsg entry always has a map to go into.
                Map<String, String> dataMap = super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                if (dataMap == null) {
                    dataMap = new HashMap<>();
                }

                // Any exception while fetching or checking the attachment message is logged and
                // swallowed, so the base crash data is still returned.
                try {
                    String message = INTLAnalytics.attachmentMessageForException();
                    if (message.length() > 0) {
                        INTLLog.i("bugly extra message report ok, message : " + message);
                        dataMap.put("extmsg", message);
                    } else {
                        INTLLog.i("bugly extra message is empty");
                    }
                } catch (Exception e) {
                    INTLLog.e("onCrashHandleStart extra message report error, message : " + e.getMessage());
                }
                return dataMap;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                // No binary extra data is attached to crash reports.
                return null;
            }
        });

        // 配置 App version
        String app_version = INTLConfig.getConfig(BUGLY_APP_VERSION, "");
        // A configured BUGLY_APP_VERSION takes priority; otherwise the version is built from the
        // package's versionName and versionCode.
        if (EmptyUtils.isNonEmpty(app_version)) {
            strategy.setAppVersion(app_version);
            INTLLog.i("BuglyStat setAppVersion buglyAppVersion : " + app_version);
        } else {
            String defaultVersion = getAppVersionNameAndCode(context);
            strategy.setAppVersion(defaultVersion);
            INTLLog.i("BuglyStat setAppVersion defaultVersion : " + defaultVersion);
        }

        // 设置渠道
        strategy.setAppChannel(INTLTools.getConfigChannelID(""));

        // 是否开启 DEBUG
        boolean isDebug = IT.getDebugMode(BUGLY_LOG_ENABLE, false);
        INTLLog.i("Bugly init Crash Report id: " + app_id + "  isDebug : " + isDebug);

        // 初始化Bugly
        CrashReport.initCrashReport(context, app_id, isDebug, strategy);

        // The user id is set after initCrashReport; with no login it is the literal Unknown from
        // getOpenId.
        String openId = getOpenId();
        INTLLog.i("Bugly setUserId with: " + openId);
        setCrashUserId(openId);


        // 设置服务器地址
        String bugly_report_url = INTLConfig.getConfig(BUGLY_REPORT_URL, "");
        // When the key is absent, an empty string is passed to setServerUrl.
        CrashReport.setServerUrl(bugly_report_url);
        INTLLog.i("setServerUrl with BUGLY_REPORT_URL_ANDROID : " + bugly_report_url);

        // 上报插件信息
        IT.reportPlugin(INTL_BUGLY_PLUGIN, "1.11.00.490", "Bugly",
                CrashReport.getBuglyVersion(context), null);
    }

    /**
     * 设置用户id
     */
    @Override
    public void setCrashUserId(String userId) {
        // A null id is replaced with an empty string before it reaches Bugly.
        if (userId == null) {
            userId = "";
        }
        CrashReport.setUserId(userId);
        INTLLog.i("set user id as " + userId);
    }

    /**
     * 设置自定义信息
     */
    @Override
    public void setCrashUserValue(String k, String v) {
        INTLLog.i("setUserValue invoked, key : " + k + ", value : " + v);
        // Needs INTLSDK.getActivity to return an activity, since that activity's application
        // context is passed to putUserData.
        CrashReport.putUserData(INTLSDK.getActivity().getApplicationContext(), k, v);
    }


    /**
     * 记录日志信息
     *
     * @param level 错误级别
     * @param tag   日志标签
     * @param log   日志信息
     */
    @Override
    public void logCrashInfo(int level, String tag, String log) {
        // Every call is logged before the level is checked, including Silent and unknown levels
        // that never reach BuglyLog.
        INTLLog.i("logInfo invoked, level : " + level + ", tag : " + tag + ", log : " + log);

        switch (level) {
            case LogLevelSilent:
                break;
            case LogLevelError:
                BuglyLog.e(tag, log);
                break;
            case LogLevelWarn:
                BuglyLog.w(tag, log);
                break;
            case LogLevelInfo:
                BuglyLog.i(tag, log);
                break;
            case LogLevelDebug:
                BuglyLog.d(tag, log);
                break;
            case LogLevelVerbose:
                BuglyLog.v(tag, log);
                break;
            default:
                break;
        }
    }

    /**
     * 上报错误信息
     *
     * @param category     错误类型
     * @param errName      错误名称
     * @param errStr       错误描述
     * @param trace        调用栈
     * @param extraInfoMap 额外的错误信息
     */
    @Override
    public void reportException(int category, String errName, String errStr, String trace, HashMap<String, String> extraInfoMap) {
        INTLLog.i("Bugly Crash reportException type : " + category + " , exceptionName : " + errName + " , exceptionMsg : " + errStr + " , exceptionStack : " + trace + " , extInfo : " + extraInfoMap);

        // All arguments are passed to postException unchanged.
        CrashReport.postException(category, errName, errStr, trace, extraInfoMap);
    }

}
