package downloader;

import androidx.annotation.Nullable;

/**
 * Receives the result of one manager call. The instance is also the monitor that a waiting caller
 * blocks on until the result is in.
 */
public interface DownloadCallback<T> {
    void onResult(@Nullable T result);
}
