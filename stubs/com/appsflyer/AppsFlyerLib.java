// Stand-in for the AppsFlyer SDK (an analytics service): only the members this project calls.
// It keeps and logs (tag "AppsFlyer") what it is given; its UID is made once and kept.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
  private static final AppsFlyerLib instance = new AppsFlyerLib();
  public final List<String> received = new ArrayList<>();
  private final String uid = UUID.randomUUID().toString();

  public static AppsFlyerLib getInstance() { return instance; }

  public void record(String line) {
    Log.i("AppsFlyer", line);
    synchronized (received) { received.add(line); }
  }

  /**
   * The listener and context are ignored and no callback ever comes; the real SDK reports
   * conversion and attribution data through the listener.
   */
  public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
    record("init key=" + key);
    return this;
  }

  public void setDebugLog(boolean debug) { record("setDebugLog " + debug); }
  public void setCustomerUserId(String id) { record("setCustomerUserId " + id); }
  public void anonymizeUser(boolean anonymize) { record("anonymizeUser " + anonymize); }
  public void setAndroidIdData(String androidId) { record("setAndroidIdData " + androidId); }
  public void setCollectAndroidID(boolean collect) { record("setCollectAndroidID " + collect); }
  public void updateServerUninstallToken(Context context, String token) { record("updateServerUninstallToken " + token); }
  public void setCollectIMEI(boolean collect) { record("setCollectIMEI " + collect); }
  /**
   * A fixed text, where the real SDK returns its version number.
   */
  public String getSdkVersion() { return "stand-in"; }
  public void logEvent(Context context, String eventName, Map<String, Object> values) {
    record("logEvent " + eventName + " " + new java.util.TreeMap<>(values));
  }
  public void stop(boolean stop, Context context) { record("stop " + stop); }
  public String getAppsFlyerUID(Context context) { return uid; }
}
