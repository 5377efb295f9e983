/*
 * Carries a completed fetch task to the UI thread, then hands it to
 * MainActivity.handleFetchComplete with the generation captured by its listener.
 */
package com.fennolor.paddownloader;

import com.google.android.play.core.tasks.Task;

class FetchCompleteRunnable implements Runnable {
  final FetchCompleteListener listener;
  final Task task;

  FetchCompleteRunnable(FetchCompleteListener listener, Task task) {
    this.listener = listener;
    this.task = task;
  }

  @Override
  public void run() {
    listener.activity.handleFetchComplete(task, listener.fetchVersion);
  }
}
