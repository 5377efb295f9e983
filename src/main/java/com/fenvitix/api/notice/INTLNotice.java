package com.fenvitix.api.notice;

/**
 * The notice module's API; INTLSDK exposes it under its own name.
 */
public class INTLNotice {
}
