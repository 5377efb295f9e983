package com.fenvitix.api.dir;

/**
 * The directory module's API; INTLSDK exposes it under its own name.
 */
public class INTLDir {
}
