// Stand-in for Firebase (a push service), with the members this project calls: apps by name,
// the default one made from the context alone.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseApp {
  private static final Map<String, FirebaseApp> apps = new LinkedHashMap<>();
  private final String name;

  private FirebaseApp(String name) { this.name = name; }

  public static synchronized List<FirebaseApp> getApps(Context context) { return new ArrayList<>(apps.values()); }

  public String getName() { return name; }

  public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
    if (apps.containsKey(name)) throw new IllegalStateException("FirebaseApp " + name + " already exists");
    FirebaseApp app = new FirebaseApp(name);
    apps.put(name, app);
    return app;
  }

  public static synchronized FirebaseApp initializeApp(Context context) {
    // Play's FirebaseApp reads the options from the app's resources and gives null when there are
    // none. This stub never reads them: it always makes the default app with empty options.
    return apps.containsKey("[DEFAULT]") ? apps.get("[DEFAULT]") : initializeApp(context, new FirebaseOptions(), "[DEFAULT]");
  }

  public static synchronized FirebaseApp getInstance(String name) {
    FirebaseApp app = apps.get(name);
    if (app == null) throw new IllegalStateException("FirebaseApp " + name + " doesn't exist");
    return app;
  }

  public static synchronized void clear() { apps.clear(); }

  public static synchronized boolean any() { return !apps.isEmpty(); }
}
