/*
 * Receives per-pack state changes from the AssetPackManager and posts each one to the UI thread
 * through StateUpdateRunnable, tagged with its registration generation.
 */
package com.fennolor.paddownloader;

import android.util.Log;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;

class StateUpdateListener implements AssetPackStateUpdateListener {
  final MainActivity activity;
  final long listenerVersion;

  StateUpdateListener(MainActivity activity) {
    this.activity = activity;
    // Captured right after fetchPackStates bumps the counter, so updates from replaced listeners
    // are dropped.
    this.listenerVersion = MainActivity.listenerVersion;
  }

  @Override
  public void onStateUpdate(AssetPackState state) {
    Log.i("AcmePadDownloader",
          String.format("assetPackStateUpdateListener thread %d",
                        Thread.currentThread().getId()));
    activity.runOnUiThread(new StateUpdateRunnable(this, state));
  }
}
