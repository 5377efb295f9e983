package com.fenvitix;

import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.core.lifecycle.ActivityEventObserver;

/**
 * Hands the game activity's results to the VK login's queued handlers.
 */
public class VKLifeCycleObserver extends ActivityEventObserver {
    public static SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();

    public VKLifeCycleObserver() {
        super(mActivityMessageQueue);
    }
}
