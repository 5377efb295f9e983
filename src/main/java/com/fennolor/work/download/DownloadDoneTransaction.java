/*
 * Does the database work for finishing one download inside a Room transaction. It checks and
 * deletes the pending row and the downloading row that match the task's ids. It then inserts a
 * downloaded row carrying the task's status code and adds the download's length to the
 * coordinator's running total. handleDownloadDone signals any mismatch or failed write by
 * returning false, and call turns false into RoomTransactionRollbackException so every delete and
 * insert made so far is undone. When the coordinator is canceled, missing rows are accepted
 * instead of being treated as errors.
 */
package com.fennolor.work.download;

import android.util.Pair;

import dao.CoordinatorInfoDao;
import dao.DownloadedDao;
import dao.DownloadingDao;
import dao.PendingDownloadDao;

import entity.CoordinatorInfo;
import entity.DownloadedInfo;
import entity.DownloadingInfo;
import entity.PendingDownloadInfo;

import com.fennolor.work.download.db.DownloadsDatabase;
import com.fennolor.work.download.db.RoomTransactionRollbackException;

import java.util.concurrent.Callable;

import logging.DownloadLogger;

class DownloadDoneTransaction implements Callable<Pair<Boolean, Long>> {

    final DownloadDoneTask task;
    final DownloadsDatabase database;

    /**
     * Stays 0 unless the coordinator total is updated, so the canceled path without a downloading
     * row returns (true, 0).
     */
    private long downloadedTotalLength;

    DownloadDoneTransaction(
            DownloadDoneTask task,
            DownloadsDatabase database) {
        this.task = task;
        this.database = database;
        downloadedTotalLength = 0;
    }

