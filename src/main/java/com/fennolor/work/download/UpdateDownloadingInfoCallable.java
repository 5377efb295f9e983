/*
 * Applies the optional fields in the task's Data to one downloading row inside a transaction:
 * content length, downloaded length, status and worker id. A missing key (-1 or false) skips that
 * field, and any failed check or update makes call throw, which rolls back the writes already done
 * in the same transaction. When a downloaded length is written, the callable also builds progress
 * Data from the row, and call returns it alongside the original data and a true flag.
 */
package com.fennolor.work.download;

import android.util.Pair;

import androidx.work.Data;

import dao.DownloadingDao;

import entity.DownloadingInfo;

import com.fennolor.work.download.db.DownloadsDatabase;
import com.fennolor.work.download.db.RoomTransactionRollbackException;

import java.util.concurrent.Callable;

import logging.DownloadLogger;

class UpdateDownloadingInfoCallable implements Callable<Pair<Data, Pair<Data, Boolean>>> {

    UpdateDownloadingInfoCallable(UpdateDownloadingInfoTask task, DownloadsDatabase database) {
        this.task = task;
        this.database = database;

        // Set only when the input carries downloaded_length; otherwise it stays null and call
        // returns no progress data.
        workInfo = null;
    }

    /**
     * Returns false rather than throwing for every failure, including exceptions, so call has a
     * single place that turns failure into a rollback.
     */
    private boolean updateDownloadingInfo() {
        try {
            DownloadingDao downloadingDao = database.downloadingDao();
            DownloadingInfo downloadingInfo = downloadingDao.getById(task.downloadingId);
            // A missing row counts as success when the manager reports the download cancelled in
            // the database, because there is then nothing to update; otherwise it is a failure.
            if (downloadingInfo == null) {
                if (task.manager.isCanceledInDatabase(database)) {
                    DownloadLogger.info("AzureDownloads", String.format("AzureDownloadsManager.updateDownloadingInfo@downloading info is null|pending_id=%d|downloading_id=%d|data=%s", task.pendingId, task.downloadingId, task.data));
                    return true;
                }
                DownloadLogger.warn("AzureDownloads", String.format("AzureDownloadsManager.updateDownloadingInfo@downloading info is null|pending_id=%d|downloading_id=%d|data=%s", task.pendingId, task.downloadingId, task.data));
                return false;
            }

            // Rejects a row whose id or pending id differs from the task's, so a row belonging to
            // another pending entry is never changed.
            if (downloadingInfo.id != task.downloadingId || downloadingInfo.pendingId != task.pendingId) {
                DownloadLogger.warn("AzureDownloads", String.format("AzureDownloadsManager.updateDownloadingInfo@downloading info not match|pending_id=%d|downloading_id=%d|data=%s|downloading_info=%s", task.pendingId, task.downloadingId, task.data, downloadingInfo));
                return false;
            }

            // -1 means the key is absent, so a length of -1 can never be written.
            long contentLength = task.data.getLong("content_length", -1);
            // The DAO must report exactly one changed row; zero rows fails the whole update.
            if (contentLength != -1 && downloadingDao.updateContentLength(downloadingInfo.id, contentLength) != 1) {
                DownloadLogger.warn("AzureDownloads", String.format("AzureDownloadsManager.updateDownloadingInfo@update content length failed|pending_id=%d|downloading_id=%d|data=%s|downloading_info=%s", task.pendingId, task.downloadingId, task.data, downloadingInfo));
                return false;
            }

            long downloadedLength = task.data.getLong("downloaded_length", -1);
            if (downloadedLength != -1) {
                int result = downloadingDao.updateDownloadedLength(downloadingInfo.id, downloadedLength);
                if (result != 1) {
                    DownloadLogger.warn("AzureDownloads", String.format("AzureDownloadsManager.updateDownloadingInfo@update downloaded length failed|pending_id=%d|downloading_id=%d|data=%s|downloading_info=%s", task.pendingId, task.downloadingId, task.data, downloadingInfo));
                    return false;
                }

                // Content length falls back to the row's stored value when the input has none:
                // with downloaded_length 300, no content_length and a stored 1000, the progress
                // data holds 1000 and 300. It is built before the status update, so a later
                // failure throws and this data is never returned.
                workInfo = new Data.Builder().putLong("download_id", downloadingInfo.id).putString("download_url", downloadingInfo.url).putString("download_dir", downloadingInfo.dir).putLong("content_length", contentLength != -1 ? contentLength : downloadingInfo.contentLength).putLong("downloaded_length", downloadedLength).build();
            }

            int status = task.data.getInt("status", -1);
            if (status != -1 && downloadingDao.updateStatus(downloadingInfo.id, status) != 1) {
                DownloadLogger.warn("AzureDownloads", String.format("AzureDownloadsManager.updateDownloadingInfo@update status failed|pending_id=%d|downloading_id=%d|data=%s|downloading_info=%s", task.pendingId, task.downloadingId, task.data, downloadingInfo));
                return false;
            }

            // The boolean worker_id key only marks that the two UUID halves are present; the
            // halves default to 0 if missing.
            if (task.data.getBoolean("worker_id", false)) {
                long leastSigBits = task.data.getLong("worker_id_least_sig_bits", 0);
                long mostSigBits = task.data.getLong("worker_id_most_sig_bits", 0);
                if (downloadingDao.updateWorkerId(downloadingInfo.id, leastSigBits, mostSigBits) != 1) {
                    DownloadLogger.warn("AzureDownloads", String.format("AzureDownloadsManager.updateDownloadingInfo@update worker id failed|pending_id=%d|downloading_id=%d|data=%s|downloading_info=%s", task.pendingId, task.downloadingId, task.data, downloadingInfo));
                    return false;
                }
            }

            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug("AzureDownloads", String.format("AzureDownloadsManager.updateDownloadingInfo@update data success|pending_id=%d|downloading_id=%d|data=%s|downloading_info=%s", task.pendingId, task.downloadingId, task.data, downloadingInfo));
            }

            return true;
        } catch (Throwable e) {
            DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.updateDownloadingInfo@occurs error|pending_id=%d|downloading_id=%d|data=%s", task.pendingId, task.downloadingId, task.data), e);
            return false;
        }
    }

    @Override
    public Pair<Data, Pair<Data, Boolean>> call() {
        if (!updateDownloadingInfo()) {
            // Throwing rolls back the surrounding transaction.
            throw new RoomTransactionRollbackException();
        }
        // The inner pair carries the untouched input data and true, matching the false default
        // that the task reports on failure.
        return new Pair<Data, Pair<Data, Boolean>>(workInfo, new Pair<>(task.data, true));
    }

    final UpdateDownloadingInfoTask task;
    final DownloadsDatabase database;
    private Data workInfo;
}
