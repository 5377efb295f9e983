package com.fenvitix.core.interfaces;

/**
 * Wants every new push token.
 */
public interface INewToken {
    void onNewToken(String newToken);
}
