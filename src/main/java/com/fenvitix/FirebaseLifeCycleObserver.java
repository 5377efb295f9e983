/*
 * Turns the extras of an intent delivered to the host activity's onNewIntent into a JSON object
 * and passes them, with a push type, to INTLFirebaseMessagingService.onPushHandled. Only
 * onNewIntent does any work; every other lifecycle hook is empty. The push type is read from the
 * "notification_background_type" extra, and a missing, unreadable or zero value falls back to the
 * remote-notification-click type.
 */
package com.fenvitix;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;

import com.fenvitix.api.push.INTLPushType;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.push.INTLFirebaseMessagingService;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseLifeCycleObserver implements ILifeCycle {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            INTLLog.d("FirebaseLifeCycleObserver onNewIntent");
            // Intents without extras are only logged and produce no push callback.
            BaseBundle b = intent.getExtras();
            if (b != null) {
                JSONObject extraJson = new JSONObject();
                try {
                    // A JSONException on one key stops the loop, so the later keys are left out,
                    // but the partly filled object is still used below.
                    for (String key : b.keySet()) {
                        extraJson.put(key, b.get(key));
                    }
                } catch (JSONException e) {
                    INTLLog.e("onNewIntent build extraJson exception : " + e.getMessage());
                }

                int pushType;
                try {
                    // A missing key or a non-numeric value makes getInt throw, which is mapped to
                    // -1.
                    pushType = extraJson.getInt("notification_background_type");
                } catch (JSONException e) {
                    INTLLog.e("get type extraJson exception : " + e.getMessage());
                    pushType = -1;
                }

                // Both 0 and the -1 fallback become the click type, so an intent lacking the extra
                // is still reported as a click.
                if(pushType == 0 || pushType == -1){
                    pushType = INTLPushType.REMOTE_NOTIFICATION_ClICK.getValue();
                }

                INTLLog.d("getExtras form intent : " + extraJson.toString());
                // The first argument is always an empty string here.
                INTLFirebaseMessagingService.onPushHandled("", pushType, extraJson.toString());
            } else {
                INTLLog.e("intent with null bundle");
            }
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
