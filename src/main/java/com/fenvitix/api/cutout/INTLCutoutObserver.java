package com.fenvitix.api.cutout;

/**
 * Receives display cutout data.
 */
public interface INTLCutoutObserver {
}
