// Stand-in for Firebase messaging (a push service), with the members this project calls: a push,
// with its data and its notification's title and body.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
  private final long sentTime;
  private final Map<String, String> data;
  private final Notification notification;

  public RemoteMessage(long sentTime, Map<String, String> data, String title, String body) {
    this.sentTime = sentTime;
    this.data = data;
    // A data-only message, with neither title nor body, has no notification.
    this.notification = title == null && body == null ? null : new Notification(title, body);
  }

  public long getSentTime() { return sentTime; }

  public Map<String, String> getData() { return data; }

  public Notification getNotification() { return notification; }

  public static class Notification {
    private final String title;
    private final String body;

    Notification(String title, String body) {
      this.title = title;
      this.body = body;
    }

    public String getTitle() { return title; }

    public String getBody() { return body; }
  }
}
