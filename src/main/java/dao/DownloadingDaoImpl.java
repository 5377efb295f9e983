/*
 * Reads and changes rows of downloading_info, the downloads in progress. Both lookups hand their
 * cursor to read, which maps the first row into a DownloadingInfo or gives null. Insert and the
 * updates go through Sql with bound values; each update names its row by id and returns the rows
 * affected, so 0 means no row has that id.
 */
package dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import entity.DownloadingInfo;

import java.util.Collections;
import java.util.List;

/**
 * downloading_info.
 */
public final class DownloadingDaoImpl implements DownloadingDao {
    private final RoomDatabase db;

    public DownloadingDaoImpl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public DownloadingInfo getFirst() {
        // Lowest id first; null when the table is empty.
        return read(db.query("SELECT * FROM downloading_info ORDER BY id LIMIT 1", null));
    }

    @Override
    public DownloadingInfo getById(int id) {
        return read(db.query("SELECT * FROM downloading_info WHERE id = ?", new Object[] {id}));
    }

    /**
     * Takes ownership of the cursor and closes it on every path, so callers pass the db.query
     * result straight in.
     */
    private static DownloadingInfo read(Cursor query) {
        try (Cursor cursor = query) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DownloadingInfo info = new DownloadingInfo();
            // Integer columns come back as long and are narrowed to int; a stored value outside
            // int range would wrap.
            info.id = (int) Sql.number(cursor, "id");
            info.pendingId = (int) Sql.number(cursor, "pending_id");
            info.url = Sql.string(cursor, "download_url");
            info.urlHash = (int) Sql.number(cursor, "download_url_code");
            info.dir = Sql.string(cursor, "download_dir");
            info.dirHash = (int) Sql.number(cursor, "download_dir_code");
            info.contentLength = Sql.number(cursor, "content_length");
            info.downloadedLength = Sql.number(cursor, "downloaded_length");
            info.length = Sql.number(cursor, "length");
            // The worker id is kept as two 64-bit halves in separate columns and read back the
            // same way.
            info.workerIdLeastSigBits = Sql.number(cursor, "worker_id_least_sig_bits");
            info.workerIdMostSigBits = Sql.number(cursor, "worker_id_most_sig_bits");
            info.status = (int) Sql.number(cursor, "status");
            return info;
        }
    }

    @Override
    public long insert(DownloadingInfo info) {
        // Only id is left out, so it is not bound; the column list and the value list run in the
        // same order, eleven each.
        return Sql.insert(db, "INSERT OR IGNORE INTO downloading_info (download_url, download_url_code, "
                + "download_dir, download_dir_code, content_length, downloaded_length, "
                + "worker_id_least_sig_bits, worker_id_most_sig_bits, status, pending_id, length) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                info.url, info.urlHash, info.dir, info.dirHash, info.contentLength, info.downloadedLength,
                info.workerIdLeastSigBits, info.workerIdMostSigBits, info.status, info.pendingId, info.length);
    }

    @Override
    public int getCount() {
        return Sql.count(db, "downloading_info");
    }

    @Override
    public int deleteById(int id) {
        // Returns the number of rows deleted, 0 when no row has that id.
        return Sql.update(db, "DELETE FROM downloading_info WHERE id = ?", id);
    }

    @Override
    public int deleteAll() {
        return Sql.update(db, "DELETE FROM downloading_info");
    }

    @Override
    public int updateContentLength(int id, long contentLength) {
        // Values bind in placeholder order, so the new value comes before the id, matching SET
        // before WHERE.
        return Sql.update(db, "UPDATE downloading_info SET content_length = ? WHERE id = ?", contentLength, id);
    }

    @Override
    public int updateDownloadedLength(int id, long downloadedLength) {
        return Sql.update(db, "UPDATE downloading_info SET downloaded_length = ? WHERE id = ?",
                downloadedLength, id);
    }

    @Override
    public int updateStatus(int id, int status) {
        return Sql.update(db, "UPDATE downloading_info SET status = ? WHERE id = ?", status, id);
    }

    @Override
    public int updateWorkerId(int id, long leastSigBits, long mostSigBits) {
        // Both halves change in one statement, so no reader sees one half updated without the
        // other.
        return Sql.update(db, "UPDATE downloading_info SET worker_id_least_sig_bits = ?, "
                + "worker_id_most_sig_bits = ? WHERE id = ?", leastSigBits, mostSigBits, id);
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
