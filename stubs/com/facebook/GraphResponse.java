// Stand-in for Facebook's graph API: a response, with its error or null.
package com.facebook;

public class GraphResponse {
  private final FacebookRequestError error;

  public GraphResponse(FacebookRequestError error) { this.error = error; }

  public FacebookRequestError getError() { return error; }
}
