// Stand-in for Firebase messaging (a push service), under the names this project calls: f() is
// the instance, h() the token (made once an app exists, then kept), x() and A() subscribe and
// unsubscribe a topic, which needs the token. It logs (tag "FirebaseMessaging") and keeps topics.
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

  public static FirebaseMessaging f() { return instance; }

  public synchronized Task<String> h() {
    if (!FirebaseApp.any()) return new Task<>(null, new IllegalStateException("no FirebaseApp"));
    if (token == null) token = UUID.randomUUID().toString().replace("-", "");
    return new Task<>(token, null);
  }

  public synchronized Task<Void> x(String topic) {
    if (!h().isSuccessful()) return new Task<>(null, new IllegalStateException("no token to subscribe " + topic));
    topics.add(topic);
    Log.i("FirebaseMessaging", "subscribe " + topic);
    return new Task<>(null, null);
  }

  public synchronized Task<Void> A(String topic) {
    if (!h().isSuccessful()) return new Task<>(null, new IllegalStateException("no token to unsubscribe " + topic));
    topics.remove(topic);
    Log.i("FirebaseMessaging", "unsubscribe " + topic);
    return new Task<>(null, null);
  }
}
