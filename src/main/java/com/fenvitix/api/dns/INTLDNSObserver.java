package com.fenvitix.api.dns;

/**
 * Receives DNS query results.
 */
public interface INTLDNSObserver {
}
