/*
 * Chooses the next download inside a Room transaction and returns it together with the coordinator
 * state. If the coordinator is not downloading, both returned values are null. If a downloading
 * row already exists, that row is returned unchanged. Otherwise the first pending row is promoted
 * into a new downloading row, linked back to that row, and returned. An empty queue resets the
 * coordinator's total length and returns a new CoordinatorInfo with no next row. As in
 * DownloadDoneTransaction, fetchNextDownloadInfo signals failure by returning false, and call
 * turns that into a rollback.
 */
package com.fennolor.work.download;

import android.util.Pair;

import dao.CoordinatorInfoDao;
import dao.DownloadingDao;
import dao.PendingDownloadDao;

import entity.CoordinatorInfo;
import entity.DownloadingInfo;
import entity.PendingDownloadInfo;

import com.fennolor.work.download.db.DownloadsDatabase;
import com.fennolor.work.download.db.RoomTransactionRollbackException;

import java.util.concurrent.Callable;

import logging.DownloadLogger;

/**
 * The first element is the row to download next, or null when there is none. The second is the
 * coordinator state, or null when the coordinator is not downloading.
 */
class NextDownloadTransaction implements Callable<Pair<DownloadingInfo, CoordinatorInfo>> {

    final TryGetNextDownloadInfoTask task;
    final DownloadsDatabase database;

    /**
     * Both fields stay null until fetchNextDownloadInfo assigns them, and call returns them as
     * they are.
     */
    private DownloadingInfo nextDownloadInfo;
    private CoordinatorInfo coordinatorInfo;

    NextDownloadTransaction(TryGetNextDownloadInfoTask task, DownloadsDatabase database) {
        this.task = task;
        this.database = database;
        this.nextDownloadInfo = null;
        this.coordinatorInfo = null;
    }

