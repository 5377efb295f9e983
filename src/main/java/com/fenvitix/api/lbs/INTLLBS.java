package com.fenvitix.api.lbs;

/**
 * The location module's API; INTLSDK exposes it under its own name.
 */
public class INTLLBS {
}
