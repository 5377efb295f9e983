package com.fennolor;

import android.app.Application;

import androidx.work.Configuration;

/**
 * The app's Application. WorkManager initializes itself on first use from the configuration given
 * here.
 */
public class GameApplication extends Application implements Configuration.Provider {
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
