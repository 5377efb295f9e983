// Stand-in for Play Core's task API (the store's service): only the members this project calls.
package com.google.android.play.core.tasks;

public interface OnFailureListener {
  void onFailure(Exception e);
}
