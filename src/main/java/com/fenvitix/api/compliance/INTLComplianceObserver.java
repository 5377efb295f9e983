package com.fenvitix.api.compliance;

/**
 * Receives compliance results.
 */
public interface INTLComplianceObserver {
}
