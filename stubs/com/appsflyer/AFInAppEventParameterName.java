// Stand-in for the AppsFlyer SDK (an analytics service): only the members this project calls.
package com.appsflyer;

public final class AFInAppEventParameterName {
  public static final String REVENUE = "af_revenue";
  public static final String CURRENCY = "af_currency";
}
