/*
 * Posts a task to the activity's decor view, reads the root window insets when it runs, and passes
 * to the native setCutout whether a cutout exists and its four safe insets in pixels.
 */
package com.fenvitix.core.cutout;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.fenvitix.foundation.INTLLog;

/**
 * Reads the game window's display cutout once the window is laid out, and hands its safe insets
 * to the native core.
 */
public class DisplayCutoutManager {
    public void initialize(Activity activity) {
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets insets = decor.getRootWindowInsets();
                // getRootWindowInsets returns null for a view not attached, handled like no
                // cutout.
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                if (cutout == null) {
                    INTLLog.i("no display cutout");
                    // The native side gets a call on both paths, with zeros when there is no
                    // cutout.
                    setCutout(false, 0, 0, 0, 0);
                    return;
                }
                setCutout(true, cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                        cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
            }
        });
    }

    private static native void setCutout(boolean hasCutout, int left, int top, int right, int bottom);
}