    private boolean fetchNextDownloadInfo() {
        try {
            CoordinatorInfoDao coordinatorInfoDao = database.coordinatorDao();
            CoordinatorInfo coordinatorInfo = task.manager.getOrCreateCoordinatorInfo(coordinatorInfoDao);
            // Not downloading is a normal outcome, so it returns true and the transaction commits
            // with a (null, null) result.
            if (!task.manager.isStatusDownloading(coordinatorInfo)) {
                if (DownloadLogger.isDebugEnabled()) {
                    DownloadLogger.debug("AzureDownloads",
                            String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@" +
                                            "download coordinator status is not downloading|pending_id=%d|downloading_id=%d|uuid=%s|download_coordinator_info=%s",
                                    task.pendingId, task.downloadingId, task.uuid, coordinatorInfo));
                }
                return true;
            }

            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug("AzureDownloads",
                        String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@" +
                                        "dump download coordinator info|pending_id=%d|downloading_id=%d|uuid=%s|download_coordinator_info=%s",
                                task.pendingId, task.downloadingId, task.uuid, coordinatorInfo));
            }

            // Assigned only after the status check passes, which is why the not-downloading path
            // returns a null coordinator.
            this.coordinatorInfo = coordinatorInfo;

            PendingDownloadDao pendingDownloadDao = database.pendingDownloadDao();
            DownloadingDao downloadingDao = database.downloadingDao();

            // An existing downloading row takes precedence and is returned without any write. No
            // second downloading row is created while one exists.
            DownloadingInfo downloadingInfo = downloadingDao.getFirst();
            if (downloadingInfo != null) {
                int nextPendingId = downloadingInfo.pendingId;
                int nextDownloadingId = downloadingInfo.id;

                if (DownloadLogger.isDebugEnabled()) {
                    DownloadLogger.debug("AzureDownloads",
                            String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@" +
                                            "opreate success|pending_id=%d|downloading_id=%d|uuid=%s|next_pending_id=%d|next_downloading_id=%d|next_downloading_info=%s",
                                    task.pendingId, task.downloadingId, task.uuid,
                                    nextPendingId, nextDownloadingId, downloadingInfo));
                }

                this.nextDownloadInfo = downloadingInfo;
                return true;
            }

            PendingDownloadInfo pendingDownloadInfo = pendingDownloadDao.getFirst();
            // With no downloading row and no pending row, the queue is empty and the coordinator's
            // total length is reset.
            if (pendingDownloadInfo == null) {
                // 队列为空
                // 重置下载队列总下载大小
                int rows = coordinatorInfoDao.resetTotalLength();
                // The reset must touch exactly the one coordinator row; any other count rolls
                // back.
                if (rows != 1) {
                    DownloadLogger.error("AzureDownloads",
                            String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@" +
                                            "reset total length failed|pending_id=%d|downloading_id=%d|uuid=%s",
                                    task.pendingId, task.downloadingId, task.uuid));
                    return false;
                }

                // Replaces the coordinator read earlier, which no longer reflects the reset just
                // written.
                this.coordinatorInfo = new CoordinatorInfo();

                if (DownloadLogger.isDebugEnabled()) {
                    DownloadLogger.debug("AzureDownloads",
                            String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@" +
                                            "next pending download info is null|pending_id=%d|downloading_id=%d|uuid=%s",
                                    task.pendingId, task.downloadingId, task.uuid));
                }
                return true;
            }

            int nextPendingId = pendingDownloadInfo.id;
            // The new downloading row is built from the first pending row. Its insert id is
            // narrowed to int to be used as the downloading id.
            DownloadingInfo nextDownloadingInfo = new DownloadingInfo(pendingDownloadInfo);
            int nextDownloadingId = (int) downloadingDao.insert(nextDownloadingInfo);

            // An id of -1 is treated as a failed insert and rolls back the transaction.
            if (nextDownloadingId == -1) {
                DownloadLogger.error("AzureDownloads",
                        String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@" +
                                        "insert next downloading info failed|pending_id=%d|downloading_id=%d|uuid=%s|next_pending_id=%d|next_downloading_info=%s",
                                task.pendingId, task.downloadingId, task.uuid,
                                nextPendingId, nextDownloadingInfo));
                return false;
            }

            nextDownloadingInfo.id = nextDownloadingId;

            int downloadingCount = downloadingDao.getCount();
            // getFirst returned null above, so the row just inserted should be the only
            // downloading row. A count of 2, for example, means an unexpected extra row, and the
            // rollback removes the new insert.
            if (downloadingCount != 1) {
                DownloadLogger.error("AzureDownloads",
                        String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@" +
                                        "downloading count does not equal to one|pending_id=%d|downloading_id=%d|uuid=%s|" +
                                        "next_pending_id=%d|next_downloading_id=%d|next_downloading_info=%s|count=%d",
                                task.pendingId, task.downloadingId, task.uuid,
                                nextPendingId, nextDownloadingId, nextDownloadingInfo, downloadingCount));
                return false;
            }

            // 队列不为空
            int rows = pendingDownloadDao.updateDownloadingId(pendingDownloadInfo.id,
                    nextDownloadingInfo.id);
            // This link is what DownloadDoneTransaction later checks, since it requires the
            // pending row's downloadingId to equal the task's downloading id.
            if (rows != 1) {
                DownloadLogger.error("AzureDownloads",
                        String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@" +
                                        "update next downloading id failed|pending_id=%d|downloading_id=%d|uuid=%s|" +
                                        "next_pending_id=%d|next_downloading_id=%d|next_downloading_info=%s",
                                task.pendingId, task.downloadingId, task.uuid,
                                nextPendingId, nextDownloadingId, nextDownloadingInfo));
                return false;
            }

            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug("AzureDownloads",
                        String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@" +
                                        "opreate success|pending_id=%d|downloading_id=%d|uuid=%s|" +
                                        "next_pending_id=%d|next_downloading_id=%d|next_downloading_info=%s",
                                task.pendingId, task.downloadingId, task.uuid,
                                nextPendingId, nextDownloadingId, nextDownloadingInfo));
            }

            // The returned entity carries the id assigned by the insert, so callers can pass it
            // back when the download finishes.
            this.nextDownloadInfo = nextDownloadingInfo;
            return true;
        } catch (Throwable t) {
            // Exceptions are logged and turned into false so call rolls back any insert or update
            // already made.
            DownloadLogger.errorWithCause("AzureDownloads",
                    String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@" +
                                    "occurs failed|pending_id=%d|downloading_id=%d|uuid=%s",
                            task.pendingId, task.downloadingId, task.uuid), t);
            return false;
        }
    }

    @Override
    public Pair<DownloadingInfo, CoordinatorInfo> call() {
        boolean done = fetchNextDownloadInfo();
        if (!done) {
            // Throwing here, instead of returning a partial result, is what makes runInTransaction
            // undo the writes made in this attempt.
            throw new RoomTransactionRollbackException();
        }

        return new Pair<>(nextDownloadInfo, coordinatorInfo);
    }
}
