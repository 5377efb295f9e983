package dao;

import entity.DownloadedInfo;

/**
 * downloaded_info.
 */
public interface DownloadedDao {
    /** The new row id, or -1 when nothing was written. */
    long insert(DownloadedInfo info);
}
