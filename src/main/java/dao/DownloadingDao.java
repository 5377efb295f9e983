package dao;

import entity.DownloadingInfo;

/**
 * downloading_info. Updates and deletes return the number of rows changed.
 */
public interface DownloadingDao {
    DownloadingInfo getFirst();

    DownloadingInfo getById(int id);

    /** The new row id, or -1 when nothing was written. */
    long insert(DownloadingInfo info);

    int getCount();

    int deleteById(int id);

    int deleteAll();

    int updateContentLength(int id, long contentLength);

    int updateDownloadedLength(int id, long downloadedLength);

    int updateStatus(int id, int status);

    int updateWorkerId(int id, long leastSigBits, long mostSigBits);
}
