// Stand-in for Facebook's login SDK (a sign-in service): only the members this project calls.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
  private final AccessToken token;

  public LoginResult(AccessToken token) { this.token = token; }

  public AccessToken getAccessToken() { return token; }
}
