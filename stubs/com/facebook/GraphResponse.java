// Stand-in for Facebook's graph API: a response; g() is its error, or null.
package com.facebook;

public class GraphResponse {
  private final Error error;

  public GraphResponse(Error error) { this.error = error; }

  public Error g() { return error; }

  /** A graph error; c() is its code. */
  public static class Error {
    private final int code;
    private final String message;

    public Error(int code, String message) {
      this.code = code;
      this.message = message;
    }

    public int c() { return code; }

    @Override
    public String toString() { return "{code=" + code + ", message=" + message + "}"; }
  }
}
