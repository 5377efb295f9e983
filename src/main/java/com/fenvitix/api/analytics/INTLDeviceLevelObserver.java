package com.fenvitix.api.analytics;

/**
 * Receives the device level.
 */
public interface INTLDeviceLevelObserver {
}
