/*
 * Keeps an ordered list of ILifeCycle monitors and forwards each lifecycle event to them one by
 * one. Start, resume, pause, stop, save-state and destroy arrive by themselves once initialize has
 * hooked the activity. Create, new intent, activity results and permission results reach monitors
 * only when the activity calls the matching exec method. Every dispatch walks a copy of the list
 * taken under the lock, so registration from another thread or from inside a monitor cannot
 * disturb a loop in progress.
 */
package com.fenvitix.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.foundation.INTLLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the game activity's lifecycle and events to every registered monitor, in the order they
 * were added.
 */
public class LifeCycleManager {
    /**
     * Registration order is dispatch order, and a monitor added twice is called twice per event.
     */
    private final List<ILifeCycle> monitors = new ArrayList<>();

    public synchronized void addActivityLifeMonitor(ILifeCycle monitor) {
        monitors.add(monitor);
        INTLLog.i("lifecycle monitor added: " + monitor.getClass().getName());
    }

    /**
     * A monitor added during a dispatch is left out of that pass and first sees the next event.
     */
    private synchronized List<ILifeCycle> monitors() {
        return new ArrayList<>(monitors);
    }

    /**
     * Follows the activity's own lifecycle from here on.
     */
    public void initialize(final Activity activity) {
        // These callbacks fire for every activity of the application, so each one compares
        // identity with the activity given here and ignores the rest.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
                if (a == activity) execOnStart();
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity) execOnResume();
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) execOnPause();
            }

            @Override
            public void onActivityStopped(Activity a) {
                if (a == activity) execOnStop();
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                if (a == activity) execOnSaveInstanceState(outState);
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // After the destroy is handed on, the callbacks unregister themselves, which also
                // drops the application's hold on the captured activity.
                if (a == activity) {
                    execOnDestroy();
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    public void execOnCreate(Intent intent) {
        // Monitors receive the launch intent's extras rather than a saved-state bundle; with a
        // null intent or an intent without extras they get null.
        Bundle extras = intent != null ? intent.getExtras() : null;
        for (ILifeCycle monitor : monitors()) monitor.onCreate(extras);
    }

    public void execOnNewIntent(Intent intent) {
        for (ILifeCycle monitor : monitors()) monitor.onNewIntent(intent);
    }

    public void execOnStart() {
        for (ILifeCycle monitor : monitors()) monitor.onStart();
    }

    public void execOnResume() {
        for (ILifeCycle monitor : monitors()) monitor.onResume();
    }

    public void execOnPause() {
        for (ILifeCycle monitor : monitors()) monitor.onPause();
    }

    public void execOnStop() {
        for (ILifeCycle monitor : monitors()) monitor.onStop();
    }

    public void execOnDestroy() {
        for (ILifeCycle monitor : monitors()) monitor.onDestroy();
    }

    public void execOnSaveInstanceState(Bundle outState) {
        for (ILifeCycle monitor : monitors()) monitor.onSaveInstanceState(outState);
    }

    public void execOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (ILifeCycle monitor : monitors()) monitor.onActivityResult(requestCode, resultCode, data);
    }

    public void execOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ILifeCycle monitor : monitors()) monitor.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
