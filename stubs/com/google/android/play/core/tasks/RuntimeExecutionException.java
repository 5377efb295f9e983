// Stand-in for Play Core's task API (the store's service): only the members this project calls.
package com.google.android.play.core.tasks;

/** Thrown by Task.getResult when the task failed; the message is the failure's. */
public class RuntimeExecutionException extends RuntimeException {
  public RuntimeExecutionException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
