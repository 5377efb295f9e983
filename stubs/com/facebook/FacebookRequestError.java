// Stand-in for Facebook's graph API: a request's error, with its code.
package com.facebook;

public class FacebookRequestError {
  private final int code;
  private final String message;

  public FacebookRequestError(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public int getErrorCode() { return code; }

  @Override
  public String toString() { return "{code=" + code + ", message=" + message + "}"; }
}
