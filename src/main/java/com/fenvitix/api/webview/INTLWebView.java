package com.fenvitix.api.webview;

/**
 * The web view module's API; INTLSDK exposes it under its own name.
 */
public class INTLWebView {
}
