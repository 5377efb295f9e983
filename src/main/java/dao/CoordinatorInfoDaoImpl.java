/*
 * Reads and writes the coordinator row of download_coordinator_info through Sql with bound
 * parameters. get maps the first row into a CoordinatorInfo, insert writes all five columns, and
 * the updates carry no WHERE clause, so each one changes every row in the table.
 */
package dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import entity.CoordinatorInfo;

import java.util.Collections;
import java.util.List;

/**
 * download_coordinator_info.
 */
public final class CoordinatorInfoDaoImpl implements CoordinatorInfoDao {
    private final RoomDatabase db;

    public CoordinatorInfoDaoImpl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public CoordinatorInfo get() {
        // LIMIT 1 takes whichever row SQLite returns first; an empty table gives null.
        try (Cursor cursor = db.query("SELECT * FROM download_coordinator_info LIMIT 1", null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            CoordinatorInfo info = new CoordinatorInfo();
            info.id = (int) Sql.number(cursor, "id");
            info.status = (int) Sql.number(cursor, "status");
            // Stored as an integer; any non-zero value reads as true, matching the 1 or 0 that
            // insert writes.
            info.flag = Sql.number(cursor, "clean_downloading_file") != 0;
            info.downloadTotalLength = Sql.number(cursor, "download_total_length");
            info.downloadedTotalLength = Sql.number(cursor, "downloaded_total_length");
            return info;
        }
    }

    @Override
    public long insert(CoordinatorInfo info) {
        // With OR IGNORE a constraint conflict is skipped rather than raised, and -1 comes back
        // instead of a row id.
        return Sql.insert(db, "INSERT OR IGNORE INTO download_coordinator_info (id, status, clean_downloading_file, "
                + "download_total_length, downloaded_total_length) VALUES (?, ?, ?, ?, ?)",
                info.id, info.status, info.flag ? 1 : 0, info.downloadTotalLength, info.downloadedTotalLength);
    }

    @Override
    public int updateStatus(int status) {
        return Sql.update(db, "UPDATE download_coordinator_info SET status = ?", status);
    }

    @Override
    public int updateDownloadTotalLength(long length) {
        return Sql.update(db, "UPDATE download_coordinator_info SET download_total_length = ?", length);
    }

    @Override
    public int updateDownloadedTotalLength(long length) {
        return Sql.update(db, "UPDATE download_coordinator_info SET downloaded_total_length = ?", length);
    }

    @Override
    public int resetTotalLength() {
        // Zeroes both lengths in one statement and leaves status and the flag as they are.
        return Sql.update(db, "UPDATE download_coordinator_info SET download_total_length = 0, "
                + "downloaded_total_length = 0");
    }

    /**
     * Lists no type converters: every column is read and bound as a plain number.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
