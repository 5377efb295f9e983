// Stand-in for the LINE SDK (a sign-in service): the login screen is started for a result
// (action "com.linecorp.linesdk.stub.LOGIN"); its result intent carries access_token, or an
// error, or nothing when the user cancelled.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public class LineLoginApi {
  public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
    ArrayList<String> scopes = new ArrayList<>();
    for (Scope scope : params.scopes) scopes.add(scope.getCode());
    return new Intent("com.linecorp.linesdk.stub.LOGIN").putExtra("channel_id", channelId)
        .putStringArrayListExtra("scopes", scopes);
  }

  public static LineLoginResult getLoginResultFromIntent(Intent data) {
    if (data == null || !(data.hasExtra("access_token") || data.hasExtra("error"))) {
      return new LineLoginResult(LineApiResponseCode.CANCEL, null);
    }
    if (data.hasExtra("error")) {
      return new LineLoginResult(LineApiResponseCode.valueOf(data.getStringExtra("error")), null);
    }
    return new LineLoginResult(LineApiResponseCode.SUCCESS,
        new LineCredential(new LineAccessToken(data.getStringExtra("access_token"))));
  }
}
