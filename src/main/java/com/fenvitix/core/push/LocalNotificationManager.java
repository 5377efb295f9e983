package com.fenvitix.core.push;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Prepares local notifications: their channel is created once the SDK starts with them enabled.
 */
public class LocalNotificationManager {
    public static final String CHANNEL_ID = "intl_local_notification";

    public void initialize(Activity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                NotificationManager.IMPORTANCE_DEFAULT));
    }
}
