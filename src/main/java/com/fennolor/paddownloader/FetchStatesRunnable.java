/*
 * Runs on the UI thread with a finished state query and hands it to
 * MainActivity.handlePackStatesResult, which drops it unless the captured generation still matches
 * fetchVersion.
 */
package com.fennolor.paddownloader;

import android.util.Log;

import com.google.android.play.core.tasks.Task;

class FetchStatesRunnable implements Runnable {
  final FetchStatesListener listener;
  final Task task;

  FetchStatesRunnable(FetchStatesListener listener, Task task) {
    this.listener = listener;
    this.task = task;
  }

  @Override
  public void run() {
    Log.i("AcmePadDownloader",
          String.format("runOnUiThread thread %d", Thread.currentThread().getId()));
    listener.activity.handlePackStatesResult(task, listener.fetchVersion);
  }
}
