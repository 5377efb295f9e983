/*
 * Records every lifecycle callback as one line, in arrival order, in a static list shared by all
 * instances, so tests can see which calls arrived; SdkProcess.reset empties it.
 */
package com.fenvitix;

import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.core.interfaces.ILifeCycle;

import java.util.ArrayList;
import java.util.List;

/** An observer that the tests name in LIFECYCLE; it keeps the events it receives. */
public class ProbeLifeCycleObserver implements ILifeCycle {
  public static final List<String> events = new ArrayList<>();

  /**
   * Null extras are recorded as "onCreate null".
   */
  @Override public void onCreate(Bundle extras) { events.add("onCreate " + (extras == null ? null : extras.getString("k"))); }
  @Override public void onNewIntent(Intent intent) { events.add("onNewIntent " + intent.getDataString()); }
  @Override public void onStart() { events.add("onStart"); }
  @Override public void onResume() { events.add("onResume"); }
  @Override public void onPause() { events.add("onPause"); }
  @Override public void onStop() { events.add("onStop"); }
  @Override public void onDestroy() { events.add("onDestroy"); }
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { events.add("onActivityResult " + requestCode + " " + resultCode); }
  /**
   * Only the first permission is recorded; an empty array would throw.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { events.add("onRequestPermissionsResult " + requestCode + " " + permissions[0]); }
}
