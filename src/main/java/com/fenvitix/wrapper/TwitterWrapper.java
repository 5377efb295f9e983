package com.fenvitix.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

/**
 * Twitter login through its web login page: the page is opened for a result, and the result
 * intent carries the session (oauth_token, oauth_token_secret, user_id, screen_name) or an error.
 */
public class TwitterWrapper {
    private static final int REQUEST_CODE = 140;
    private static TwitterWrapperCallback pending;

    public static int getRequestCode() {
        return REQUEST_CODE;
    }

    public static void login(Activity activity, String url, TwitterWrapperCallback callback) {
        pending = callback;
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), REQUEST_CODE);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        TwitterWrapperCallback callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        if (data == null) {
            return; // the caller reports a page that closed with no result data
        } else if (resultCode != Activity.RESULT_OK) {
            callback.onFailure(0, "cancelled");
        } else if (data.hasExtra("error")) {
            callback.onFailure(1501, data.getStringExtra("error"));
        } else {
            callback.onSuccess(new TwitterWrapperSession(data.getStringExtra("user_id"),
                    data.getStringExtra("screen_name"), data.getStringExtra("oauth_token"),
                    data.getStringExtra("oauth_token_secret")));
        }
    }

    /** Forgets the web login, so that the next one asks again. */
    public static void logout(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
    }
}
