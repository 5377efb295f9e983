/*
 * Static bridge from Java to native analytics code: crash, exception, event and binary reporting,
 * APAS session marks and metrics, and device-level queries. Every method is native, so a call
 * resolves only once the library holding its implementation is loaded; before that it throws
 * UnsatisfiedLinkError. Observers reach native code through setCrashObserver and
 * setDeviceLevelObserver.
 */
package com.fenvitix.api.analytics;

import java.util.HashMap;

public class INTLAnalytics {
    public static native void init();

    public static native void logCrashInfo(int crash_type, String address, String platform);

    public static native void setCrashUserId(String id);

    public static native void setCrashUserValue(String key, String value);

    public static native void setCrashObserver(INTLCrashObserver observer);

    public static native void reportException(int type, String name, String address, String platform,
                  HashMap<String, String> extInfo);

    public static native String attachmentMessageForException();

    public static native void reportEvent(String event, HashMap<String, String> dataMap, String uuid, String ts);

    public static native void reportBinary(String filename, byte[] uint8Array, int byteLength, String erropSdkEnv);

    public static native void setAPASSessionExtraParam(String extraParam);

    public static native void markAPASSessionLoad(String sessionName, String sessionInfo);

    public static native void markAPASSessionClosed();


    public static native void queryDeviceLevel();

    public static native void PostNetworkLatencyInSession(int latency);

    public static native void PostFrameTimeInSession(float frameTime);

    public static native String getInstanceID(String channel);

    public static native void SetCollectionStop(boolean collectionStop);

    /**
     * Returns the level directly, unlike queryDeviceLevel, which returns nothing.
     */
    public static native int getDeviceLevel();

    public static native void setDeviceLevel(int level);

    public static native void setDeviceInfoModuleEnabled(boolean enable);

    public static native void setDeviceLevelObserver(INTLDeviceLevelObserver observer);

    public static native void reportAFDeepLinkEvent(String event, HashMap<String, String> params, String extraJson);
}
