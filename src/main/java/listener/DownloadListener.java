package listener;

/**
 * What a download task reports: progress while it runs, then exactly one of success, error, pause
 * or cancel.
 */
public interface DownloadListener {
    /** progress: the file's percent; length: the bytes written since the last report. */
    void onProgress(float progress, long length);

    void onSuccess();

    void onError();

    void onPaused();

    void onCanceled();
}
