package com.fenvitix.api.push;

/**
 * The push module's API; INTLSDK exposes it under its own name.
 */
public class INTLPush {
}
