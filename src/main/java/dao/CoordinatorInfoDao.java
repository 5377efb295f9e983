package dao;

import entity.CoordinatorInfo;

/**
 * download_coordinator_info. Updates return the number of rows changed.
 */
public interface CoordinatorInfoDao {
    CoordinatorInfo get();

    /** The new row id, or -1 when nothing was written. */
    long insert(CoordinatorInfo info);

    int updateStatus(int status);

    int updateDownloadTotalLength(long length);

    int updateDownloadedTotalLength(long length);

    int resetTotalLength();
}
