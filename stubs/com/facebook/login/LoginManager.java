// Stand-in for Facebook's login SDK (a sign-in service): the instance logs in and out.
// Logging in starts the login screen for a result (action "com.facebook.stub.LOGIN").
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
  public static final int REQUEST_CODE = 64206;
  private static final LoginManager instance = new LoginManager();
  public AccessToken current;

  public static LoginManager getInstance() { return instance; }

  public void logOut() { current = null; }

  public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
    manager.register(callback);
  }

  public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
    if (activity == null) throw new FacebookException("cannot log in without an activity");
    activity.startActivityForResult(new Intent("com.facebook.stub.LOGIN")
        .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
  }
}
