/*
 * Writes finished downloads into downloaded_info: insert binds eleven fields of a DownloadedInfo
 * in the column order of its statement and returns the new row id, or -1 when OR IGNORE skips a
 * conflicting row.
 */
package dao;

import androidx.room.RoomDatabase;

import entity.DownloadedInfo;

import java.util.Collections;
import java.util.List;

/**
 * downloaded_info.
 */
public final class DownloadedDaoImpl implements DownloadedDao {
    private final RoomDatabase db;

    public DownloadedDaoImpl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public long insert(DownloadedInfo info) {
        // The id column is not written, and statusCode goes into the status column.
        return Sql.insert(db, "INSERT OR IGNORE INTO downloaded_info (download_url, download_url_code, "
                + "download_dir, download_dir_code, content_length, worker_id_least_sig_bits, "
                + "worker_id_most_sig_bits, status, pending_id, downloading_id, length) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                info.url, info.urlHash, info.dir, info.dirHash, info.contentLength, info.workerIdLeastSigBits,
                info.workerIdMostSigBits, info.statusCode, info.pendingId, info.downloadingId, info.length);
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
