/*
 * Wraps Firebase Analytics for the SDK's analytics interface and also caches the Firebase
 * installation ID. The constructor starts an asynchronous ID fetch, and getInstanceID returns
 * whatever has arrived so far. init must run before any report, because it creates the shared
 * static analytics instance; reports before then are dropped. Reports copy params into a Bundle
 * and log them, using a default event name when none is given.
 */
package com.fenvitix.analytics;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalytics implements AnalyticsInterface {

    private static final String DEFAULT_EVENT_NAME = "default_event";
    /**
     * Static, so every instance shares it. It is null until init sets it, and both report methods
     * check it before logging.
     */
    public static com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Written only by the completion listener, so it stays null until the first fetch finishes.
     */
    private String mInstanceId;

    public FirebaseAnalytics() {
        getInstanceIdSync();
    }

    /**
     * Returns before the ID is known; the listener stores the result later, when the task
     * completes.
     */
    private void getInstanceIdSync() {
        FirebaseInstallations.getInstance().getId().
        addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                mInstanceId = task.getResult();
            }
        });
    }

    /**
     * When no ID is cached yet, this starts another fetch but still returns the current null or
     * empty value at once, so early callers can get null. plugin is used only in the log line.
     */
    public String getInstanceID(String plugin) {
        if(TextUtils.isEmpty(mInstanceId)) {
            getInstanceIdSync();
        }

        INTLLog.i("[ " + plugin + "] " + "INTLFirebase getInstanceID is: " + mInstanceId);

        return mInstanceId;
    }


    @Override
    public void init() {
        INTLLog.i("Firebase Report init start");

        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(INTLSDK.getActivity().getApplicationContext());
        // Reports fixed plugin and library version strings, not values read from the library.
        IT.reportPlugin("INTLFirebase", "1.11.00.490", "Firebase", "20.0.0", null);
    }

    @Override
    public void onLoginNotify(INTLAuthResult authResult) {

    }

    @Override
    public void onLogoutNotify() {

    }

    @Override
    public void reportEvent(String plugin, String eventName, HashMap<String, String> params, String extraJson) {
        INTLLog.i("[" + plugin + "] reportEvent eventName : " + eventName
                 + ", params : " + (params != null ? params.toString(): "NULL") + " extraJson : " + extraJson);

        // An empty or null name becomes "default_event", so the event is still logged rather than
        // dropped.
        if( !EmptyUtils.isNonEmpty(eventName)) {
            INTLLog.e("eventName is null");
            eventName = DEFAULT_EVENT_NAME;
        }

        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }

        }
        // The Bundle is built before this check, so the check only stops the logging call for
        // reports made before init.
        if (mFirebaseAnalytics ==  null) {
            INTLLog.e("Firebase cannot reportEvent, init first please");
            return;
        }
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    @Override
    public void reportRevenue(String plugin, String eventName, String currency, String revenue,  HashMap<String, String> params, String extraJson) {
        INTLLog.i("[" + plugin + "] reportRevenue eventName : " + eventName
                + ", params : " + (params != null ? params.toString(): "NULL") + " extraJson : " + extraJson);

        if( !EmptyUtils.isNonEmpty(eventName)) {
            INTLLog.e("eventName is null");
            eventName = DEFAULT_EVENT_NAME;
        }

        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }

        }

        // currency and value are put after the params and overwrite same-named keys. revenue is
        // parsed as a double, for example "4.99" becomes 4.99, and a non-numeric string throws
        // before the init check is reached.
        bundle.putString("currency", currency);
        bundle.putDouble("value", Double.parseDouble(revenue));

        if (mFirebaseAnalytics == null) {
            INTLLog.e("Firebase cannot reportRevenue, init first please");
            return;
        }
        mFirebaseAnalytics.logEvent(eventName, bundle);

    }
}
