package com.fenvitix.api.cutout;

/**
 * Display cutout data kept by the native core.
 */
public class INTLDisplayCutout {
    public static native void loadDisplayCutoutData();

    public static native void setCutoutObserver(INTLCutoutObserver observer);
}
