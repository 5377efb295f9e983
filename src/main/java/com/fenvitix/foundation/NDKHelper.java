package com.fenvitix.foundation;

import android.app.Activity;

/**
 * Knows whether the SDK's native core (libINTLCore) is loaded in this process.
 */
public class NDKHelper {
    private static Activity mActivity;

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * True when the SDK has to load its native core itself, that is when it is not loaded yet.
     */
    public static boolean loadSO() {
        return !checkSOLoaded();
    }

    /**
     * Asks the native core; without it loaded the call cannot link, which means not loaded.
     */
    public static boolean checkSOLoaded() {
        try {
            return isCoreLoaded();
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    private static native boolean isCoreLoaded();
}
