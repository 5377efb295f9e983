package com.fennolor.work.download;

import android.content.Context;
import android.util.Pair;

import downloader.DownloadCallback;

import com.fennolor.work.download.db.DownloadsDatabase;
import com.fennolor.work.download.db.RoomTransactionRollbackException;

import logging.DownloadLogger;

/**
 * Records a new download in one transaction. Only on success does it publish the new total length
 * to the manager.
 */
class AddDownloadTask implements Runnable {
    final AzureDownloadsManager this$0;
    final DownloadCallback val$callback;
    final Context val$context;
    final String val$dir;
    final long val$length;
    final String val$url;

    AddDownloadTask(AzureDownloadsManager manager, Context context, String url, String dir, long length, DownloadCallback callback) {
        this.this$0 = manager;
        this.val$context = context;
        this.val$url = url;
        this.val$dir = dir;
        this.val$length = length;
        this.val$callback = callback;
    }

    @Override
    public void run() {
        // The callback gets this (false, 0) result whenever the transaction throws before
        // returning a pair.
        Pair pair = new Pair(Boolean.FALSE, 0L);
        try {
            try {
                DownloadsDatabase database = this.this$0.getDatabase(this.val$context);
                pair = (Pair) database.runInTransaction(new AddDownloadTaskCall(this, database));
                // totalBytes changes only after a committed add, so a rolled-back add never alters
                // the in-memory total.
                if (((Boolean) pair.first).booleanValue()) {
                    this.this$0.totalBytes.set(((Long) pair.second).longValue());
                }
            } catch (RoomTransactionRollbackException e) {
                DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.addDownloadTask@add download task failed, because of transaction rollback|download_url=%s|download_dir=%s|length=%d", new Object[]{this.val$url, this.val$dir, Long.valueOf(this.val$length)}), e);
            } catch (Throwable e) {
                DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.addDownloadTask@add download task failed|download_url=%s|download_dir=%s|length=%d", new Object[]{this.val$url, this.val$dir, Long.valueOf(this.val$length)}), e);
            }
        } finally {
            // The callback always gets a result, and anyone waiting on it is woken up.
            if (this.val$callback != null) {
                try {
                    this.val$callback.onResult((Boolean) pair.first);
                } catch (Throwable e) {
                    DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.addDownloadTask@callback failed|download_url=%s|download_dir=%s|length=%d", new Object[]{this.val$url, this.val$dir, Long.valueOf(this.val$length)}), e);
                } finally {
                    // Holding the callback's monitor is required for notifyAll. This also runs
                    // when onResult throws, so waiters are never left blocked.
                    synchronized (this.val$callback) {
                        this.val$callback.notifyAll();
                    }
                }
            }
        }
    }
}
