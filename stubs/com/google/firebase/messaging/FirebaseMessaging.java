// Stand-in for Firebase messaging (a push service), with the members this project calls: the
// token is made once an app exists, then kept; subscribing and unsubscribing a topic needs the
// token. It logs (tag "FirebaseMessaging") and keeps topics.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
  private static final FirebaseMessaging instance = new FirebaseMessaging();
  public final Set<String> topics = new LinkedHashSet<>();
  private String token;

  public static FirebaseMessaging getInstance() { return instance; }

  public synchronized Task<String> getToken() {
    if (!FirebaseApp.any()) return new Task<>(null, new IllegalStateException("no FirebaseApp"));
    if (token == null) token = UUID.randomUUID().toString().replace("-", "");
    return new Task<>(token, null);
  }

  public synchronized Task<Void> subscribeToTopic(String topic) {
    if (!getToken().isSuccessful()) return new Task<>(null, new IllegalStateException("no token to subscribe " + topic));
    topics.add(topic);
    Log.i("FirebaseMessaging", "subscribe " + topic);
    return new Task<>(null, null);
  }

  public synchronized Task<Void> unsubscribeFromTopic(String topic) {
    if (!getToken().isSuccessful()) return new Task<>(null, new IllegalStateException("no token to unsubscribe " + topic));
    topics.remove(topic);
    Log.i("FirebaseMessaging", "unsubscribe " + topic);
    return new Task<>(null, null);
  }
}
