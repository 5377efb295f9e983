/*
 * Records a new download request in the downloads database on a worker thread and reports whether
 * it succeeded. The run method opens the database through the manager and runs an
 * AddDownloadTaskCall inside one transaction, which yields a success flag and the new running byte
 * total. On success the manager's totalBytes is updated to that total. Whatever happens, the
 * optional callback receives the flag and every thread waiting on the callback object is woken.
 */
package com.fennolor.work.download;

import android.content.Context;
import android.util.Pair;

import downloader.DownloadCallback;

import com.fennolor.work.download.db.DownloadsDatabase;
import com.fennolor.work.download.db.RoomTransactionRollbackException;

import logging.DownloadLogger;

class AddDownloadTask implements Runnable {
    final AzureDownloadsManager manager;
    final DownloadCallback callback;
    final Context context;
    final String dir;
    final long length;
    final String url;

    AddDownloadTask(AzureDownloadsManager manager, Context context, String url, String dir, long length, DownloadCallback callback) {
        this.manager = manager;
        this.context = context;
        this.url = url;
        this.dir = dir;
        this.length = length;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Starts as (false, 0) so that any failure leaves the callback with false and totalBytes
        // untouched.
        Pair<Boolean, Long> pair = new Pair<>(false, 0L);
        try {
            try {
                DownloadsDatabase database = this.manager.getDatabase(this.context);
                // The callable throws instead of returning false, so a value reaches pair only
                // when every step succeeded.
                pair = database.runInTransaction(new AddDownloadTaskCall(this, database));
                if (pair.first) {
                    // Publishes the committed total; for example, a stored total of 1000 plus a
                    // length of 250 sets 1250.
                    this.manager.totalBytes.set(pair.second);
                }
            } catch (RoomTransactionRollbackException e) {
                DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.addDownloadTask@add download task failed, because of transaction rollback|download_url=%s|download_dir=%s|length=%d", this.url, this.dir, this.length), e);
            } catch (Throwable e) {
                DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.addDownloadTask@add download task failed|download_url=%s|download_dir=%s|length=%d", this.url, this.dir, this.length), e);
            }
        } finally {
            // The callback always gets a result, and anyone waiting on it is woken up.
            if (this.callback != null) {
                try {
                    this.callback.onResult(pair.first);
                } catch (Throwable e) {
                    DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.addDownloadTask@callback failed|download_url=%s|download_dir=%s|length=%d", this.url, this.dir, this.length), e);
                } finally {
                    // notifyAll needs the callback's monitor, otherwise it throws
                    // IllegalMonitorStateException; this lets a caller block on the callback until
                    // the result is delivered.
                    synchronized (this.callback) {
                        this.callback.notifyAll();
                    }
                }
            }
        }
    }
}
