/*
 * Defines an unchecked error type for native operations, with one final nested subclass per kind
 * of failure, so callers can catch the base type or one kind alone; every subclass only passes its
 * message up to RuntimeException.
 */
package com.caldavio.connect.errors;

public class NativeError extends RuntimeException {
  public NativeError(String message) {
    super(message);
  }

  public static final class Network extends NativeError {
    public Network(String message) { super(message); }
  }

  public static final class Serialization extends NativeError {
    public Serialization(String message) { super(message); }
  }

  public static final class InvalidActionUrl extends NativeError {
    public InvalidActionUrl(String message) { super(message); }
  }

  public static final class UnsupportedAction extends NativeError {
    public UnsupportedAction(String message) { super(message); }
  }

  public static final class ActivityUpdateCancelled extends NativeError {
    public ActivityUpdateCancelled(String message) { super(message); }
  }

  public static final class Unknown extends NativeError {
    public Unknown(String message) { super(message); }
  }
}
