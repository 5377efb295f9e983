package com.fenvitix;

import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.core.lifecycle.ActivityEventObserver;

/**
 * Hands the game activity's results to the Twitter login's queued handlers.
 */
public class TwitterLifeCycleObserver extends ActivityEventObserver {
    public static SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();

    public TwitterLifeCycleObserver() {
        super(mActivityMessageQueue);
    }
}
