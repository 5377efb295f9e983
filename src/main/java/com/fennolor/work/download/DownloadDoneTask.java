/*
 * Records that one download has finished. It opens the manager's database and runs a
 * DownloadDoneTransaction inside Room's runInTransaction. If the transaction succeeds with a
 * positive total, that total is published to the manager's downloadedBytes. Every failure,
 * including the rollback the transaction throws on purpose, is logged with the pending id,
 * downloading id, uuid and status. A non-null callback is then told whether the transaction
 * succeeded and is notified on its own monitor, so a thread waiting on that callback object can
 * resume.
 */
package com.fennolor.work.download;

import downloader.DownloadCallback;
import downloader.DownloadingInfoStatus;

import android.content.Context;
import android.util.Pair;

import com.fennolor.work.download.db.DownloadsDatabase;
import com.fennolor.work.download.db.RoomTransactionRollbackException;

import java.util.UUID;

import logging.DownloadLogger;

class DownloadDoneTask implements Runnable {

    final AzureDownloadsManager manager;
    final Context context;

    final int pendingId;
    final int downloadingId;
    final UUID uuid;
    final DownloadingInfoStatus status;
    final DownloadCallback callback;

    DownloadDoneTask(AzureDownloadsManager manager, Context context, int pendingId,
                     int downloadingId, UUID uuid, DownloadingInfoStatus status,
                     DownloadCallback callback) {
        this.manager = manager;
        this.context = context;
        this.pendingId = pendingId;
        this.downloadingId = downloadingId;
        this.uuid = uuid;
        this.status = status;
        this.callback = callback;
    }

    @Override
    public void run() {
        // This default makes the finally block report false when getDatabase or the transaction
        // throws before any result is assigned.
        Pair<Boolean, Long> result = new Pair<>(false, 0L);
        try {
            DownloadsDatabase database = manager.getDatabase(context);
            result = database.runInTransaction(new DownloadDoneTransaction(this, database));

            // The transaction can succeed with a total of 0 when a canceled download had no
            // downloading row. Requiring second > 0 keeps that case from overwriting
            // downloadedBytes with 0.
            if (result.first && result.second > 0) {
                manager.downloadedBytes.set(result.second);
            }
        } catch (RoomTransactionRollbackException e) {
            // 说明数据库操作发生了错误
            DownloadLogger.errorWithCause("AzureDownloads",
                    String.format("AzureDownloadsManager.onDownloadDone@operate failed, " +
                                    "because of transaction rollback|pending_id=%d|" +
                                    "downloading_id=%d|uuid=%s|status=%s",
                            pendingId, downloadingId, uuid, status),
                    e);
        } catch (Throwable t) {
            // 其他原因导致的发生错误
            DownloadLogger.errorWithCause("AzureDownloads",
                    String.format("AzureDownloadsManager.onDownloadDone@operate failed|" +
                                    "pending_id=%d|downloading_id=%d|uuid=%s|status=%s",
                            pendingId, downloadingId, uuid, status),
                    t);
        } finally {
            // A null callback means no caller is waiting, so no result or wake-up is sent.
            if (callback != null) {
                // Exceptions from onResult are caught here so the notifyAll below still runs and a
                // waiting thread is not left blocked.
                try {
                    callback.onResult(result.first);
                } catch (Throwable t) {
                    DownloadLogger.errorWithCause("AzureDownloads",
                            String.format("AzureDownloadsManager.onDownloadDone@callback " +
                                            "failed|pending_id=%d|downloading_id=%d|uuid=%s|status=%s",
                                    pendingId, downloadingId, uuid, status),
                            t);
                } finally {
                    // notifyAll must be called while holding the callback's monitor, otherwise
                    // Java throws IllegalMonitorStateException.
                    synchronized (callback) {
                        callback.notifyAll();
                    }
                }
            }
        }
    }
}
