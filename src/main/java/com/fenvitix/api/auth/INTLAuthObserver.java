package com.fenvitix.api.auth;

/**
 * Receives the results of INTLAuth calls.
 */
public interface INTLAuthObserver {
}
