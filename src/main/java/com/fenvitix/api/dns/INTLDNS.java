package com.fenvitix.api.dns;

/**
 * DNS lookups done by the native core.
 */
public class INTLDNS {
    public static native void queryIpByHost(String host);

    public static native String getIpByHost(String host);

    public static native void setDNSObserver(INTLDNSObserver observer);
}
