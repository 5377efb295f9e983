/*
 * Performs the database work for adding one download and is meant to run inside a transaction. It
 * marks the coordinator row as downloading, adds the task's length to the stored total, inserts a
 * pending-download row and then asks the manager to enqueue the download work. Any failed step
 * makes call() throw a rollback exception instead of returning false, so none of the partial
 * writes are kept.
 */
package com.fennolor.work.download;

import downloader.DownloadStatus;

import android.util.Pair;

import dao.CoordinatorInfoDao;
import dao.PendingDownloadDao;

import entity.CoordinatorInfo;
import entity.PendingDownloadInfo;

import com.fennolor.work.download.db.DownloadsDatabase;
import com.fennolor.work.download.db.RoomTransactionRollbackException;

import java.util.concurrent.Callable;

import logging.DownloadLogger;

class AddDownloadTaskCall implements Callable<Pair<Boolean, Long>> {
    final AddDownloadTask task;
    final DownloadsDatabase database;
    /**
     * Holds the new total computed in addDownloadTask so that call() can return it.
     */
    private long downloadTotalLength = 0;

    AddDownloadTaskCall(AddDownloadTask task, DownloadsDatabase database) {
        this.task = task;
        this.database = database;
    }

    private boolean addDownloadTask() {
        try {
            CoordinatorInfoDao coordinatorInfoDao = this.database.coordinatorDao();
            CoordinatorInfo coordinatorInfo = this.task.manager.getOrCreateCoordinatorInfo(coordinatorInfoDao);
            // The status update runs only when the coordinator is not already downloading, and it
            // must change exactly one row to count as success.
            if (coordinatorInfo.status != DownloadStatus.STATUS_DOWNLOADING.value && coordinatorInfoDao.updateStatus(DownloadStatus.STATUS_DOWNLOADING.value) != 1) {
                DownloadLogger.warn("AzureDownloads", String.format("AzureDownloadsManager.addDownloadTask@update coordinator info status failed|download_url=%s|download_dir=%s|length=%d", this.task.url, this.task.dir, this.task.length));
                return false;
            }
            // For example, a coordinator total of 1000 and a task length of 250 give 1250.
            long newTotalLength = coordinatorInfo.downloadTotalLength + this.task.length;
            this.downloadTotalLength = newTotalLength;
            if (coordinatorInfoDao.updateDownloadTotalLength(newTotalLength) != 1) {
                DownloadLogger.warn("AzureDownloads", String.format("AzureDownloadsManager.addDownloadTask@update download total length failed|download_url=%s|download_dir=%s|length=%d|download_total_length=%d", this.task.url, this.task.dir, this.task.length, this.downloadTotalLength));
                return false;
            }
            PendingDownloadDao pendingDownloadDao = this.database.pendingDownloadDao();
            PendingDownloadInfo pendingDownloadInfo = new PendingDownloadInfo();
            pendingDownloadInfo.url = this.task.url;
            // The hashes are String.hashCode values, which are equal for equal strings, and they
            // are stored next to the full url and dir.
            pendingDownloadInfo.urlHash = this.task.url.hashCode();
            pendingDownloadInfo.dir = this.task.dir;
            pendingDownloadInfo.dirHash = this.task.dir.hashCode();
            pendingDownloadInfo.length = this.task.length;
            // A row id of -1 from insert counts as failure.
            if (pendingDownloadDao.insert(pendingDownloadInfo) == -1) {
                DownloadLogger.warn("AzureDownloads", String.format("AzureDownloadsManager.addDownloadTask@insert pending download info failed|download_url=%s|download_dir=%s|length=%d", this.task.url, this.task.dir, this.task.length));
                return false;
            }
            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug("AzureDownloads", String.format("AzureDownloadsManager.addDownloadTask@add download task done|download_url=%s|download_dir=%s|length=%d|download_total_length=%d", this.task.url, this.task.dir, this.task.length, this.downloadTotalLength));
            }
            // The enqueue result decides the outcome, so a failed enqueue also rolls back the rows
            // written above.
            return this.task.manager.enqueueDownloadWork(this.task.context);
        } catch (Throwable e) {
            DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.addDownloadTask@add download task failed|download_url=%s|download_dir=%s|length=%d", this.task.url, this.task.dir, this.task.length), e);
            return false;
        }
    }

    @Override
    public Pair<Boolean, Long> call() {
        if (addDownloadTask()) {
            return new Pair<>(true, this.downloadTotalLength);
        }
        // Throwing here rolls back the transaction rather than committing partial writes;
        // AddDownloadTask catches this exception and logs it.
        throw new RoomTransactionRollbackException();
    }
}
