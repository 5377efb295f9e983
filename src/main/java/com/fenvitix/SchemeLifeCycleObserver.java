package com.fenvitix;

import android.content.Intent;
import android.os.Bundle;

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private static native void onSchemeUrl(String url);
}
