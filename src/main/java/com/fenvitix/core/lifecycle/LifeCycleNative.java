/*
 * Forwards create, new intent, start, resume, pause, stop and destroy to the native core as the
 * event's name, dropping their arguments. Saved state, activity results and permission results
 * keep ILifeCycle's empty defaults and are not passed on.
 */
package com.fenvitix.core.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.core.interfaces.ILifeCycle;

/**
 * Tells the native core about the game activity's lifecycle.
 */
public class LifeCycleNative implements ILifeCycle {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        onLifeCycle("onCreate");
    }

    @Override
    public void onNewIntent(Intent intent) {
        onLifeCycle("onNewIntent");
    }

    @Override
    public void onStart() {
        onLifeCycle("onStart");
    }

    @Override
    public void onResume() {
        onLifeCycle("onResume");
    }

    @Override
    public void onPause() {
        onLifeCycle("onPause");
    }

    @Override
    public void onStop() {
        onLifeCycle("onStop");
    }

    @Override
    public void onDestroy() {
        onLifeCycle("onDestroy");
    }

    /**
     * The string passed is the name of the ILifeCycle method that fired.
     */
    private static native void onLifeCycle(String event);
}
