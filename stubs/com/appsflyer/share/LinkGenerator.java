// Stand-in for the AppsFlyer SDK's invite links: it builds the link from the parameters it was
// given and answers through its listener.
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkGenerator {
  private final Map<String, String> params = new LinkedHashMap<>();
  private String campaign;
  private String channel;

  public interface ResponseListener {
    void onResponse(String link);
    void onResponseError(String error);
  }

  public LinkGenerator addParameter(String key, String value) {
    params.put(key, value);
    return this;
  }

  public LinkGenerator setCampaign(String campaign) {
    this.campaign = campaign;
    return this;
  }

  public LinkGenerator setChannel(String channel) {
    this.channel = channel;
    return this;
  }

  public Map<String, String> getUserParams() { return params; }

  /**
   * The link is built locally from the package name and given to the listener before this returns;
   * the real SDK builds it from the app's OneLink setup and answers later.
   */
  public void generateLink(Context context, ResponseListener listener) {
    if (campaign == null || campaign.isEmpty()) {
      listener.onResponseError("no campaign");
      return;
    }
    Uri.Builder link = new Uri.Builder().scheme("https").authority(context.getPackageName() + ".onelink.invalid")
        .appendQueryParameter("c", campaign).appendQueryParameter("af_channel", channel);
    for (Map.Entry<String, String> param : params.entrySet()) {
      link.appendQueryParameter(param.getKey(), param.getValue());
    }
    listener.onResponse(link.build().toString());
  }
}
