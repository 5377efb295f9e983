package com.caldavio.connect;

import android.util.Log;

import com.caldavio.connect.schema.Action;

/**
 * The Discord connect layer's main object; its native side is prepared once per process.
 */
public class DiscordConnect {
    private static boolean initialized = false;
    private boolean closed = false;

    public static synchronized void initialize() {
        if (!initialized) {
            nativeInitialize();
            initialized = true;
        }
    }

    public void close() {
        closed = true;
    }

    /**
     * Receives the actions that Discord deep links carry.
     */
    public static class EventHandler {
        public void onAction(Action action) {
            if (action instanceof Action.Join) {
                onActionJoin(((Action.Join) action).secret);
            } else {
                Log.w(Constants.LOG_TAG, "unhandled action " + action);
            }
        }

        public void onActionJoin(String secret) {
            Log.i(Constants.LOG_TAG, "join " + secret);
        }
    }

    private static native void nativeInitialize();
}
