package com.fennolor.work.download;

import android.content.Context;

import downloader.DownloadCallback;

import com.fennolor.work.download.db.DownloadsDatabase;
import com.fennolor.work.download.db.RoomTransactionRollbackException;

import logging.DownloadLogger;

/**
 * Writes the paused flag inside one database transaction and always reports the outcome to the
 * callback, if one is given.
 */
class UpdatePauseTask implements Runnable {
    final AzureDownloadsManager this$0;
    final DownloadCallback val$callback;
    final Context val$context;
    final boolean val$paused;

    UpdatePauseTask(AzureDownloadsManager manager, Context context, boolean paused, DownloadCallback callback) {
        this.this$0 = manager;
        this.val$context = context;
        this.val$paused = paused;
        this.val$callback = callback;
    }

    @Override
    public void run() {
        // Stays false if the transaction throws, so a rollback or any other error reaches the
        // callback as failure.
        boolean booleanValue = false;
        try {
            try {
                DownloadsDatabase database = this.this$0.getDatabase(this.val$context);
                booleanValue = ((Boolean) database.runInTransaction(new UpdatePauseStatusCallable(this, database))).booleanValue();
            } catch (RoomTransactionRollbackException e) {
                DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.updatePauseStatus@operate failed, because of transaction rollback|paused=%b", new Object[]{Boolean.valueOf(this.val$paused)}), e);
            } catch (Throwable e) {
                DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.updatePauseStatus@operate failed|paused=%b", new Object[]{Boolean.valueOf(this.val$paused)}), e);
            }
        } finally {
            // The callback always gets a result, and anyone waiting on it is woken up.
            if (this.val$callback != null) {
                try {
                    this.val$callback.onResult(booleanValue);
                } catch (Throwable e) {
                    DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.updatePauseStatus@callback failed|paused=%b", new Object[]{Boolean.valueOf(this.val$paused)}), e);
                } finally {
                    // notifyAll must be called while holding the callback's monitor, or it throws
                    // IllegalMonitorStateException. It runs even when onResult throws.
                    synchronized (this.val$callback) {
                        this.val$callback.notifyAll();
                    }
                }
            }
        }
    }
}
