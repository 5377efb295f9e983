// Stand-in for Facebook's login SDK (a sign-in service): an access token as the login screen
// returned it, with its graph domain.
package com.facebook;

public class AccessToken {
  private final String token;
  private final String graphDomain;

  public AccessToken(String token, String graphDomain) {
    this.token = token;
    this.graphDomain = graphDomain;
  }

  public String getToken() { return token; }

  public String getGraphDomain() { return graphDomain; }
}
