// Stand-in for Firebase messaging (a push service), under the names this project calls: a push;
// c() is its notification, whose c() is the title and a() the body.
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

  public Notification c() { return notification; }

  public static class Notification {
    private final String title;
    private final String body;

    Notification(String title, String body) {
      this.title = title;
      this.body = body;
    }

    public String c() { return title; }

    public String a() { return body; }
  }
}
