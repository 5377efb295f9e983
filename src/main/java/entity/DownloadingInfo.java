/*
 * In-progress download row, built empty for reading back from the database, or from a queued
 * PendingDownloadInfo.
 */
package entity;

/**
 * A row of downloading_info: the download in progress.
 */
public class DownloadingInfo {
    public int id;
    public int pendingId;
    public String url;
    public int urlHash;
    public String dir;
    public int dirHash;
    public long contentLength;
    public long downloadedLength;
    public long length;
    public long workerIdLeastSigBits;
    public long workerIdMostSigBits;
    /**
     * Starts at 1, STATUS_DOWNLOADING's code.
     */
    public int status = 1;

    public DownloadingInfo() {
    }

    /**
     * Copies the queue entry and keeps its id as pendingId; contentLength, downloadedLength and
     * both worker id halves start at 0, and id stays 0 because insert does not write it.
     */
    public DownloadingInfo(PendingDownloadInfo pending) {
        pendingId = pending.id;
        url = pending.url;
        urlHash = pending.urlHash;
        dir = pending.dir;
        dirHash = pending.dirHash;
        length = pending.length;
    }

    @Override
    public String toString() {
        return "DownloadingInfo{id=" + id + ", pendingId=" + pendingId + ", url=" + url + ", dir=" + dir
                + ", contentLength=" + contentLength + ", downloadedLength=" + downloadedLength
                + ", length=" + length + ", status=" + status + "}";
    }
}
