// Stand-in for Facebook's login SDK (a sign-in service): reads the login screen's result intent
// (access_token and graph_domain, an error, or RESULT_CANCELED) for the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
  FacebookCallback<LoginResult> callback;

  public static class Factory {
    public static CallbackManager create() { return new CallbackManager(); }
  }

  public void register(FacebookCallback<LoginResult> callback) { this.callback = callback; }

  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode != LoginManager.REQUEST_CODE || callback == null) return false;
    if (resultCode != Activity.RESULT_OK || data == null) {
      callback.onCancel();
    } else if (data.hasExtra("error")) {
      callback.onError(new FacebookException(data.getStringExtra("error")));
    } else {
      AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("graph_domain"));
      LoginManager.getInstance().current = token;
      callback.onSuccess(new LoginResult(token));
    }
    return true;
  }
}
