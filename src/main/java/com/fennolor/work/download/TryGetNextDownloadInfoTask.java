/*
 * Runs a database transaction that picks the next download and its coordinator record, copies the
 * coordinator's byte totals into the manager's counters, and hands the downloading info to the
 * callback. A rollback or any other error is logged with the pending id, downloading id and uuid,
 * and the callback then receives null. Threads waiting on the callback object are woken after it
 * runs, even if the lookup or the callback throws.
 */
package com.fennolor.work.download;

import android.content.Context;
import android.util.Pair;

import entity.DownloadingInfo;
import entity.CoordinatorInfo;

import com.fennolor.work.download.db.DownloadsDatabase;
import com.fennolor.work.download.db.RoomTransactionRollbackException;

import java.util.UUID;

import logging.DownloadLogger;

class TryGetNextDownloadInfoTask implements Runnable {

    TryGetNextDownloadInfoTask(AzureDownloadsManager manager, Context context, int pendingId, int downloadingId, UUID uuid, downloader.DownloadCallback callback) {
        this.manager = manager;
        this.context = context;
        this.pendingId = pendingId;
        this.downloadingId = downloadingId;
        this.uuid = uuid;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Starting with a pair of nulls lets the finally block hand null to the callback when the
        // transaction throws before returning.
        Pair<DownloadingInfo, CoordinatorInfo> pair = new Pair<>(null, null);
        try {
            DownloadsDatabase database = manager.getDatabase(context);
            pair = database.runInTransaction(new NextDownloadTransaction(this, database));
            // The counters change only when both halves were found; otherwise they keep their
            // previous values.
            if (null != pair.first && null != pair.second) {
                // For example, a coordinator with 2000 total and 500 downloaded bytes sets
                // totalBytes to 2000 and downloadedBytes to 500.
                manager.totalBytes.set(pair.second.downloadTotalLength);
                manager.downloadedBytes.set(pair.second.downloadedTotalLength);
            }
        } catch (RoomTransactionRollbackException e8) {
            DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@operate failed, because of transaction rollback|pending_id=%d|downloading_id=%d|uuid=%s", pendingId, downloadingId, uuid), e8);
        } catch (Throwable e2) {
            DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@operate failed|pending_id=%d|downloading_id=%d|uuid=%s", pendingId, downloadingId, uuid), e2);
        } finally {
            if (callback != null) {
                try {
                    // An exception from the callback is logged and swallowed, so the notify below
                    // still runs.
                    callback.onResult(pair.first);
                } catch (Throwable e) {
                    DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@callback failed|pending_id=%d|downloading_id=%d|uuid=%s", pendingId, downloadingId, uuid), e);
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
    final Context context;
    final int pendingId;
    final int downloadingId;
    final UUID uuid;
    final downloader.DownloadCallback callback;
}
