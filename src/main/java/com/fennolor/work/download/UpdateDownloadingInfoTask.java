/*
 * Runs the downloading-info update in a database transaction, passes any resulting progress data
 * to the manager, and tells the callback whether the update succeeded. On rollback or any other
 * error the default pair is kept, so the callback receives the input data with false and no
 * progress is reported. Threads waiting on the callback object are woken afterwards in every case.
 */
package com.fennolor.work.download;

import android.content.Context;
import android.util.Pair;

import androidx.work.Data;

import com.fennolor.work.download.db.DownloadsDatabase;
import com.fennolor.work.download.db.RoomTransactionRollbackException;

import logging.DownloadLogger;

class UpdateDownloadingInfoTask implements Runnable {

    UpdateDownloadingInfoTask(AzureDownloadsManager manager,
                              Data data, Context context,
                              int downloadingId, int pendingId,
                              downloader.DownloadCallback callback) {
        this.manager = manager;
        this.data = data;
        this.context = context;
        this.downloadingId = downloadingId;
        this.pendingId = pendingId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Defaults to no progress and a false flag, which is what the finally block delivers when
        // the transaction fails.
        Pair<Data, Pair<Data, Boolean>> pair = new Pair<Data, Pair<Data, Boolean>>(null, new Pair<>(data, false));

        try {
            DownloadsDatabase database = manager.getDatabase(context);

            pair = database.runInTransaction(new UpdateDownloadingInfoCallable(this, database));
        } catch (RoomTransactionRollbackException e4) {
            DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.updateDownloadingInfo@operate failed, because of transaction rollback|pending_id=%d|downloading_id=%d|data=%s", pendingId, downloadingId, data), e4);
        } catch (Throwable th) {
            DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.updateDownloadingInfo@operate failed|pending_id=%d|downloading_id=%d|data=%s", pendingId, downloadingId, data), th);
        } finally {
            // Progress is reported only when the transaction returned progress data, which happens
            // only if a downloaded length was written.
            if (pair.first != null) {
                manager.reportProgress(pair.first);
            }
            if (callback != null) {
                try {
                    // The callback receives the input data paired with the success flag; an
                    // exception it throws is logged, not propagated.
                    callback.onResult(pair.second);
                } catch (Throwable e) {
                    DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.updateDownloadingInfo@callback failed|pending_id=%d|downloading_id=%d|data=%s", pendingId, downloadingId, data), e);
                } finally {
                    // Wake up any thread waiting on the callback for the result.
                    synchronized (callback) {
                        callback.notifyAll();
                    }
                }
            }
        }
    }

    final AzureDownloadsManager manager;
    final Data data;
    final Context context;
    final int downloadingId;
    final int pendingId;
    final downloader.DownloadCallback callback;
}
