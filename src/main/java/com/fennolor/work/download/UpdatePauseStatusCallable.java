/*
 * Inside a transaction, sets the single coordinator status to paused or downloading according to
 * the task, and when resuming also asks the manager to enqueue download work. Any failed step
 * returns false, which call turns into a rollback exception so the status change is undone. The
 * first downloading row is read only to appear in log messages.
 */
package com.fennolor.work.download;

import downloader.DownloadStatus;

import dao.CoordinatorInfoDao;

import entity.DownloadingInfo;

import com.fennolor.work.download.db.DownloadsDatabase;
import com.fennolor.work.download.db.RoomTransactionRollbackException;

import java.util.concurrent.Callable;

import logging.DownloadLogger;

class UpdatePauseStatusCallable implements Callable<Boolean> {

    UpdatePauseStatusCallable(UpdatePauseTask task, DownloadsDatabase database) {
        this.task = task;
        this.database = database;
    }

    private boolean updatePauseStatus() {
        CoordinatorInfoDao coordinatorInfoDao;
        try {
            coordinatorInfoDao = database.coordinatorDao();
            // A null coordinator aborts before any status is written.
            if (task.manager.getOrCreateCoordinatorInfo(coordinatorInfoDao) == null) {
                DownloadLogger.warn("AzureDownloads", String.format("AzureDownloadsManager.updatePauseStatus@download coordinator info is null|paused=%b", task.paused));
                return false;
            }

            DownloadingInfo downloadingInfo = database.downloadingDao().getFirst();
            // The status update takes no id and must change exactly one row to succeed.
            int result = coordinatorInfoDao.updateStatus((task.paused ? DownloadStatus.STATUS_PAUSED : DownloadStatus.STATUS_DOWNLOADING).value);
            if (result != 1) {
                DownloadLogger.warn("AzureDownloads", String.format("AzureDownloadsManager.updatePauseStatus@update pause status failed|paused=%b|downloading_info=%s", task.paused, downloadingInfo));
                return false;
            }

            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug("AzureDownloads", String.format("AzureDownloadsManager.updatePauseStatus@update pause status success|paused=%b|downloading_info=%s", task.paused, downloadingInfo));
            }

            // Pausing ends here; only a resume goes on to enqueue work.
            if (task.paused) {
                return true;
            }

            // When resuming, the enqueue result decides success, so a false result also rolls back
            // the status change.
            return task.manager.enqueueDownloadWork(task.context);
        } catch (Throwable e) {
            DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.updatePauseStatus@occurs error|paused=%b", task.paused), e);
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
