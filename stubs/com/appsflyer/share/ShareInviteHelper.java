// Stand-in for the AppsFlyer SDK's invite helper: only the members this project calls.
package com.appsflyer.share;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class ShareInviteHelper {
  public static LinkGenerator generateInviteUrl(Context context) {
    return new LinkGenerator();
  }

  public static void logInvite(Context context, String channel, Map<String, String> values) {
    AppsFlyerLib.getInstance().record("logInvite " + channel + " " + values);
  }
}
