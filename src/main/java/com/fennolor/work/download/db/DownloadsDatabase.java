/*
 * Declares the download database, its four DAO accessors and a row wipe that runs in one
 * transaction.
 */
package com.fennolor.work.download.db;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import dao.CoordinatorInfoDao;
import dao.DownloadedDao;
import dao.DownloadingDao;
import dao.PendingDownloadDao;

public abstract class DownloadsDatabase extends RoomDatabase {

    public abstract CoordinatorInfoDao coordinatorDao();

    public abstract DownloadingDao downloadingDao();

    public abstract DownloadedDao downloadedDao();

    public abstract PendingDownloadDao pendingDownloadDao();

    /**
     * Called by the generated open callback once the database is open.
     */
    protected void internalInitialize(SupportSQLiteDatabase db) {
        internalInitInvalidationTracker(db);
    }

    @Override
    public void clearAllTables() {
        // The writable connection is fetched before the transaction begins; the transaction makes
        // the four deletes all-or-nothing, and endTransaction in the finally block rolls back if
        // any DELETE throws.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            // Only rows are removed: tables, indices and AUTOINCREMENT counters in sqlite_sequence
            // remain, so new ids continue past the old maximum.
            db.execSQL("DELETE FROM `pending_download_info`");
            db.execSQL("DELETE FROM `downloading_info`");
            db.execSQL("DELETE FROM `downloaded_info`");
            db.execSQL("DELETE FROM `download_coordinator_info`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }
}
