package com.fenvitix.api.update;

/**
 * Receives update progress.
 */
public interface INTLUpdateObserver {
}
