// Stand-in for Facebook's SDK entry point (a sign-in service): only its version is asked for.
package com.facebook;

public final class FacebookSdk {
  private FacebookSdk() {}

  public static String getSdkVersion() { return "stand-in"; }
}
