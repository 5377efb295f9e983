// Stand-in for the Tencent HTTP DNS resolver (an outside SDK): only the members this project calls.
// It looks names up on this machine through the system resolver.
package com.tencent.msdk.dns;

import android.content.Context;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class MSDKDnsResolver {
  private static final String TAG = "MSDKDns";
  private static MSDKDnsResolver instance;
  private String openId;

  public static synchronized MSDKDnsResolver getInstance() {
    if (instance == null) instance = new MSDKDnsResolver();
    return instance;
  }

  public void init(Context context) {
    Log.i(TAG, "init");
  }

  public void WGSetDnsOpenId(String openId) {
    this.openId = openId;
    Log.i(TAG, "openId " + openId);
  }

  /** The host's addresses joined by ';', or "0" when the name does not resolve. */
  public String getAddrByName(String domain) {
    try {
      StringBuilder addresses = new StringBuilder();
      for (InetAddress address : InetAddress.getAllByName(domain)) {
        if (addresses.length() > 0) addresses.append(';');
        addresses.append(address.getHostAddress());
      }
      Log.i(TAG, domain + " -> " + addresses + " (openId " + openId + ")");
      return addresses.toString();
    } catch (UnknownHostException e) {
      Log.i(TAG, domain + " -> unknown");
      return "0";
    }
  }
}
