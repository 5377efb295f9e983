/*
 * Runs on the UI thread with one pack state and passes it to MainActivity.handleStateUpdate
 * together with the generation captured by its listener.
 */
package com.fennolor.paddownloader;

import com.google.android.play.core.assetpacks.AssetPackState;

class StateUpdateRunnable implements Runnable {
  final StateUpdateListener listener;
  final AssetPackState state;

  StateUpdateRunnable(StateUpdateListener listener, AssetPackState state) {
    this.listener = listener;
    this.state = state;
  }

  @Override
  public void run() {
    listener.activity.handleStateUpdate(state, listener.listenerVersion);
  }
}
