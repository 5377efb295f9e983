package com.caldavio.connect.jni;

import lombok.NonNull;

/**
 * Receives errors reported by native operations.
 */
public interface ErrorCallback {
  /**
   * The code is a plain int with no fixed range here; message is declared non-null.
   */
  void onError(int code, @NonNull String message);
}
