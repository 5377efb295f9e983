package com.fennolor.work.download.db;

import androidx.room.RoomDatabase;

import b8.CoordinatorInfoDao;
import b8.DownloadedDao;
import b8.DownloadingDao;
import b8.PendingDownloadDao;

/**
 * Each abstract getter is backed by a single shared DAO instance per database object.
 */
public abstract class DownloadsDatabase extends RoomDatabase {

    /**
     * Getter name and return type are kept exactly as the implementation overrides them.
     */
    public abstract CoordinatorInfoDao pendingDownloadDao();

    public abstract DownloadingDao downloadingDao();

    public abstract DownloadedDao downloadedDao();

    public abstract PendingDownloadDao coordinatorDao();
}
