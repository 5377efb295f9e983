/*
 * Queued download: source url, target dir, their hash codes, the expected length and the
 * downloading row linked to it.
 */
package entity;

/**
 * A row of pending_download_info: a queued download.
 */
public class PendingDownloadInfo {
    public int id;
    public String url;
    public int urlHash;
    public String dir;
    public int dirHash;
    public long length;
    public int downloadingId;

    @Override
    public String toString() {
        return "PendingDownloadInfo{id=" + id + ", url=" + url + ", dir=" + dir + ", length=" + length
                + ", downloadingId=" + downloadingId + "}";
    }
}
