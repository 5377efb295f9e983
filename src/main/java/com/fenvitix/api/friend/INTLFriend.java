package com.fenvitix.api.friend;

/**
 * The friend module's API; INTLSDK exposes it under its own name.
 */
public class INTLFriend {
}
