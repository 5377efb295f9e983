/*
 * Declares the calls the native core makes on an analytics plug-in: set-up, login and logout
 * notices, and event or revenue reports that name the plug-in and carry string parameters plus
 * extra JSON.
 */
package com.fenvitix.core.analytics;

import com.fenvitix.api.auth.INTLAuthResult;

import java.util.HashMap;

/**
 * An analytics plug-in, as the native core calls it.
 */
public interface AnalyticsInterface {
    void init();

    void onLoginNotify(INTLAuthResult authResult);

    void onLogoutNotify();

    void reportEvent(String plugin, String eventName, HashMap<String, String> params, String extraJson);

    void reportRevenue(String plugin, String eventName, String currency, String revenue,
                       HashMap<String, String> params, String extraJson);
}
