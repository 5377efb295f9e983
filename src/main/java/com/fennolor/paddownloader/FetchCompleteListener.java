/*
 * Receives completion of the asset pack fetch started by MainActivity.fetchPackStates and sends it
 * to the UI thread through FetchCompleteRunnable, tagged with the fetch generation.
 */
package com.fennolor.paddownloader;

import android.util.Log;

import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

class FetchCompleteListener implements OnCompleteListener<AssetPackStates> {
  final MainActivity activity;
  final long fetchVersion;

  FetchCompleteListener(MainActivity activity) {
    this.activity = activity;
    // This listener is built right after fetchPackStates bumps the counter, so it holds that
    // fetch's generation.
    this.fetchVersion = MainActivity.fetchVersion;
  }

  @Override
  public void onComplete(Task<AssetPackStates> task) {
    Log.i("AcmePadDownloader",
          String.format("fetchAssetPackStatesTaskOnCompleteListener thread %d",
                        Thread.currentThread().getId()));
    activity.runOnUiThread(new FetchCompleteRunnable(this, task));
  }
}
