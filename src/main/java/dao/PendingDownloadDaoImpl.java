/*
 * Queue of downloads in pending_download_info. getFirst returns the row with the lowest id and
 * getById a given one, both through read; insert writes url, dir, their hash codes, the linked
 * downloading id and the length. updateDownloadingId links a queued row to the downloading row
 * made for it, and updates and deletes report the rows changed.
 */
package dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import entity.PendingDownloadInfo;

import java.util.Collections;
import java.util.List;

/**
 * pending_download_info.
 */
public final class PendingDownloadDaoImpl implements PendingDownloadDao {
    private final RoomDatabase db;

    public PendingDownloadDaoImpl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public long insert(PendingDownloadInfo info) {
        // id is not written; the return value is the new row id, or -1 when OR IGNORE skips a
        // conflict.
        return Sql.insert(db, "INSERT OR IGNORE INTO pending_download_info (download_url, download_url_code, "
                + "download_dir, download_dir_code, downloading_id, length) VALUES (?, ?, ?, ?, ?, ?)",
                info.url, info.urlHash, info.dir, info.dirHash, info.downloadingId, info.length);
    }

    @Override
    public PendingDownloadInfo getById(int id) {
        return read(db.query("SELECT * FROM pending_download_info WHERE id = ?", new Object[] {id}));
    }

    @Override
    public PendingDownloadInfo getFirst() {
        return read(db.query("SELECT * FROM pending_download_info ORDER BY id LIMIT 1", null));
    }

    /**
     * Closes the cursor it is given on every path; an empty result gives null.
     */
    private static PendingDownloadInfo read(Cursor query) {
        try (Cursor cursor = query) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            PendingDownloadInfo info = new PendingDownloadInfo();
            info.id = (int) Sql.number(cursor, "id");
            info.url = Sql.string(cursor, "download_url");
            info.urlHash = (int) Sql.number(cursor, "download_url_code");
            info.dir = Sql.string(cursor, "download_dir");
            info.dirHash = (int) Sql.number(cursor, "download_dir_code");
            info.downloadingId = (int) Sql.number(cursor, "downloading_id");
            info.length = Sql.number(cursor, "length");
            return info;
        }
    }

    @Override
    public int updateDownloadingId(int pendingId, int downloadingId) {
        // downloadingId is bound first because its placeholder in SET precedes the id's in WHERE;
        // swapping the arguments would change the row named by the other number.
        return Sql.update(db, "UPDATE pending_download_info SET downloading_id = ? WHERE id = ?",
                downloadingId, pendingId);
    }

    @Override
    public int deleteById(int id) {
        return Sql.update(db, "DELETE FROM pending_download_info WHERE id = ?", id);
    }

    @Override
    public int deleteAll() {
        // Empties the queue and returns how many rows went.
        return Sql.update(db, "DELETE FROM pending_download_info");
    }

    @Override
    public int getCount() {
        return Sql.count(db, "pending_download_info");
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
