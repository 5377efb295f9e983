/*
 * Receives completion of the state query started by MainActivity.refetchPackStates and sends it to
 * the UI thread through FetchStatesRunnable, with the query's generation.
 */
package com.fennolor.paddownloader;

import android.util.Log;

import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

class FetchStatesListener implements OnCompleteListener<AssetPackStates> {
  final MainActivity activity;
  final long fetchVersion;

  FetchStatesListener(MainActivity activity) {
    this.activity = activity;
    // This listener is built after refetchPackStates bumps the counter, so a later fetch or query
    // makes its result stale.
    this.fetchVersion = MainActivity.fetchVersion;
  }

  @Override
  public void onComplete(Task<AssetPackStates> task) {
    Log.i("AcmePadDownloader",
          String.format("getAssetPackStatesTaskOnCompleteListener thread %d",
                        Thread.currentThread().getId()));
    activity.runOnUiThread(new FetchStatesRunnable(this, task));
  }
}
