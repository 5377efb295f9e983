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

/**
 * Body of the add transaction. It returns (true, new total) on success; any failure throws so the
 * whole transaction rolls back.
 */
class AddDownloadTaskCall implements Callable<Pair<Boolean, Long>> {
    final AddDownloadTask this$1;
    final DownloadsDatabase val$db;
    /**
     * Set before the total-length update, so the failure log shows the total that was attempted.
     */
    private long val$downloadTotalLength = 0;

    AddDownloadTaskCall(AddDownloadTask task, DownloadsDatabase database) {
        this.this$1 = task;
        this.val$db = database;
    }

    private boolean addDownloadTask() {
        try {
            CoordinatorInfoDao coordinatorInfoDao = this.val$db.pendingDownloadDao();
            CoordinatorInfo coordinatorInfo = this.this$1.this$0.getOrCreateCoordinatorInfo(coordinatorInfoDao);
            // The status is written only if it is not already downloading. An update that changes
            // anything other than exactly one row counts as failure.
            if (coordinatorInfo.status != DownloadStatus.STATUS_DOWNLOADING.value && coordinatorInfoDao.updateStatus(DownloadStatus.STATUS_DOWNLOADING.value) != 1) {
                DownloadLogger.warn("AzureDownloads", String.format("AzureDownloadsManager.addDownloadTask@update coordinator info status failed|download_url=%s|download_dir=%s|length=%d", new Object[]{this.this$1.val$url, this.this$1.val$dir, Long.valueOf(this.this$1.val$length)}));
                return false;
            }
            // For example, an existing total of 1000 plus a length of 250 gives 1250.
            long newTotalLength = coordinatorInfo.downloadTotalLength + this.this$1.val$length;
            this.val$downloadTotalLength = newTotalLength;
            if (coordinatorInfoDao.updateDownloadTotalLength(newTotalLength) != 1) {
                DownloadLogger.warn("AzureDownloads", String.format("AzureDownloadsManager.addDownloadTask@update download total length failed|download_url=%s|download_dir=%s|length=%d|download_total_length=%d", new Object[]{this.this$1.val$url, this.this$1.val$dir, Long.valueOf(this.this$1.val$length), Long.valueOf(this.val$downloadTotalLength)}));
                return false;
            }
            // String.hashCode is deterministic, so stored hashes match hashes recomputed later
            // from the same url and dir.
            int hashCode = this.this$1.val$url.hashCode();
            int hashCode2 = this.this$1.val$dir.hashCode();
            PendingDownloadDao pendingDownloadDao = this.val$db.coordinatorDao();
            PendingDownloadInfo pendingDownloadInfo = new PendingDownloadInfo();
            pendingDownloadInfo.url = this.this$1.val$url;
            pendingDownloadInfo.urlHash = hashCode;
            pendingDownloadInfo.dir = this.this$1.val$dir;
            pendingDownloadInfo.dirHash = hashCode2;
            pendingDownloadInfo.length = this.this$1.val$length;
            // An insert result of -1 is treated as a failed insert, which rolls back the status
            // and total updates above.
            if (((int) pendingDownloadDao.insert(pendingDownloadInfo)) == -1) {
                DownloadLogger.warn("AzureDownloads", String.format("AzureDownloadsManager.addDownloadTask@insert pending download info failed|download_url=%s|download_dir=%s|length=%d", new Object[]{this.this$1.val$url, this.this$1.val$dir, Long.valueOf(this.this$1.val$length)}));
                return false;
            }
            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug("AzureDownloads", String.format("AzureDownloadsManager.addDownloadTask@add download task done|download_url=%s|download_dir=%s|length=%d|download_total_length=%d", new Object[]{this.this$1.val$url, this.this$1.val$dir, Long.valueOf(this.this$1.val$length), Long.valueOf(this.val$downloadTotalLength)}));
            }
            // Failing to enqueue the work also fails the add, which undoes every row written in
            // this transaction.
            return this.this$1.this$0.enqueueDownloadWork(this.this$1.val$context);
        } catch (Throwable e) {
            DownloadLogger.error("AzureDownloads", String.format("AzureDownloadsManager.addDownloadTask@add download task failed|download_url=%s|download_dir=%s|length=%d", new Object[]{this.this$1.val$url, this.this$1.val$dir, Long.valueOf(this.this$1.val$length)}), e);
            return false;
        }
    }

    @Override
    public Pair<Boolean, Long> call() {
        if (addDownloadTask()) {
            return new Pair<>(Boolean.TRUE, Long.valueOf(this.val$downloadTotalLength));
        }
        // Throwing is what makes runInTransaction roll back. AddDownloadTask catches this
        // exception and reports failure.
        throw new RoomTransactionRollbackException();
    }
}
