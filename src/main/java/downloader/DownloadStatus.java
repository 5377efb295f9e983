package downloader;

/**
 * Status of the download coordinator, as stored in download_coordinator_info.status.
 */
public enum DownloadStatus {
    STATUS_DOWNLOADING(1),
    STATUS_PAUSED(2),
    STATUS_CANCELED(3);

    public final int value;

    DownloadStatus(int value) {
        this.value = value;
    }

    /**
     * An unknown value reads as downloading, the column's default.
     */
    public static DownloadStatus fromValue(int value) {
        for (DownloadStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return STATUS_DOWNLOADING;
    }
}
