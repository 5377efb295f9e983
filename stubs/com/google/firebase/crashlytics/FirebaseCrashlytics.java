// Stand-in for Firebase Crashlytics (a crash service): only the members this project calls. It
// keeps and logs (tag "Crashlytics") what it is given.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
  public static final List<String> received = new ArrayList<>();
  private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

  public static FirebaseCrashlytics getInstance() { return instance; }

  private static void record(String line) {
    Log.i("Crashlytics", line);
    received.add(line);
  }

  public void log(String message) { record("log " + message); }
  public void setUserId(String id) { record("setUserId " + id); }
  public void setCustomKey(String key, String value) { record("setCustomKey " + key + "=" + value); }
  public void recordException(Throwable exception) { record("recordException " + exception); }
}
