/*
 * Changes the stored paused state of downloads on a worker thread. It runs an
 * UpdatePauseStatusCallable inside a database transaction, then passes the result to the optional
 * callback and wakes every thread waiting on that callback.
 */
package com.fennolor.work.download;

import android.content.Context;

import downloader.DownloadCallback;

import com.fennolor.work.download.db.DownloadsDatabase;
import com.fennolor.work.download.db.RoomTransactionRollbackException;

import logging.DownloadLogger;

class UpdatePauseTask implements Runnable {
    final AzureDownloadsManager manager;
    final DownloadCallback callback;
    final Context context;
    final boolean paused;

    UpdatePauseTask(AzureDownloadsManager manager, Context context, boolean paused, DownloadCallback callback) {
        this.manager = manager;
        this.context = context;
        this.paused = paused;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Stays false if the transaction throws or rolls back, so the callback then reports
        // failure.
        boolean success = false;
        try {
            try {
                DownloadsDatabase database = this.manager.getDatabase(this.context);
                // A rollback exception from the callable ends up in the first catch below and
                // leaves success false.
                success = database.runInTransaction(new UpdatePauseStatusCallable(this, database));
            } catch (RoomTransactionRollbackException e) {
                DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.updatePauseStatus@operate failed, because of transaction rollback|paused=%b", this.paused), e);
            } catch (Throwable e) {
                DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.updatePauseStatus@operate failed|paused=%b", this.paused), e);
            }
        } finally {
            // The callback always gets a result, and anyone waiting on it is woken up.
            if (this.callback != null) {
                try {
                    this.callback.onResult(success);
                } catch (Throwable e) {
                    DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.updatePauseStatus@callback failed|paused=%b", this.paused), e);
                } finally {
                    // The monitor must be held for notifyAll to be legal, and it wakes any caller
                    // blocked on the callback.
                    synchronized (this.callback) {
                        this.callback.notifyAll();
                    }
                }
            }
        }
    }
}
