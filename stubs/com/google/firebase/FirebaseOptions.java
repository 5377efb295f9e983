// Stand-in for Firebase (a push service): only the members this project calls.
package com.google.firebase;

import android.content.Context;

public class FirebaseOptions {
  public static FirebaseOptions fromResource(Context context) { return new FirebaseOptions(); }
}
