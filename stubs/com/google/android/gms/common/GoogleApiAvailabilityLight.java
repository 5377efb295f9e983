// Stand-in for Google Play services: available unless the setting (system property)
// gms.available is "false".
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailabilityLight {
  private static final GoogleApiAvailabilityLight instance = new GoogleApiAvailabilityLight();

  public static GoogleApiAvailabilityLight getInstance() { return instance; }

  public int isGooglePlayServicesAvailable(Context context) {
    return "false".equals(System.getProperty("gms.available")) ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
  }
}
