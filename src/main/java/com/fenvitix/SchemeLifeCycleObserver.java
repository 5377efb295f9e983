package com.fenvitix;

import android.content.Intent;

import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.foundation.INTLLog;

/**
 * Hands the deep link that a new intent carries to the native core.
 */
public class SchemeLifeCycleObserver implements ILifeCycle {
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null && intent.getData() != null) {
            INTLLog.i("scheme url: " + intent.getDataString());
            onSchemeUrl(intent.getDataString());
        }
    }

    private static native void onSchemeUrl(String url);
}
