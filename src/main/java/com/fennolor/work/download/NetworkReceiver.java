/*
 * Receives broadcasts and has the shared download manager refresh its network state for each one,
 * whatever the intent holds.
 */
package com.fennolor.work.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AzureDownloadsManager.getInstance().refreshNetworkState(context);
    }
}
