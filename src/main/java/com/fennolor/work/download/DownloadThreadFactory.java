package com.fennolor.work.download;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the manager's threads and keeps them from holding the process open.
 */
class DownloadThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "azure-downloads-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
