package com.fenvitix.core.lifecycle;

import android.content.Intent;
import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.core.interfaces.ILifeCycle;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel's lifecycle observer: hands the game activity's results and its end to the handlers
 * queued in the channel's message queue. Handlers may remove themselves, so each call goes over a
 * copy.
 */
public class ActivityEventObserver implements ILifeCycle {
    private final SparseArray<IActivityEventHandler> queue;

    protected ActivityEventObserver(SparseArray<IActivityEventHandler> queue) {
        this.queue = queue;
    }

    private List<IActivityEventHandler> handlers() {
        List<IActivityEventHandler> handlers = new ArrayList<>();
        for (int i = 0; i < queue.size(); i++) {
            handlers.add(queue.valueAt(i));
        }
        return handlers;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityEventHandler handler : handlers()) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        for (IActivityEventHandler handler : handlers()) {
            handler.onDestroy();
        }
    }
}
