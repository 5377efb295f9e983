package com.fenvitix.api.customer;

/**
 * The customer-service module's API; INTLSDK exposes it under its own name.
 */
public class INTLCustomer {
    public static native void openSelfHelpPage(int helpId);
}
