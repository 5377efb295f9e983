// Stand-in for Play Core's task API (the store's service): only the members this project calls.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A result that arrives later. Listeners added before completion run on the completing thread,
 * listeners added after it are posted to the main thread, never run from inside addOn...Listener.
 */
public class Task<T> {
  private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
  private boolean complete;
  private T result;
  private Exception failure;

  public synchronized T getResult() {
    if (!complete) throw new IllegalStateException("Task is not yet complete");
    if (failure != null) throw new RuntimeExecutionException(failure);
    return result;
  }

  public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
    synchronized (this) {
      if (!complete) {
        listeners.add(listener);
        return this;
      }
    }
    new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
    return this;
  }

  public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
    return addOnCompleteListener(new OnCompleteListener<T>() {
      @Override
      public void onComplete(Task<T> task) {
        if (failure == null) listener.onSuccess(result);
      }
    });
  }

  public Task<T> addOnFailureListener(final OnFailureListener listener) {
    return addOnCompleteListener(new OnCompleteListener<T>() {
      @Override
      public void onComplete(Task<T> task) {
        if (failure != null) listener.onFailure(failure);
      }
    });
  }

  /** Completes with a result, or with a failure when {@code failure} is not null. */
  public void complete(T result, Exception failure) {
    List<OnCompleteListener<T>> toCall;
    synchronized (this) {
      this.result = result;
      this.failure = failure;
      complete = true;
      toCall = new ArrayList<>(listeners);
      listeners.clear();
    }
    for (OnCompleteListener<T> listener : toCall) listener.onComplete(this);
  }
}
