package com.fenvitix.api.analytics;

/**
 * Receives crash report events.
 */
public interface INTLCrashObserver {
}
