// Stand-in for the CrashSight crash-report SDK (a crash service): only the members this project calls.
// It keeps and logs (tag "CrashSight") what it is given. A posted exception goes through the crash
// callback that the strategy set, as the real service collects extra data, and is kept with it.
package com.uqm.crashsight.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashReport {
  public static final List<String> received = new ArrayList<>();
  private static UserStrategy strategy;

  static void record(String line) {
    Log.i("CrashSight", line);
    received.add(line);
  }

  public static class UserStrategy {
    String deviceId;
    String appVersion;
    String appChannel;
    CrashHandleCallback callback;

    public UserStrategy(Context context) {}
    public void setAppReportDelay(long delayMs) {}
    public void setCloseErrorCallback(boolean close) {}
    public void setDeviceID(String deviceId) { this.deviceId = deviceId; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public void setAppChannel(String appChannel) { this.appChannel = appChannel; }
    public void setCrashHandleCallback(CrashHandleCallback callback) { this.callback = callback; }
  }

  public static class CrashHandleCallback {
    public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
      return new HashMap<>();
    }

    public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
      return null;
    }
  }

  /**
   * This only records the call and installs no crash handler. CrashSight starts catching the app's
   * crashes at this call.
   */
  public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy userStrategy) {
    strategy = userStrategy;
    record("initCrashReport " + appId + " device=" + userStrategy.deviceId + " version=" + userStrategy.appVersion
        + " channel=" + userStrategy.appChannel);
  }

  public static void setUserId(String userId) { record("setUserId " + userId); }
  public static void setServerUrl(String url) { record("setServerUrl " + url); }
  public static void putUserData(Context context, String key, String value) { record("putUserData " + key + "=" + value); }
  /**
   * A fixed string, not the SDK version that CrashSight returns.
   */
  public static String getCrashSightVersion(Context context) { return "stand-in"; }
  public static void setAppVersion(Context context, String version) { record("setAppVersion " + version); }

  public static void postException(int category, String name, String reason, String stack, Map<String, String> extra) {
    Map<String, String> data = strategy == null || strategy.callback == null ? null
        : strategy.callback.onCrashHandleStart(category, name, reason, stack);
    record("postException " + category + " " + name + ": " + reason + " " + extra + " data=" + data);
  }
}
