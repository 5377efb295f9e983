/*
 * Connects the crash interface to Firebase Crashlytics. initCrash creates a FirebaseAnalytics
 * instance once and sets the Crashlytics user id from the current login. Later calls send log
 * lines, custom keys and handled exceptions through FirebaseCrashlytics.getInstance(). The last
 * user id is kept in mUserId so that reportException can apply it again before recording each
 * exception.
 */
package com.fenvitix.crash;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.core.crash.CrashInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrash implements CrashInterface {

    final int FIREBASE_LOG_LEVEL_MIN = 0;
    final int FIREBASE_LOG_LEVEL_MAX = 5;

    /**
     * Last id passed to setCrashUserId, or an empty string if that id was null.
     */
    private String mUserId;
    /**
     * Created only while still null, in initCrash.
     */
    private FirebaseAnalytics mCrashlytics;

    private String getOpenId() {
        // Returns the current login's openid, or an empty string when there is no auth result or
        // its openid is empty.
        String openId = "";
        INTLAuthResult result = INTLAuth.getAuthResult();
        if (result != null && EmptyUtils.isNonEmpty(result.openid_)) {
            openId = result.openid_;
        }
        INTLLog.i("Firebase get OpenId : " + openId);
        return openId;
    }

    @Override
    public void initCrash() {
        INTLLog.i("Firebase crash init");

        if (mCrashlytics == null) {
            mCrashlytics = FirebaseAnalytics.getInstance(INTLSDK.getActivity());
        } else {
            INTLLog.e("Firebase crash init failed for mCrashlytics is null");
        }

        String openId = getOpenId();
        setCrashUserId(openId);

        IT.reportPlugin("INTLFirebase", "1.11.00.490", "Firebase_Crashlytics", "17.3.0", "");
    }

    @Override
    public void logCrashInfo(int level, String tag, String log) {
        // Folds level, tag and text into one string for Crashlytics' single-argument log, e.g.
        // level=3, tag=net, log=timeout.
        StringBuffer sb = new StringBuffer();
        sb.append("level=").append(level).append(", tag=").append(tag).append(", log=").append(log);

        String message = sb.toString();
        INTLLog.i("Firebase logInfo:  " + message);
        FirebaseCrashlytics.getInstance().log(message);
    }

    @Override
    public void reportException(int category, String errName, String errStr, String trace, HashMap<String, String> extraInfoMap) {
        INTLLog.i("not support reportException");
        // Map entries are copied into a Bundle so IT.bundleToJson can render them as JSON inside
        // the exception message; a null map gives an empty Bundle.
        Bundle bundle = new Bundle();
        if (extraInfoMap != null) {
            for (Map.Entry<String, String> entry : extraInfoMap.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        String extraInfoJson = IT.bundleToJson(bundle);
        INTLLog.i("Firebase reportException extraInfoJson: " + extraInfoJson);
        String message = "exceptionName:" + errName + " exceptionMsg:" + errStr + " extraInfo:" + extraInfoJson;
        INTLLog.i("Firebase reportException exceptionContent: " + message);
        // The trace text becomes the message of the cause. The recorded stack is the one captured
        // at this line.
        Exception exception = new Exception(message, new Throwable(trace));

        // Only a non-empty stored id is applied again before recording.
        if (mUserId != null && !mUserId.isEmpty()) {
            FirebaseCrashlytics.getInstance().setUserId(mUserId);
        }
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    @Override
    public void setCrashUserId(String userId) {
        if (userId == null) {
            userId = "";
        }
        mUserId = userId;
        FirebaseCrashlytics.getInstance().setUserId(mUserId);
        INTLLog.i("Firebase userID is: " + mUserId);
    }

    @Override
    public void setCrashUserValue(String k, String v) {
        // A null or empty key is logged and nothing is sent to Crashlytics.
        if (EmptyUtils.isNonEmpty(k)) {
            INTLLog.i("Firebase crash setVule (" + k + ", " + v + ")");
            FirebaseCrashlytics.getInstance().setCustomKey(k, v);
        } else {
            INTLLog.i("Firebase crash setVule failed, key is null");
        }
    }
}
