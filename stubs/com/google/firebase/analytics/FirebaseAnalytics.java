// Stand-in for Firebase analytics (an analytics service): only the members this project calls.
// It keeps and logs (tag "FirebaseAnalytics") the events it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
  public static final List<String> received = new ArrayList<>();
  private static final FirebaseAnalytics instance = new FirebaseAnalytics();

  public static FirebaseAnalytics getInstance(Context context) { return instance; }

  public void logEvent(String name, Bundle params) {
    String line = "logEvent " + name + " " + params;
    Log.i("FirebaseAnalytics", line);
    received.add(line);
  }
}
