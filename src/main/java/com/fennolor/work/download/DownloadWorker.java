/*
 * Runs a WorkManager worker that downloads a series of files handed out one at a time by a
 * downloads-manager singleton, resuming each from the bytes already on disk. doWork asks the
 * manager for the next item, checks whether it is paused or canceled, downloads it with OkHttp
 * using an HTTP Range request, retries failures with growing delays and reports the outcome before
 * asking for the next item. Status checks either block on a callback object's monitor or, inside
 * the read loop, go out asynchronously and are tracked through the atomic state field. Volatile
 * flags written by the callbacks carry pause, cancel and the next item back to the worker thread.
 * Progress is shown as a foreground notification whose percentage covers all downloads, not just
 * the current file.
 */
package com.fennolor.work.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.Pair;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;


import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import logging.DownloadLogger;
import common.QueryState;
import downloader.DownloadCallback;
import downloader.DownloadingInfoStatus;
import downloader.DownloadStatus;
import entity.DownloadingInfo;

public class DownloadWorker extends Worker {

    /**
     * Process-wide counter, so each worker instance created in this process gets its own
     * notification id, starting at 1.
     */
    private static final AtomicInteger NEXT_NOTIFICATION_ID = new AtomicInteger(0);

    /**
     * Fixed for the life of this instance; the progress notification and its cancellation both use
     * it.
     */
    private final int notificationId = NEXT_NOTIFICATION_ID.incrementAndGet();
    private final NotificationManager notificationManager;
    /**
     * Shared empty Data that stands for "no current item"; inputData is reset to it before each
     * lookup of the next item.
     */
    private final Data emptyInputData;
    private boolean needsChannel = true;

    private int pendingId;
    private int downloadingId;
    private long contentLength;
    /**
     * Number of bytes read between progress steps; resetState sets it to at least 512 KiB.
     */
    private long progressStepBytes;
    /**
     * Describes the item being downloaded (URL, target dir, pending and downloading ids). It is
     * replaced each time awaitNextDownloadingInfo finds a new item.
     */
    private Data inputData = null;
    private int lastProgress = 0;
    /**
     * Set once a file has been completed since the last resetState. A later attempt that finds the
     * file missing then returns 4 instead of downloading it again.
     */
    private boolean alreadyDownloaded = false;
    /**
     * 4 MiB read buffer, allocated on first use and reused across attempts and items.
     */
    private byte[] buffer = null;
    // state of the asynchronous status query made while downloading
    private final AtomicInteger state = new AtomicInteger(QueryState.INIT.value);

    /**
     * These flags are written by queryStatusCallback on another thread and read by the worker
     * thread, hence volatile. syncQueryDownloadStatus resets them to their defaults before each
     * blocking query.
     */
    private volatile boolean paused = false;
    private volatile boolean canceled = false;
    private volatile boolean deleteOnCancel = true;
    /**
     * Filled by nextInfoCallback and read by tryToGetNextDownloadingInfo after its wait ends.
     */
    private volatile DownloadingInfo nextDownloadingInfo = null;

