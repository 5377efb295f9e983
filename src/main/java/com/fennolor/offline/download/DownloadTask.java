/*
 * Downloads one URL into a local file on AsyncTask's background thread, starting at the file's
 * current length and requesting one byte range per chunk until the total is reached. Each finished
 * chunk is published as progress. A pause truncates the file to the last published chunk, so a
 * resumed task starting from file.length() reports no byte twice. pause and cancelDownload only
 * set volatile flags that the copy loop checks between reads, and onPostExecute turns the returned
 * code into one listener call on the main thread.
 */
package com.fennolor.offline.download;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import listener.DownloadListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one file over HTTP into its path, resuming from the bytes already there, one Range
 * request of chunkSize bytes at a time; a pause keeps the chunks already reported. Progress and the outcome reach the listener on the main
 * thread.
 */
public class DownloadTask extends AsyncTask<String, Long, Integer> {
    /**
     * Codes from doInBackground to onPostExecute; any value but SUCCESS, PAUSED or CANCELED
     * reaches onError.
     */
    private static final int SUCCESS = 0;
    private static final int FAILED = 1;
    private static final int PAUSED = 2;
    private static final int CANCELED = 3;

    private final DownloadListener listener;
    private final long chunkSize;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Zero or less means unknown; the background loop fills it in while the main thread reads it
     * for percentages, hence volatile.
     */
    private volatile long totalLength;
    private volatile boolean pauseRequested = false;
    private volatile boolean cancelRequested = false;
    private volatile boolean needClear = false;
    private boolean paused = false;
    private String path;

    public DownloadTask(DownloadListener listener, long size, long chunkSize,
                        DownloadService.DownloadBinder binder) {
        this.listener = listener;
        this.totalLength = size;
        // A chunkSize of zero or less falls back to 4194304 bytes per request.
        this.chunkSize = chunkSize > 0 ? chunkSize : 4 * 1024 * 1024;
    }

    @Override
    protected Integer doInBackground(String... params) {
        String url = params[0];
        path = params[1];
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Bytes already on disk count as done; a missing file has length 0, so it starts at byte
        // 0.
        long done = file.length();
        long reported = done;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            while (totalLength <= 0 || done < totalLength) {
                // Inclusive end: with chunkSize 4194304 and total 10485760, requests are
                // bytes=0-4194303, 4194304-8388607, then 8388608-10485759 after clamping.
                long end = done + chunkSize - 1;
                if (totalLength > 0) {
                    end = Math.min(end, totalLength - 1);
                }
                Request request = new Request.Builder().url(url)
                        .header("Range", "bytes=" + done + "-" + end).build();
                try (Response response = client.newCall(request).execute()) {
                    if (response.code() == 200) {
                        // The server sent the whole file, so it is written again from the start.
                        done = 0;
                        reported = 0;
                        totalLength = response.body().contentLength();
                    } else if (response.code() == 206) {
                        String range = response.header("Content-Range", "");
                        int slash = range.lastIndexOf('/');
                        // For Content-Range "bytes 0-4194303/10485760" the total becomes 10485760;
                        // a length of asterisk leaves it unknown.
                        if (totalLength <= 0 && slash >= 0 && !range.endsWith("*")) {
                            totalLength = Long.parseLong(range.substring(slash + 1));
                        }
                    } else if (response.code() == 416 && totalLength <= 0) {
                        // Nothing lies past the bytes already there: the file is whole.
                        totalLength = done;
                        break;
                    } else {
                        Log.e("ZLOfflineDownload", "HTTP " + response.code() + " for " + url);
                        return FAILED;
                    }
                    out.seek(done);
                    InputStream in = response.body().byteStream();
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (cancelRequested) {
                            out.close();
                            if (needClear) {
                                file.delete();
                            }
                            return CANCELED;
                        }
                        if (pauseRequested) {
                            // Only reported chunks are kept, so a resume counts every byte once.
                            out.setLength(reported);
                            return PAUSED;
                        }
                        out.write(buffer, 0, read);
                        done += read;
                    }
                    // Cuts off any older bytes beyond what this response wrote, as after a 200
                    // restart.
                    out.setLength(done);
                }
                // values[0] is this chunk's size, values[1] the running total.
                publishProgress(done - reported, done);
                reported = done;
                // If the size is still unknown after a chunk, the bytes received become the total,
                // which ends the loop.
                if (totalLength <= 0) {
                    totalLength = done;
                }
            }
            return SUCCESS;
        } catch (Exception e) {
            Log.e("ZLOfflineDownload", "download failed: " + url, e);
            return FAILED;
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // 4194304 of 10485760 bytes gives 40.0; an unknown total gives 0.
        float progress = totalLength > 0 ? values[1] * 100f / totalLength : 0;
        listener.onProgress(progress, values[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        switch (result) {
            case SUCCESS:
                listener.onSuccess();
                break;
            case PAUSED:
                paused = true;
                listener.onPaused();
                break;
            case CANCELED:
                listener.onCanceled();
                break;
            default:
                listener.onError();
                break;
        }
    }

    public void pause() {
        pauseRequested = true;
    }

    /**
     * Stops the transfer; with needClear the partial file is deleted. A task that already stopped
     * (paused) reports the cancel at once.
     */
    public void cancelDownload(boolean needClear) {
        // needClear is written before the volatile cancelRequested, so a thread that sees the
        // cancel also sees this needClear.
        this.needClear = needClear;
        cancelRequested = true;
        // A finished task, such as a paused one, has no loop left to see the flag, so the file is
        // removed and the listener told here.
        if (getStatus() == Status.FINISHED) {
            if (needClear && path != null) {
                new File(path).delete();
            }
            listener.onCanceled();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public long getTotalLength() {
        return totalLength;
    }
}
