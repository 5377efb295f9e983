// Stand-in for Facebook app events (an analytics service): only the members this project calls.
// It keeps and logs (tag "FacebookEvents") the events it is given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
  public static final List<String> received = new ArrayList<>();

  public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

  private static void record(String line) {
    Log.i("FacebookEvents", line);
    received.add(line);
  }

  public void logEvent(String eventName) { record("logEvent " + eventName); }

  public void logEvent(String eventName, Bundle params) { record("logEvent " + eventName + " " + params); }

  public void logPurchase(BigDecimal amount, Currency currency, Bundle params) {
    record("logPurchase " + amount + " " + currency + " " + params);
  }
}
