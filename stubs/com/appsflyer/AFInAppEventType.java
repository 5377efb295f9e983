// Stand-in for the AppsFlyer SDK (an analytics service): only the members this project calls.
package com.appsflyer;

public final class AFInAppEventType {
  public static final String LOGIN = "af_login";
  public static final String COMPLETE_REGISTRATION = "af_complete_registration";
}