    /**
     * Returns true only when every row check and write matched the expected outcome. Any false
     * result, or any exception caught below, leads call to force a rollback.
     */
    private boolean handleDownloadDone() {
        try {
            CoordinatorInfoDao coordinatorInfoDao = database.coordinatorDao();
            CoordinatorInfo coordinatorInfo = task.manager
                    .getOrCreateCoordinatorInfo(coordinatorInfoDao);

            // Read before the row lookups because it decides whether a missing pending or
            // downloading row is an error or simply a canceled download.
            boolean isStatusCanceled = task.manager.isStatusCanceled(coordinatorInfo);

            PendingDownloadDao pendingDownloadDao = database.pendingDownloadDao();
            PendingDownloadInfo pendingDownloadInfo = pendingDownloadDao.getById(task.pendingId);

            // When canceled, a missing pending row is skipped and the downloading row is still
            // processed.
            if (pendingDownloadInfo == null) {
                if (!isStatusCanceled) {
                    DownloadLogger.error("AzureDownloads",
                            String.format("AzureDownloadsManager.onDownloadDone@pending download info is null|pending_id=%d|downloading_id=%d|uuid=%s|status=%s",
                            task.pendingId, task.downloadingId, task.uuid, task.status));
                    return false;
                }
            } else {
                // The pending row must link to this task's downloading row. For example, if
                // pending row 7 links to downloading row 3 but the task carries downloading id 4,
                // the call returns false and nothing is deleted.
                if (!(pendingDownloadInfo.id == task.pendingId &&
                        pendingDownloadInfo.downloadingId == task.downloadingId)) {
                    DownloadLogger.error("AzureDownloads",
                            String.format("AzureDownloadsManager.onDownloadDone@pending download info not match|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|pending_download_info=%s",
                                    task.pendingId, task.downloadingId, task.uuid,
                                    task.status, pendingDownloadInfo));
                    return false;
                }

                int rows = pendingDownloadDao.deleteById(pendingDownloadInfo.id);
                // Exactly one row must be deleted; any other count rolls back the whole
                // transaction.
                if (rows != 1) {
                    DownloadLogger.error("AzureDownloads",
                            String.format("AzureDownloadsManager.onDownloadDone@delete pending download info failed|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|pending_download_info=%s",
                                    task.pendingId, task.downloadingId, task.uuid,
                                    task.status, pendingDownloadInfo));
                    return false;
                }
            }

            DownloadingDao downloadingDao = database.downloadingDao();
            DownloadingInfo downloadingInfo = downloadingDao.getById(task.downloadingId);

            // Same rule as for the pending row: a missing downloading row is tolerated only when
            // the coordinator is canceled.
            if (downloadingInfo == null) {
                if (!isStatusCanceled) {
                    DownloadLogger.error("AzureDownloads",
                            String.format("AzureDownloadsManager.onDownloadDone@downloading info is null|pending_id=%d|downloading_id=%d|uuid=%s|status=%s",
                                    task.pendingId, task.downloadingId, task.uuid, task.status));
                    return false;
                }
            } else {
                // Checks the reverse link as well, so both rows must point at each other before
                // either one stays deleted.
                if (!(downloadingInfo.id == task.downloadingId &&
                        downloadingInfo.pendingId == task.pendingId)) {
                    DownloadLogger.error("AzureDownloads",
                            String.format("AzureDownloadsManager.onDownloadDone@downloading info not match|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|downloading_info=%s",
                                    task.pendingId, task.downloadingId, task.uuid,
                                    task.status, downloadingInfo));
                    return false;
                }

                int rows = downloadingDao.deleteById(downloadingInfo.id);
                if (rows != 1) {
                    DownloadLogger.error("AzureDownloads",
                            String.format("AzureDownloadsManager.onDownloadDone@delete downloading info failed|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|downloading_info=%s",
                                    task.pendingId, task.downloadingId, task.uuid,
                                    task.status, downloadingInfo));
                    return false;
                }
            }

            // Reached only on the canceled path. There is no length to record, so no downloaded
            // row is written and the coordinator total is left unchanged.
            if (downloadingInfo == null) {
                return true;
            }

            DownloadedDao downloadedDao = database.downloadedDao();
            DownloadedInfo downloadedInfo = new DownloadedInfo(downloadingInfo);
            // The stored status code comes from the task's reported status, not from the
            // downloading row.
            downloadedInfo.statusCode = task.status.statusCode;

            long downloadedId = downloadedDao.insert(downloadedInfo);
            // An insert id of -1 is treated as a failed insert.
            if (downloadedId == -1) {
                DownloadLogger.error("AzureDownloads",
                        String.format("AzureDownloadsManager.onDownloadDone@insert downloaded info failed|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|downloaded_info=%s",
                                task.pendingId, task.downloadingId, task.uuid, task.status, downloadedInfo));
                return false;
            }
            // Stores the new row id on the entity so the logs below show it.
            downloadedInfo.id = (int) downloadedId;

            // The total uses the coordinator row read at the start of this same transaction. For
            // example, 1000 stored bytes plus a length of 250 gives 1250, which is written back
            // and later returned to the task.
            downloadedTotalLength = coordinatorInfo.downloadedTotalLength + downloadingInfo.length;
            int rows = coordinatorInfoDao.updateDownloadedTotalLength(downloadedTotalLength);
            if (rows != 1) {
                DownloadLogger.error("AzureDownloads",
                        String.format("AzureDownloadsManager.onDownloadDone@update downloaded total length failed|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|downloaded_total_length=%d|downloaded_info=%s",
                                task.pendingId, task.downloadingId, task.uuid, task.status,
                                downloadedTotalLength, downloadedInfo));
                return false;
            }

            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug("AzureDownloads",
                        String.format("AzureDownloadsManager.onDownloadDone@operate success|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|downloaded_total_length=%d|downloaded_info=%s",
                                task.pendingId, task.downloadingId, task.uuid,
                                task.status, downloadedTotalLength, downloadedInfo));
            }

            return true;
        } catch (Throwable t) {
            // DAO exceptions end up here and become false, so they also lead to a rollback rather
            // than escaping the callable directly.
            DownloadLogger.errorWithCause("AzureDownloads",
                    String.format("AzureDownloadsManager.onDownloadDone@occurs error|pending_id=%d|downloading_id=%d|uuid=%s|status=%s",
                            task.pendingId, task.downloadingId, task.uuid, task.status), t);
        }
        return false;
    }

    @Override
    public Pair<Boolean, Long> call() {
        boolean result = handleDownloadDone();
        if (!result) {
            // Throwing from the callable is what makes runInTransaction roll back.
            // DownloadDoneTask catches this exception separately to log it as a rollback.
            throw new RoomTransactionRollbackException();
        }

        // Only this path returns a result, so the first element is true whenever the transaction
        // commits.
        return new Pair<>(true, downloadedTotalLength);
    }
}
