// Stand-in for the LINE SDK (a sign-in service): only the members this project calls.
package com.linecorp.linesdk.api;

import android.util.Log;

public class LineApiClient {
  private final String channelId;

  LineApiClient(String channelId) { this.channelId = channelId; }

  public void logout() { Log.i("LineSDK", "logout channel " + channelId); }
}