    public DownloadWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.emptyInputData = new Data.Builder().build();
        this.inputData = this.emptyInputData;
        // Runs with the empty input, so pendingId and downloadingId start at 0 until the first
        // item arrives.
        this.resetState();
    }

    /**
     * Receives the answer to a status query: first is the coordinator status, second says whether
     * to delete the partial file on cancel. Both the blocking and the in-loop queries use this
     * callback.
     */
    @SuppressLint("DefaultLocale")
    private final DownloadCallback<Pair<DownloadStatus, Boolean>> queryStatusCallback = new DownloadCallback<Pair<DownloadStatus, Boolean>>() {
        @Override
        public void onResult(Pair<DownloadStatus, Boolean> result) {
            try {
                String downloadUrl = inputData.getString("downloadURL");
                String downloadDir = inputData.getString("downloadDir");
                UUID workerId = getId();
                if (result == null) {
                    DownloadLogger.warn("DownloadWorker", String.format(
                            "DownloadWorker.queryDownloadCoordinatorInfoStatusCallback.onResult@result is null|pending_id=%d|downloading_id=%d|uuid=%s|download_url=%s|download_dir=%s",
                            pendingId, downloadingId, workerId, downloadUrl, downloadDir));
                    return;
                }

                // Only the asynchronous query made from the read loop leaves state at
                // SENT_REQUEST. Those frequent answers are logged at debug level, the blocking
                // ones at info level.
                if (state.get() == QueryState.SENT_REQUEST.value) {
                    if (DownloadLogger.isDebugEnabled()) {
                        DownloadLogger.debug("DownloadWorker", String.format(
                                "DownloadWorker.queryDownloadCoordinatorInfoStatusCallback.onResult@callback done|pending_id=%d|downloading_id=%d|uuid=%s|result=%s|download_url=%s|download_dir=%s",
                                pendingId, downloadingId, workerId, result, downloadUrl, downloadDir));
                    }
                } else {
                    if (DownloadLogger.isInfoEnabled()) {
                        DownloadLogger.info("DownloadWorker", String.format(
                                "DownloadWorker.queryDownloadCoordinatorInfoStatusCallback.onResult@callback done|pending_id=%d|downloading_id=%d|uuid=%s|result=%s|download_url=%s|download_dir=%s",
                                pendingId, downloadingId, workerId, result, downloadUrl, downloadDir));
                    }
                }

                // Only pause and cancel change the flags. Any other status leaves the defaults set
                // earlier, so the download goes on.
                switch (result.first) {
                    case STATUS_PAUSED: {
                        paused = true;
                        break;
                    }
                    case STATUS_CANCELED: {
                        canceled = true;
                        // Copied from the answer so the finally block in doDownloadWorkOnce knows
                        // whether to delete the partial file.
                        deleteOnCancel = result.second;
                        break;
                    }
                    default:
                        break;
                }
            } finally {
                // Runs even for a null result, so the read loop always sees the query as answered
                // and may send a new one. For blocking queries state is INIT and this has no
                // effect.
                state.compareAndSet(QueryState.SENT_REQUEST.value, QueryState.RECEIVED_RESPONSE.value);
            }
        }
    };

    /**
     * Answer to handleOnDownloadDone's report of the final status. It only logs.
     */
    @SuppressLint("DefaultLocale")
    private final DownloadCallback<Boolean> downloadDoneCallback = new DownloadCallback<Boolean>() {
        @Override
        public void onResult(Boolean result) {
            String downloadUrl = inputData.getString("downloadURL");
            String downloadDir = inputData.getString("downloadDir");
            UUID workerId = getId();
            if (result == null) {
                DownloadLogger.warn("DownloadWorker", String.format(
                        "DownloadWorker.handleOnDownloadDoneCallback.onResult@result is null|pending_id=%d|downloading_id=%d|uuid=%s|download_url=%s|download_dir=%s",
                        pendingId, downloadingId, workerId, downloadUrl, downloadDir));
                return;
            }

            if (DownloadLogger.isInfoEnabled()) {
                DownloadLogger.info("DownloadWorker", String.format(
                        "DownloadWorker.handleOnDownloadDoneCallback.onResult@callback done|pending_id=%d|downloading_id=%d|uuid=%s|result=%s|download_url=%s|download_dir=%s",
                        pendingId, downloadingId, workerId, result, downloadUrl, downloadDir));
            }
        }
    };

    /**
     * Stores the next item for tryToGetNextDownloadingInfo. A null result leaves
     * nextDownloadingInfo null, which reads as "nothing to download yet".
     */
    @SuppressLint("DefaultLocale")
    private final DownloadCallback<DownloadingInfo> nextInfoCallback = new DownloadCallback<DownloadingInfo>() {
        @Override
        public void onResult(DownloadingInfo result) {
            String downloadUrl = inputData.getString("downloadURL");
            String downloadDir = inputData.getString("downloadDir");
            UUID workerId = getId();
            if (result == null) {
                DownloadLogger.warn("DownloadWorker", String.format(
                        "DownloadWorker.tryToGetNextDownloadInfoCallback.onResult@result is null|pending_id=%d|downloading_id=%d|uuid=%s|download_url=%s|download_dir=%s",
                        pendingId, downloadingId, workerId, downloadUrl, downloadDir));
                return;
            }

            if (DownloadLogger.isInfoEnabled()) {
                DownloadLogger.info("DownloadWorker", String.format(
                        "DownloadWorker.tryToGetNextDownloadInfoCallback.onResult@callback done|pending_id=%d|downloading_id=%d|uuid=%s|download_url=%s|download_dir=%s|result=%s",
                        pendingId, downloadingId, workerId, downloadUrl, downloadDir, result));
            }

            nextDownloadingInfo = result;
        }
    };

    /**
     * Answer to updateDownloadingInfo. Only logged, and only when debug logging is on.
     */
    @SuppressLint("DefaultLocale")
    private final DownloadCallback<Pair<Data, Boolean>> updateInfoCallback = new DownloadCallback<Pair<Data, Boolean>>() {
        @Override
        public void onResult(Pair<Data, Boolean> result) {
            if (DownloadLogger.isDebugEnabled()) {
                String downloadUrl = inputData.getString("downloadURL");
                String downloadDir = inputData.getString("downloadDir");
                UUID workerId = getId();
                DownloadLogger.debug("DownloadWorker", String.format(
                        "DownloadWorker.updateDownloadingInfoCallback.onResult@callback done|pending_id=%d|downloading_id=%d|uuid=%s|data=%s|result=%s|download_url=%s|download_dir=%s",
                        pendingId, downloadingId, workerId, result.first, result.second, downloadUrl, downloadDir));
            }
        }
    };

    /**
     * Sends at most one status query at a time from the read loop. Returns 1 when a query was
     * sent, 0 when one is still in flight or already answered, and -1 when sending failed.
     */
    @SuppressLint("DefaultLocale")
    private int queryStatusAsync(String downloadUrl, String downloadDir) {
        try {
            // The CAS from INIT to SENT_REQUEST lets only one query out. Until the callback moves
            // state to RECEIVED_RESPONSE and the loop moves it back to INIT, no new query is made.
            if (!state.compareAndSet(QueryState.INIT.value, QueryState.SENT_REQUEST.value)) return 0;
            Context context = getApplicationContext();
            UUID workerId = getId();
            AzureDownloadsManager.getInstance().queryCoordinatorStatus(context, workerId, pendingId, downloadingId, queryStatusCallback);
        } catch (Throwable e) {
            // Puts state back to INIT after a failed send, so the next read tries again instead of
            // waiting forever for an answer.
            state.compareAndSet(QueryState.SENT_REQUEST.value, QueryState.INIT.value);
            DownloadLogger.errorWithCause("DownloadWorker", String.format(
                    "DownloadWorker.asyncQueryDownloadCoordinatorInfoStatus@query download coordinator info status error|pending_id=%d|downloading_id=%d|download_url=%s|download_dir=%s",
                    pendingId, downloadingId, downloadUrl, downloadDir), e);
            return -1;
        }
        return 1;
    }

    /**
     * Waits before retries 1, 2 and 3 after a failed attempt. A fourth consecutive failure ends
     * the item as failed; for example, three failures sleep 1 s, 2 s and 4 s in turn.
     */
    private static final int[] RETRY_DELAYS_MS = {1000, 2000, 4000};

    /**
     * Output Data given to WorkManager. It holds the result code together with the current ids,
     * URL and dir.
     */
    private Data buildResultData(int retCode, String downloadUrl, String downloadDir) {
        return new Data.Builder()
                .putInt("result_code", retCode)
                .putInt("pendingId", pendingId)
                .putInt("downloadingId", downloadingId)
                .putString("downloadURL", downloadUrl)
                .putString("downloadDir", downloadDir)
                .build();
    }

    /**
     * Used when no item is current: reports an abort with empty URL and dir and returns code 3.
     */
    private ListenableWorker.Result failWithEmptyInfo() {
        AzureDownloadsManager.getInstance().reportDownloadAborted("", "");
        return ListenableWorker.Result.success(buildResultData(3, "", ""));
    }

    /**
     * Reports the abort of the current item to the manager. The result is still a success Result,
     * with result_code 3 in its data.
     */
    private ListenableWorker.Result failWithInfo(String downloadUrl, String downloadDir) {
        AzureDownloadsManager.getInstance().reportDownloadAborted(downloadUrl, downloadDir);
        return ListenableWorker.Result.success(buildResultData(3, downloadUrl, downloadDir));
    }

    /**
     * Every return from here goes through failWithInfo or failWithEmptyInfo, so the worker ends
     * with a success Result carrying result_code 3 after the manager has been told of the abort.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public ListenableWorker.Result doWork() {
        // Handles one item per pass. The loop ends only when awaitNextDownloadingInfo sees a
        // cancel, or when a cancel is found during an item.
        while (this.awaitNextDownloadingInfo()) {
            // Must run after the new inputData is in place, so the ids and step size come from the
            // current item.
            this.resetState();
            String downloadUrl = this.inputData.getString("downloadURL");
            String downloadDir = this.inputData.getString("downloadDir");
            // Blocking status check before anything is written. A cancel here stops the worker
            // before any bytes are fetched.
            this.syncQueryDownloadStatus(downloadUrl, downloadDir);
            if (this.canceled) return this.failWithInfo(downloadUrl, downloadDir);
            UUID workerId = this.getId();
            // Registers this worker's UUID with the item as two longs, so the coordinator can tie
            // the item to this worker.
            this.updateDownloadingInfoSync(downloadUrl, downloadDir, new Data.Builder()
                    .putBoolean("worker_id", true)
                    .putLong("worker_id_least_sig_bits", workerId.getLeastSignificantBits())
                    .putLong("worker_id_most_sig_bits", workerId.getMostSignificantBits())
                    .build());
            // Blocks here while the coordinator says paused, re-checking every 10 s.
            this.spinWhilePaused(downloadUrl, downloadDir);
            if (this.canceled) return this.failWithInfo(downloadUrl, downloadDir);
            // Counts failures for this item only. Pauses do not reset it, so failures before and
            // after a pause add up.
            int retryCount = 0;
            while (true) {
                int code = this.doDownloadWorkOnce(downloadUrl, downloadDir);
                this.cancelProgressNotification(this.pendingId, this.downloadingId, downloadUrl, downloadDir);
                // Code 2 is a pause seen during the read loop. After the pause ends the attempt
                // restarts and resumes from the current file length.
                if (code == 2) {
                    this.spinWhilePaused(downloadUrl, downloadDir);
                    if (this.canceled) return this.failWithInfo(downloadUrl, downloadDir);
                    continue;
                }
                if (code == 1) {
                    retryCount++;
                    // retryCount 1 to 3 picks a delay; at 4 the retries are used up. An
                    // interrupted sleep still goes on to retry.
                    if (retryCount <= RETRY_DELAYS_MS.length) {
                        try {
                            Thread.sleep(RETRY_DELAYS_MS[retryCount - 1]);
                            if (DownloadLogger.isInfoEnabled()) {
                                DownloadLogger.info("DownloadWorker", String.format(
                                        "DownloadWorker.doWork@ready to begin download after fail|pending_id=%d|downloading_id=%d|download_url=%s|download_dir=%s|retry_count=%d",
                                        this.pendingId,
                                        this.downloadingId,
                                        downloadUrl,
                                        downloadDir,
                                        retryCount));
                            }
                        } catch (InterruptedException e) {
                            DownloadLogger.warnWithCause("DownloadWorker", String.format(
                                    "DownloadWorker.doWork@ready to begin download after fail|pending_id=%d|downloading_id=%d|download_url=%s|download_dir=%s|retry_count=%d"
                                    , this.pendingId, this.downloadingId, downloadUrl, downloadDir, retryCount), e);
                        }
                        continue;
                    }
                    // Out of retries: the FAILED status is reported to the coordinator, the
                    // manager is told the download failed, and the outer loop moves on to the next
                    // item.
                    this.onWorkDone(code, downloadUrl, downloadDir);
                    AzureDownloadsManager.getInstance().reportDownloadFailed(downloadUrl, downloadDir);
                    break;
                }
                // Code 3 is a cancel seen in the read loop. The partial file has already been
                // handled by doDownloadWorkOnce's finally block.
                if (code == 3) return this.failWithInfo(downloadUrl, downloadDir);
                // Codes 0 and 4 both mean the file is complete: DOWNLOADED is reported and the
                // worker moves on to the next item.
                this.onWorkDone(code, downloadUrl, downloadDir);
                AzureDownloadsManager.getInstance().reportDownloadSuccess(downloadUrl, downloadDir);
                break;
            }
        }
        // Reached only when awaitNextDownloadingInfo found a cancel while waiting for an item.
        return this.failWithEmptyInfo();
    }

    /**
     * Maps the attempt code to a final status (0 and 4 to DOWNLOADED, 1 to FAILED), reports it
     * through handleOnDownloadDone and builds the matching Result. Any other code is logged and
     * gives null.
     */
    @SuppressLint("DefaultLocale")
    private ListenableWorker.Result onWorkDone(int retCode, String downloadUrl, String downloadDir) {
        UUID workerId = getId();
        try {
            DownloadingInfoStatus status;
            switch (retCode) {
                case 0: {
                    status = DownloadingInfoStatus.STATUS_DOWNLOADED;
                    break;
                }
                case 1: {
                    status = DownloadingInfoStatus.STATUS_FAILED;
                    break;
                }
                case 4: {
                    status = DownloadingInfoStatus.STATUS_DOWNLOADED;
                    break;
                }
                default: {
                    DownloadLogger.error("DownloadWorker", String.format(
                            "DownloadWorker.onWorkDone@the return code(%d) of doing-download-work-once invalid|pending_id=%d|downloading_id=%d|uuid=%s|download_url=%s|download_dir=%s",
                            retCode, pendingId, downloadingId, workerId, downloadUrl, downloadDir));
                    return null;
                }
            }
            try {
                this.handleOnDownloadDone(status, downloadUrl, downloadDir);
            } catch (Throwable e) {
                DownloadLogger.errorWithCause("DownloadWorker", String.format(
                        "DownloadWorker.onWorkDone@occurs error|pending_id=%d|downloading_id=%d|uuid=%s|download_url=%s|download_dir=%s",
                        this.pendingId, this.downloadingId, workerId, downloadUrl, downloadDir), e);
            }
            // The code is passed through unchanged, so a success Result may carry 0 or 4 in
            // result_code.
            Data outputData = this.buildResultData(retCode, downloadUrl, downloadDir);
            return status == DownloadingInfoStatus.STATUS_FAILED
                    ? ListenableWorker.Result.failure(outputData)
                    : ListenableWorker.Result.success(outputData);
        } catch (Throwable e) {
            DownloadLogger.errorWithCause("DownloadWorker", String.format("DownloadWorker.onWorkDone@occurs error|pending_id=%d|downloading_id=%d|uuid=%s|download_url=%s|download_dir=%s",
                    this.pendingId, this.downloadingId, workerId, downloadUrl, downloadDir), e);
        }
        return null;
    }

    /**
     * Downloads the file once, resuming from what is already on disk.
     * Returns 0 when done, 1 on failure, 2 when paused, 3 when canceled and 4 when the file
     * was already downloaded.
     */
    @SuppressLint("DefaultLocale")
    private int doDownloadWorkOnce(String downloadUrl, String downloadDir) {
        // Opened here so the finally block can close the stream and, on cancel, delete the file
        // however the method exits.
        InputStream inputStream = null;
        File file = null;
        try {
            Context context = this.getApplicationContext();
            String dirPath = downloadDir;
            // An empty dir falls back to the app's external Downloads directory. The file-name
            // checks below still look at the original downloadDir.
            if (downloadDir.isEmpty()) {
                dirPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
            }
            // A dot after the last slash means downloadDir already names a file. For
            // "/data/x/game.pak" the dot is at 12 and the slash at 7, so the path is used as is.
            // For "/data/x" there is no dot, so the URL's last segment is appended.
            int lastSlashIndex = downloadDir.lastIndexOf('/');
            int lastDotIndex = downloadDir.lastIndexOf('.');
            // without a file name in the target, the last segment of the url is used
            if (-1 == lastDotIndex || lastDotIndex < lastSlashIndex) {
                String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
                file = new File(dirPath, fileName);
            } else {
                file = new File(dirPath);
            }
            // Creates missing parent directories before the RandomAccessFile below opens the file.
            File parentDir = file.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            String filePath = file.getAbsolutePath();
            long startOffset;
            // The bytes already on disk set the resume point: a 30 MB partial file gives
            // startOffset 30 MB and a Range of "bytes=31457280-".
            if (file.exists()) {
                startOffset = file.length();
            } else {
                // The file is gone but was completed earlier since resetState, so 4 is returned
                // instead of fetching it again.
                if (alreadyDownloaded) {
                    DownloadLogger.info("DownloadWorker", String.format(
                            "DownloadWorker.doDownloadWorkOnce@ignore already downloaded|pending_id=%d|downloading_id=%d|download_url=%s|download_path=%s",
                            this.pendingId, this.downloadingId, downloadUrl, filePath));
                    return 4;
                }
                startOffset = 0;
            }
            // A separate plain GET just for the length. A length of 0, also returned on any HTTP
            // error, counts as a failed attempt.
            long contentLength = this.queryContentLength(downloadUrl);
            if (0 == contentLength) {
                DownloadLogger.info("DownloadWorker", String.format(
                        "DownloadWorker.doDownloadWorkOnce@content length is zero|pending_id=%d|downloading_id=%d|download_url=%s|download_path=%s",
                        this.pendingId, this.downloadingId, downloadUrl, filePath));
                return 1;
            }
            // The file on disk already has the full length: the lengths are recorded and the
            // attempt succeeds without opening a download connection.
            if (contentLength == startOffset) {
                this.updateDownloadingInfoSync(downloadUrl, downloadDir, new Data.Builder()
                        .putLong("content_length", contentLength)
                        .putLong("downloaded_length", startOffset)
                        .build());
                alreadyDownloaded = true;
                return 0;
            }
            // Stored for buildProgressNotification, which turns this file's percentage back into
            // bytes.
            this.contentLength = contentLength;
            this.updateDownloadingInfoAsync(downloadUrl, downloadDir, new Data.Builder()
                    .putLong("content_length", contentLength)
                    .putInt("status", DownloadingInfoStatus.STATUS_DOWNLOADING.statusCode)
                    .build());
            // Starts the change check at the resume point, so 25 MB of 100 MB gives 25 and the
            // first notification comes only when progress moves past that.
            this.lastProgress = (int) ((float) startOffset / (float) contentLength * 100);
            RandomAccessFile raf = null;
            int stopCode = 0;
            try {
                // Asks for the bytes from startOffset to the end. execute() blocks the worker
                // thread until the headers arrive.
                Response response = new OkHttpClient()
                        .newCall(new Request.Builder().header("Range", "bytes=" + startOffset + "-")
                                .url(downloadUrl)
                                .build()).execute();
                if (null == response) {
                    DownloadLogger.error("DownloadWorker", String.format(
                            "DownloadWorker.doDownloadWorkOnce@http response is null|pending_id=%d|downloading_id=%d|download_url=%s|download_path=%s",
                            this.pendingId, this.downloadingId, downloadUrl, filePath));
                    return 1;
                }
                // A non-2xx answer is closed and counted as a failure, so the retry logic in
                // doWork takes over.
                if (!response.isSuccessful()) {
                    DownloadLogger.error("DownloadWorker", String.format(
                            "DownloadWorker.doDownloadWorkOnce@http response is not successful|pending_id=%d|downloading_id=%d|download_url=%s|download_path=%s",
                            this.pendingId, this.downloadingId, downloadUrl, filePath));
                    response.close();
                    return 1;
                }
                ResponseBody responseBody = response.body();
                if (null == responseBody) {
                    DownloadLogger.error("DownloadWorker", String.format(
                            "DownloadWorker.doDownloadWorkOnce@http response body is null|pending_id=%d|downloading_id=%d|download_url=%s|download_path=%s",
                            this.pendingId, this.downloadingId, downloadUrl, filePath));
                    response.close();
                    return 1;
                }
                // A server that ignores the Range header answers 200 with the whole body, which is
                // then written from the start of the file.
                if (response.code() != 206) startOffset = 0;
                // Opened in "rw" mode, so the bytes already there are kept. Seeking to startOffset
                // makes new data overwrite from the resume point.
                inputStream = responseBody.byteStream();
                raf = new RandomAccessFile(file, "rw");
                raf.seek(startOffset);
                // Allocated once, then reused by later attempts and items of this worker.
                if (null == this.buffer) {
                    this.buffer = new byte[4 * 1024 * 1024];
                }
                long currTime = System.currentTimeMillis();
                try {
                    // Starts each read loop with no query in flight. The finally block resets it
                    // again so a late answer does not carry into the blocking queries that follow.
                    this.state.set(QueryState.INIT.value);
                    long currDownloadWorkLength = 0;
                    long dstDownloadWorkLength = 0;
                    for (; ; ) {
                        int readNum = inputStream.read(this.buffer);
                        if (-1 == readNum) break;
                        // an earlier status query has been answered: act on pause or cancel
                        if (0 == this.queryStatusAsync(downloadUrl, downloadDir)
                                && this.state.compareAndSet(QueryState.RECEIVED_RESPONSE.value, QueryState.INIT.value)) {
                            // Cancel wins over pause when both are set. Breaking before the write
                            // means the bytes of this read are dropped and fetched again on
                            // resume.
                            if (this.canceled) {
                                stopCode = 3;
                                break;
                            }
                            if (this.paused) {
                                stopCode = 2;
                                break;
                            }
                        }
                        // Counts only this attempt's bytes; adding startOffset gives the total
                        // written to the file so far.
                        currDownloadWorkLength += readNum;
                        raf.write(this.buffer, 0, readNum);
                        long downloadedLength = startOffset + currDownloadWorkLength;
                        // Every read sends the new downloaded_length without waiting for an
                        // answer.
                        this.updateDownloadingInfoAsync(downloadUrl, downloadDir, new Data.Builder()
                                .putLong("downloaded_length", downloadedLength)
                                .build());

                        // at most one progress step per second
                        if (currDownloadWorkLength - dstDownloadWorkLength >= progressStepBytes) {
                            // If a step of bytes arrived in under a second, sleeps the rest of
                            // that second. With a 512 KiB step reached in 300 ms it sleeps 700 ms,
                            // which limits throughput to roughly one step per second.
                            long delay = System.currentTimeMillis() - currTime;
                            if (delay < 1000L) {
                                try {
                                    Thread.sleep(1000L - delay);
                                } catch (InterruptedException e) {
                                    DownloadLogger.warnWithCause("DownloadWorker", String.format(
                                            "DownloadWorker.doDownloadWorkOnce@thread sleep interrupted|pending_id=%d|downloading_id=%d|download_url=%s|download_path=%s",
                                            this.pendingId, this.downloadingId, downloadUrl, filePath), e);
                                }
                            }
                            currTime = System.currentTimeMillis();
                            dstDownloadWorkLength = currDownloadWorkLength;
                        }
                        // Fraction of the whole file, e.g. 60 MB of 100 MB gives 0.6.
                        // publishProgress turns it into a whole percent and skips repeats.
                        double progress = (double) downloadedLength / contentLength;
                        if (!this.canceled) publishProgress(progress);
                    }
                } finally {
                    this.state.set(QueryState.INIT.value);
                }
                // Closed only after the stream was read to its end. On pause or cancel the stream
                // itself is closed in the outer finally.
                if (0 == stopCode) {
                    responseBody.close();
                }
            } catch (Throwable e) {
                DownloadLogger.errorWithCause("DownloadWorker", String.format(
                        "DownloadWorker.doDownloadWorkOnce@download error|pending_id=%d|downloading_id=%d|download_url=%s|download_path=%s",
                        this.pendingId, this.downloadingId, downloadUrl, filePath), e);
                // Any error during the request or loop closes the file and counts as a failure, so
                // the next attempt resumes from whatever was written.
                if (null != raf) {
                    try {
                        raf.close();
                    } catch (Throwable closeError) {
                        DownloadLogger.errorWithCause("DownloadWorker", String.format(
                                "DownloadWorker.doDownloadWorkOnce@close saved file error|pending_id=%d|downloading_id=%d|download_url=%s|download_path=%s",
                                this.pendingId, this.downloadingId, downloadUrl, filePath), closeError);
                    }
                }
                return 1;
            }
            // Pause (2) or cancel (3): the file is closed and the code returned without marking
            // the item complete.
            if (0 != stopCode) {
                try {
                    raf.close();
                } catch (Throwable e) {
                    DownloadLogger.errorWithCause("DownloadWorker", String.format(
                            "DownloadWorker.doDownloadWorkOnce@close saved file error|pending_id=%d|downloading_id=%d|download_url=%s|download_path=%s",
                            this.pendingId, this.downloadingId, downloadUrl, filePath), e);
                }
                return stopCode;
            }
            // A failed close counts as a failure, because the written data may be incomplete.
            try {
                raf.close();
            } catch (Throwable e) {
                DownloadLogger.errorWithCause("DownloadWorker", String.format(
                        "DownloadWorker.doDownloadWorkOnce@close saved file error|pending_id=%d|downloading_id=%d|download_url=%s|download_path=%s",
                        this.pendingId, this.downloadingId, downloadUrl, filePath), e);
                return 1;
            }
            // Written synchronously so the coordinator has the final length before doWork reports
            // the status.
            this.updateDownloadingInfoSync(downloadUrl, downloadDir, new Data.Builder()
                    .putLong("downloaded_length", contentLength)
                    .build());
            alreadyDownloaded = true;
            return 0;
        } catch (Exception e) {
            DownloadLogger.errorWithCause("DownloadWorker", String.format(
                    "DownloadWorker.doDownloadWorkOnce@download error|pending_id=%d|downloading_id=%d|download_url=%s|download_dir=%s",
                    this.pendingId, this.downloadingId, downloadUrl, downloadDir), e);
            return 1;
        } finally {
            // Runs on every exit, including early returns inside the try.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    DownloadLogger.warnWithCause("DownloadWorker", String.format(
                            "DownloadWorker.doDownloadWorkOnce@close input stream error|pending_id=%d|downloading_id=%d|download_url=%s|download_dir=%s",
                            this.pendingId, this.downloadingId, downloadUrl, downloadDir), e);
                }
            }

            try {
                // Deletes the partial file only when the coordinator asked for a cancel and its
                // answer allowed deletion; a pause keeps the file for resuming.
                if (this.canceled && this.deleteOnCancel && (null != file)) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Throwable e) {
                DownloadLogger.warnWithCause("DownloadWorker", String.format(
                        "DownloadWorker.doDownloadWorkOnce@delete download file error|pending_id=%d|downloading_id=%d|download_url=%s|download_dir=%s",
                        this.pendingId, this.downloadingId, downloadUrl, downloadDir), e);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private long queryContentLength(String downloadUrl) {
        try {
            // Any non-success answer, a missing body or an exception gives 0. The body is closed
            // right after reading its length, so no data is downloaded here.
            Response response = new OkHttpClient().newCall(new Request.Builder().url(downloadUrl).build()).execute();
            if (response != null && response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    response.close();
                    return 0L;
                }
                // OkHttp reports -1 when the server sends no length.
                long length = responseBody.contentLength();
                responseBody.close();
                return length;
            }
            if (response != null) {
                response.close();
            }
        } catch (Throwable e) {
            DownloadLogger.errorWithCause("DownloadWorker", String.format(
                    "DownloadWorker.getContentLength@get content length error|pending_id=%d|downloading_id=%d|download_url=%s",
                    pendingId, downloadingId, downloadUrl), e);
        }
        return 0L;
    }

    /**
     * Removes this worker's progress notification on the manager's callback executor. It does
     * nothing while the manager's started flag is set, the same condition under which
     * publishProgress shows no notification.
     */
    private void cancelProgressNotification(long pendingId, long downloadingId, String downloadUrl, String downloadDir) {
        if (AzureDownloadsManager.getInstance().started.get()) return;
        AzureDownloadsManager.getInstance().getCallbackExecutor().execute(new Runnable() {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                try {
                    notificationManager.cancel(notificationId);
                    DownloadLogger.info("DownloadWorker", String.format(
                            "DownloadWorker.cancelProgressNotification@cancel notification done|pending_id=%d|downloading_id=%d|download_url=%s|download_dir=%s|notificationid=%d",
                            pendingId, downloadingId, downloadUrl, downloadDir, notificationId));
                } catch (Throwable e) {
                    DownloadLogger.warnWithCause("DownloadWorker", String.format(
                            "DownloadWorker.cancelProgressNotification@cancel notification error|pending_id=%d|downloading_id=%d|download_url=%s|download_dir=%s|notificationid=%d"
                            , pendingId, downloadingId, downloadUrl, downloadDir, notificationId), e);
                }
            }
        });
    }

    /**
     * Creates the channel at most once per worker instance: silent, no vibration, a green light
     * and private on the lock screen.
     */
    private void createNotificationChannel() {
        if (!needsChannel) return;
        needsChannel = false;
        String channelId = "com.sixjoy.game.blue.acoral_downloads_notification_channel";
        String description = "ACoral Downloads";
        NotificationChannel channel = new NotificationChannel(channelId, description, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setSound(null, null);
        channel.enableLights(true);
        channel.enableVibration(false);
        channel.setLightColor(Color.GREEN);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Builds the foreground notification for a percentage of the current file. The callers only
     * reach this on Android O or later paths through createNotificationChannel, since channels
     * exist from API 26.
     */
    private ForegroundInfo buildProgressNotification(int progress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        Context context = this.getApplicationContext();

        // Combines the manager's byte counts with this file's share. With 200 MB total, 100 MB
        // already counted and a 50 MB file at 40%, this gives 120 MB, so 60% overall.
        long totalBytes = AzureDownloadsManager.getInstance().getTotalBytes();
        double downloadedBytes = AzureDownloadsManager.getInstance().getDownloadedBytes() + progress / 100.0 * this.contentLength;

        // progress over all downloads, not only the current file
        int overallProgress = 0;
        // Stays at 0% when the total is unknown (0 or less), which avoids dividing by zero.
        if (totalBytes > 0L) {
            overallProgress = (int) (downloadedBytes / totalBytes * 100.0);
        }

        // The title uses the app's "work_downloading_progress" string when it exists. It is
        // formatted with the downloading id and the total size in whole MB, so 209715200 bytes
        // shows as 200.
        String contentText = String.format(getResourceString(context, context.getPackageName(),
                "work_downloading_progress", "%s: Downloading, total size %s mb"),
                this.downloadingId,
                Long.toString(totalBytes / 1024L / 1024L));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.sixjoy.game.blue.acoral_downloads_notification_channel")
                .setContentTitle(contentText)
                .setTicker(contentText)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setPriority(2)
                .setOngoing(true)
                .setContentText(overallProgress + "%")
                .setProgress(100, overallProgress, false);
        Notification notification = builder.build();
        // Tags the foreground work as data sync; the id matches the one cancelProgressNotification
        // removes.
        return new ForegroundInfo(this.notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }

    private static int getResourceId(Context context, String name, String defType, String defPackage) {
        try {
            // getIdentifier gives 0 for a missing resource; an exception gives -1.
            return context.getResources().getIdentifier(name, defType, defPackage);
        } catch (Throwable e) {
            DownloadLogger.warnWithCause("DownloadWorker", String.format(
                    "DownloadWorker.getResourceId@occurs error|name=%s|def_type=%s|def_package=%s",
                    name, defType, defPackage), e);
            return -1;
        }
    }

    private static String getResourceString(Context context, String defPackage, String name, String defaultString) {
        int id = getResourceId(context, name, "string", defPackage);
        // Both 0 and -1 fall back to the default text.
        return id < 1 ? defaultString : context.getString(id);
    }

    /**
     * Reports the final status for the current item through the manager and blocks on the
     * callback's monitor. If wait throws, it tries again up to three times in total; it returns as
     * soon as one wait ends normally.
     */
    @SuppressLint("DefaultLocale")
    private void handleOnDownloadDone(DownloadingInfoStatus status, String downloadUrl, String downloadDir) {
        UUID uuid = this.getId();
        try {
            Context context = this.getApplicationContext();
            for (int i = 0; i < 3; i++) {
                // The request is sent while holding the monitor, so an answer that tries to wake
                // this thread cannot run its notify before wait has started.
                synchronized (this.downloadDoneCallback) {
                    AzureDownloadsManager.getInstance().startDownloadTask(context, this.pendingId, this.downloadingId, uuid, status, this.downloadDoneCallback);
                    try {
                        this.downloadDoneCallback.wait();
                        return;
                    } catch (Throwable e) {
                        DownloadLogger.warnWithCause("DownloadWorker", String.format(
                                "DownloadWorker.handleOnDownloadDone@wait error while handling on-download-done|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|download_url=%s|download_dir=%s",
                                this.pendingId, this.downloadingId, uuid, status, downloadUrl, downloadDir), e);
                    }
                }
            }

        } catch (Throwable e) {
            DownloadLogger.errorWithCause("DownloadWorker",
                    String.format("DownloadWorker.handleOnDownloadDone@handle on-download-done error|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|download_url=%s|download_dir=%s",
                            this.pendingId, this.downloadingId, uuid, status, downloadUrl, downloadDir), e);
        }
    }

    /**
     * Loads the ids from the current inputData and clears per-item progress state; it must be
     * called after inputData changes.
     */
    private void resetState() {
        this.pendingId = this.inputData.getInt("pendingId", 0);
        this.downloadingId = this.inputData.getInt("downloadingId", 0);
        // Uses the manager's chunk size, but never less than 512 KiB: a 256 KiB chunk gives 512
        // KiB, a 2 MiB chunk gives 2 MiB.
        this.progressStepBytes = Math.max(AzureDownloadsManager.getInstance().chunkSize.get(), 512L * 1024L);
        this.lastProgress = 0;
        this.alreadyDownloaded = false;
    }

    /**
     * Blocks until the coordinator hands out the next item (returns true) or a cancel is seen
     * (returns false). It polls every 10 s in between.
     */
    @SuppressLint("DefaultLocale")
    private boolean awaitNextDownloadingInfo() {
        String downloadUrl = this.inputData.getString("downloadURL");
        String downloadDir = this.inputData.getString("downloadDir");
        // Cleared first, so inputData stays empty if the wait ends in a cancel.
        this.inputData = this.emptyInputData;
        for (; ; ) {
            // The lookup still uses the previous item's ids, since resetState has not run yet.
            DownloadingInfo info = this.tryToGetNextDownloadingInfo(downloadUrl, downloadDir);
            if (null != info) {
                this.nextDownloadingInfo = null;
                this.inputData = new Data.Builder()
                        .putString("downloadURL", info.url)
                        .putString("downloadDir", info.dir)
                        .putInt("pendingId", info.pendingId)
                        .putInt("downloadingId", info.id)
                        .build();
                return true;
            }
            // A cancel checked between polls is the only way out other than getting an item.
            this.syncQueryDownloadStatus(downloadUrl, downloadDir);
            if (this.canceled) return false;
            try {
                Thread.sleep(10 * 1000L);
            } catch (InterruptedException e) {
                DownloadLogger.warnWithCause("DownloadWorker", String.format(
                        "DownloadWorker.spinUntilNotPaused@sleep error while querying downloading info status|pending_id=%d|downloading_id=%d|download_url=%s|download_dir=%s",
                        this.pendingId, this.downloadingId, downloadUrl, downloadDir), e);
            }
        }
    }

    /**
     * Returns when the coordinator no longer reports a pause, including on a cancel. Callers check
     * canceled right after it returns.
     */
    @SuppressLint("DefaultLocale")
    private void spinWhilePaused(String downloadUrl, String downloadDir) {
        for (; ; ) {
            this.syncQueryDownloadStatus(downloadUrl, downloadDir);
            if (!this.paused) return;
            // While paused, the manager's error report is sent again on each 10 s round.
            AzureDownloadsManager.getInstance().reportDownloadError(downloadUrl, downloadDir);
            try {
                Thread.sleep(10 * 1000L);
            } catch (InterruptedException e) {
                DownloadLogger.warnWithCause("DownloadWorker", String.format(
                        "DownloadWorker.spinWhilePaused@sleep error when querying download coordinator info status|pending_id=%d|downloading_id=%d|download_url=%s|download_dir=%s",
                        this.pendingId, this.downloadingId, downloadUrl, downloadDir), e);
            }
        }
    }

    /**
     * Blocking status query. Clearing the flags first means only this answer decides pause and
     * cancel; a null answer leaves them cleared.
     */
    @SuppressLint("DefaultLocale")
    private void syncQueryDownloadStatus(String downloadUrl, String downloadDir) {
        this.paused = false;
        this.canceled = false;
        this.deleteOnCancel = true;
        try {
            Context context = this.getApplicationContext();
            UUID uuid = this.getId();
            // Up to three tries, but only when wait throws; the first wait that ends normally
            // returns. Sending under the monitor keeps the answer's notify from being missed.
            for (int i = 0; i < 3; i++) {
                synchronized (this.queryStatusCallback) {
                    AzureDownloadsManager.getInstance().queryCoordinatorStatus(context, uuid, this.pendingId, this.downloadingId, this.queryStatusCallback);
                    try {
                        this.queryStatusCallback.wait();
                        return;
                    } catch (Throwable e) {
                        DownloadLogger.warnWithCause("DownloadWorker", String.format(
                                "DownloadWorker.syncQueryDownloadCoordinatorInfoStatus@wait error while querying download coordinator info status|pending_id=%d|downloading_id=%d|download_url=%s|download_dir=%s"
                                , this.pendingId, this.downloadingId, downloadUrl, downloadDir), e);
                    }
                }
            }
        } catch (Throwable e) {
            DownloadLogger.errorWithCause("DownloadWorker", String.format(
                    "DownloadWorker.syncQueryDownloadCoordinatorInfoStatus@query download coordinator info status error|pending_id=%d|downloading_id=%d|download_url=%s|download_dir=%s",
                    this.pendingId, this.downloadingId, downloadUrl, downloadDir), e);
        }
    }

    /**
     * Returns the next item or null. It clears the shared field first so a stale item from an
     * earlier call is never returned.
     */
    @SuppressLint("DefaultLocale")
    private DownloadingInfo tryToGetNextDownloadingInfo(String downloadUrl, String downloadDir) {
        this.nextDownloadingInfo = null;
        UUID uuid = this.getId();
        try {
            Context context = this.getApplicationContext();
            for (int i = 0; i < 3; ++i) {
                synchronized (this.nextInfoCallback) {
                    AzureDownloadsManager.getInstance().queryCoordinatorInfo(context, this.pendingId, this.downloadingId, uuid, this.nextInfoCallback);
                    try {
                        this.nextInfoCallback.wait();
                        break;
                    } catch (Throwable e) {
                        DownloadLogger.warnWithCause("DownloadWorker", String.format(
                                "DownloadWorker.tryToGetNextDownloadingInfo@wait error while trying to get next downloading info|pending_id=%d|downloading_id=%d|uuid=%s|download_url=%s|download_dir=%s",
                                this.pendingId, this.downloadingId, uuid, downloadUrl, downloadDir), e);
                    }
                }
            }
        } catch (Throwable e) {
            DownloadLogger.errorWithCause("DownloadWorker", String.format(
                    "DownloadWorker.tryToGetNextDownloadingInfo@try to get next downloading info error|pending_id=%d|downloading_id=%d|uuid=%s|download_url=%s|download_dir=%s",
                    this.pendingId, this.downloadingId, uuid, downloadUrl, downloadDir), e);
        }
        // Holds whatever nextInfoCallback stored during the wait, or null if the answer was null.
        return this.nextDownloadingInfo;
    }

    /**
     * Sends a partial update of the current item's info to the manager. The async form returns at
     * once; the sync form blocks on the callback's monitor like the status queries do.
     */
    private void updateDownloadingInfo(boolean async, String downloadUrl, String downloadDir, Data input) {
        // Formatted up front so the error log shows the same data whatever fails below.
        String msg = String.format(
                "DownloadWorker.doUpdateDownloadingInfo@update downloading info error|pending_id=%d|downloading_id=%d|data=%s|download_url=%s|download_dir=%s",
                this.pendingId, this.downloadingId, input, downloadUrl, downloadDir);
        try {
            Context context = this.getApplicationContext();
            // Used for frequent updates, such as after every read, where waiting would slow the
            // download.
            if (async) {
                AzureDownloadsManager.getInstance().queryDownloadStatus(context, this.pendingId, this.downloadingId, input, this.updateInfoCallback);
                return;
            }
            // The sync path retries only when wait throws, up to three times.
            for (int i = 0; i < 3; i++) {
                synchronized (this.updateInfoCallback) {
                    AzureDownloadsManager.getInstance().queryDownloadStatus(context, this.pendingId, this.downloadingId, input, this.updateInfoCallback);
                    try {
                        this.updateInfoCallback.wait();
                        return;
                    } catch (Throwable e) {
                        DownloadLogger.warnWithCause("DownloadWorker", String.format(
                                "DownloadWorker.doUpdateDownloadingInfo@wait error while updating downloading info|pending_id=%d|downloading_id=%d|data=%s|download_url=%s|download_dir=%s",
                                this.pendingId, this.downloadingId, input, downloadUrl, downloadDir), e);
                    }
                }
            }
        } catch (Throwable e) {
            DownloadLogger.errorWithCause("DownloadWorker", msg, e);
        }
    }

    private void updateDownloadingInfoAsync(String downloadUrl, String downloadDir, Data data) {
        updateDownloadingInfo(true, downloadUrl, downloadDir, data);
    }

    private void updateDownloadingInfoSync(String downloadUrl, String downloadDir, Data data) {
        updateDownloadingInfo(false, downloadUrl, downloadDir, data);
    }

    /**
     * Shows the new percentage as foreground info, but only when the whole percent changed and the
     * manager's started flag is not set.
     */
    @SuppressLint("DefaultLocale")
    private void publishProgress(final double progress) {
        // Truncates toward zero, so 0.999 gives 99 and 100 appears only when the file is complete.
        final int realProgress = (int) (progress * 100d);
        if (this.lastProgress == realProgress) return;
        this.lastProgress = realProgress;
        // lastProgress is updated before this check, so later calls still skip unchanged values
        // even while notifications are turned off.
        if (AzureDownloadsManager.getInstance().started.get()) return;

        final ForegroundInfo foregroundInfo = this.buildProgressNotification(realProgress);
        // setForegroundAsync(...).get() blocks, so it runs on the manager's executor rather than
        // holding up the read loop.
        AzureDownloadsManager.getInstance().getCallbackExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    setForegroundAsync(foregroundInfo).get();
                } catch (Throwable e) {
                    DownloadLogger.warnWithCause("DownloadWorker", String.format(
                            "DownloadWorker.publishProgress@set foreground async error|progress=%f",
                            progress), e);
                }
            }
        });
    }
}
