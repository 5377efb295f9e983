package dao;

import entity.PendingDownloadInfo;

/**
 * pending_download_info. Updates and deletes return the number of rows changed.
 */
public interface PendingDownloadDao {
    /** The new row id, or -1 when nothing was written. */
    long insert(PendingDownloadInfo info);

    PendingDownloadInfo getById(int id);

    PendingDownloadInfo getFirst();

    int updateDownloadingId(int pendingId, int downloadingId);

    int deleteById(int id);

    int deleteAll();

    int getCount();
}
