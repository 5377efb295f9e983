// Stand-in for the Bugly crash-report SDK's log: only the members this project calls.
package com.tencent.bugly.crashreport;

public class BuglyLog {
  public static void e(String tag, String msg) { CrashReport.record("log E " + tag + ": " + msg); }
  public static void w(String tag, String msg) { CrashReport.record("log W " + tag + ": " + msg); }
  public static void i(String tag, String msg) { CrashReport.record("log I " + tag + ": " + msg); }
  public static void d(String tag, String msg) { CrashReport.record("log D " + tag + ": " + msg); }
  public static void v(String tag, String msg) { CrashReport.record("log V " + tag + ": " + msg); }
}
