// Stand-in for Facebook's login SDK (a sign-in service): only the members this project calls.
package com.facebook;

public class FacebookException extends RuntimeException {
  public FacebookException(String message) { super(message); }
}
