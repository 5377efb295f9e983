/*
 * Snapshot of a finished download: the constructor copies a DownloadingInfo's source, target, hash
 * codes, lengths and worker id, and records the source row's id as downloadingId.
 */
package entity;

/**
 * A row of downloaded_info: a finished download and its outcome.
 */
public class DownloadedInfo {
    /**
     * Left at 0 by the constructor; the downloaded_info insert does not write it.
     */
    public int id;
    public int downloadingId;
    public int pendingId;
    public String url;
    public int urlHash;
    public String dir;
    public int dirHash;
    public long contentLength;
    public long length;
    public long workerIdLeastSigBits;
    public long workerIdMostSigBits;
    /** Column status. */
    public int statusCode = 1;

    /**
     * The source's downloadedLength and status are not copied.
     */
    public DownloadedInfo(DownloadingInfo downloading) {
        downloadingId = downloading.id;
        pendingId = downloading.pendingId;
        url = downloading.url;
        urlHash = downloading.urlHash;
        dir = downloading.dir;
        dirHash = downloading.dirHash;
        contentLength = downloading.contentLength;
        length = downloading.length;
        workerIdLeastSigBits = downloading.workerIdLeastSigBits;
        workerIdMostSigBits = downloading.workerIdMostSigBits;
    }

    @Override
    public String toString() {
        return "DownloadedInfo{id=" + id + ", downloadingId=" + downloadingId + ", url=" + url
                + ", dir=" + dir + ", length=" + length + ", statusCode=" + statusCode + "}";
    }
}
