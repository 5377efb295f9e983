// Stand-in for Firebase installations: only the members this project calls. The id is made once
// and kept.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstallations {
  private static final FirebaseInstallations instance = new FirebaseInstallations();
  private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);

  public static FirebaseInstallations getInstance() { return instance; }

  public Task<String> getId() { return new Task<>(id, null); }
}
