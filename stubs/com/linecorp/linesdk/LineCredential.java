// Stand-in for the LINE SDK (a sign-in service): only the members this project calls.
package com.linecorp.linesdk;

public class LineCredential {
  private final LineAccessToken accessToken;

  public LineCredential(LineAccessToken accessToken) { this.accessToken = accessToken; }

  public LineAccessToken getAccessToken() { return accessToken; }
}
