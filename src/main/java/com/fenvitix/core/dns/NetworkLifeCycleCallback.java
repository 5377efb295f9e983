/*
 * Registers a default-network callback when the game is created and removes it when it is
 * destroyed. In between, each gain of a default network reports true and each loss reports false
 * to the native core through onNetworkChanged. The callback field is the shared state, because
 * onDestroy needs the same object that onCreate registered.
 */
package com.fenvitix.core.dns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.core.interfaces.ILifeCycle;

/**
 * Tells the native core's DNS when the default network comes or goes, from the game's creation
 * to its destruction.
 */
public class NetworkLifeCycleCallback implements ILifeCycle {
    /**
     * Set by onCreate and cleared by onDestroy; null means nothing is registered, so a second
     * onDestroy does nothing.
     */
    private ConnectivityManager.NetworkCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ConnectivityManager cm = (ConnectivityManager) INTLSDK.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                onNetworkChanged(true);
            }

            @Override
            public void onLost(Network network) {
                onNetworkChanged(false);
            }
        };
        cm.registerDefaultNetworkCallback(callback);
    }

    @Override
    public void onDestroy() {
        if (callback != null) {
            ConnectivityManager cm = (ConnectivityManager) INTLSDK.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.unregisterNetworkCallback(callback);
            callback = null;
        }
    }

    private static native void onNetworkChanged(boolean available);
}
