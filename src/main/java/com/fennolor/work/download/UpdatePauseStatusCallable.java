package com.fennolor.work.download;

import downloader.DownloadStatus;

import dao.CoordinatorInfoDao;

import entity.DownloadingInfo;

import com.fennolor.work.download.db.DownloadsDatabase;
import com.fennolor.work.download.db.RoomTransactionRollbackException;

import java.util.concurrent.Callable;

import logging.DownloadLogger;

/**
 * Transaction body that sets the coordinator status to paused or downloading and, on resume,
 * enqueues download work. Any failure rolls back the status change.
 */
class UpdatePauseStatusCallable implements Callable<Boolean> {

    UpdatePauseStatusCallable(UpdatePauseTask task, DownloadsDatabase database) {
        this.task = task;
        this.database = database;
    }

    private boolean updatePauseStatus() {
        CoordinatorInfoDao coordinatorInfoDao;
        try {
            coordinatorInfoDao = database.pendingDownloadDao();
            if (task.this$0.getOrCreateCoordinatorInfo(coordinatorInfoDao) == null) {
                DownloadLogger.warn("AzureDownloads", String.format("AzureDownloadsManager.updatePauseStatus@download coordinator info is null|paused=%b", task.val$paused));
                return false;
            }

            // Read only so it can appear in the log lines below.
            DownloadingInfo downloadingInfo = database.downloadingDao().getFirst();
            int result = coordinatorInfoDao.updateStatus((task.val$paused ? DownloadStatus.STATUS_PAUSED : DownloadStatus.STATUS_DOWNLOADING).value);
            // Exactly one coordinator row is expected to change.
            if (result != 1) {
                DownloadLogger.warn("AzureDownloads", String.format("AzureDownloadsManager.updatePauseStatus@update pause status failed|paused=%b|downloading_info=%s", task.val$paused, downloadingInfo));
                return false;
            }

            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug("AzureDownloads", String.format("AzureDownloadsManager.updatePauseStatus@update pause status success|paused=%b|downloading_info=%s", task.val$paused, downloadingInfo));
            }

            if (task.val$paused) {
                return true;
            }

            // Runs inside the transaction. If enqueueing returns false, the status change to
            // downloading is rolled back.
            return task.this$0.enqueueDownloadWork(task.val$context);
        } catch (Throwable e) {
            DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.updatePauseStatus@occurs error|paused=%b", task.val$paused), e);
            return false;
        }
    }

    @Override
    public Boolean call() {
        if (!updatePauseStatus()) {
            // Throwing rolls back the surrounding transaction.
            throw new RoomTransactionRollbackException();
        }
        return true;
    }

    final UpdatePauseTask task;
    final DownloadsDatabase database;
}
