// Stand-in for the LINE SDK (a sign-in service): only the members this project calls.
package com.linecorp.linesdk;

public class LineAccessToken {
  private final String token;

  public LineAccessToken(String token) { this.token = token; }

  public String getTokenString() { return token; }
}
