package downloader;

/**
 * Status of one download, as stored in the status column of downloading_info and
 * downloaded_info.
 */
public enum DownloadingInfoStatus {
    STATUS_DOWNLOADING(1),
    STATUS_DOWNLOADED(2),
    STATUS_FAILED(3);

    public final int statusCode;

    DownloadingInfoStatus(int statusCode) {
        this.statusCode = statusCode;
    }
}
