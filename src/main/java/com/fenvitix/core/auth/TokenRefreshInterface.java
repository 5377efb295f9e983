package com.fenvitix.core.auth;

/**
 * A login plug-in whose channel token the core may refresh by itself.
 */
public interface TokenRefreshInterface {
    boolean isAutoRefreshTokenEnabled(String seqId);
}
