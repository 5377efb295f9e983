/*
 * Coordinates background file downloads from a process-wide singleton. Every database read and
 * write and every outcome report is queued onto one single-thread download executor, so they run
 * one at a time in the order they were submitted. Callers get their answers through
 * DownloadCallback objects, which are invoked on that executor thread; afterwards the callback's
 * monitor is notified, so a caller blocked in wait on it can resume. Results and progress reach
 * native code through the three native methods, and the notify methods always post those calls to
 * the main thread via runOnMainThread, which needs initDownloader to have run first. The
 * coordinator row and the pending and downloading tables of the Room database are the state that
 * the query, pause and clear operations share.
 */
package com.fennolor.work.download;

import downloader.DownloadCallback;
import downloader.DownloadingInfoStatus;
import downloader.DownloadStatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.room.Room;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import dao.CoordinatorInfoDao;
import dao.DownloadingDao;
import dao.PendingDownloadDao;

import entity.CoordinatorInfo;
import entity.DownloadingInfo;
import entity.PendingDownloadInfo;

import com.fennolor.work.download.db.DownloadsDatabase;
import com.fennolor.work.download.db.RoomTransactionRollbackException;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import logging.DownloadLogger;

/**
 * Singleton holding the executors, the progress counters and the lazily created database, receiver
 * and main-thread dispatcher; the private constructor makes getInstance the only way to reach it.
 */
public class AzureDownloadsManager {
    private static final String TAG = "AzureDownloads";
    private static final String DB_NAME = "acoral_downloads.db";
    /**
     * Serves as both the unique work name and the request tag, so enqueueDownloadWork with KEEP
     * never schedules a second job while one with this name is unfinished.
     */
    private static final String WORKER_UNIQUE_NAME = "com.sixjoy.game.blue.acoral_downloader_work";
    private final static DownloadThreadFactory threadFactory = new DownloadThreadFactory();

    private final static AzureDownloadsManager instance = new AzureDownloadsManager();
    /**
     * Runs every database task and report queued by this class on one thread, so reads and writes
     * never overlap and happen in submission order.
     */
    private final Executor downloadExecutor;
    /**
     * A second single thread built by the same factory, reachable only through
     * getCallbackExecutor.
     */
    private final Executor callbackExecutor;
    public final AtomicBoolean started;
    /**
     * Running totals across all downloads: reportProgress turns them into the total percentage,
     * and a committed clearDownloadTask resets both to 0.
     */
    final AtomicLong totalBytes;
    final AtomicLong downloadedBytes;
    /**
     * When this is false and there is no Wi-Fi, queryCoordinatorStatus reports PAUSED for a
     * missing coordinator row.
     */
    public final AtomicBoolean downloading;
    /**
     * Null until initDatabase first runs; getDatabase creates it on demand.
     */
    private DownloadsDatabase database;
    /**
     * Its non-null value is the guard that keeps initNetworkReceiver from registering a second
     * receiver.
     */
    private NetworkReceiver networkReceiver;
    /**
     * Volatile so that pauseDownload and resumeDownload see the same value from any thread;
     * resumeDownload acts only while this is true.
     */
    private volatile boolean paused;
    /**
     * Throttle state for reportProgress: the id of the last download reported, its percentage as
     * raw double bits (AtomicLong has no double form), and the wall-clock time of that report in
     * ms.
     */
    private final AtomicLong lastDownloadId;
    private final AtomicLong lastProgressBits;
    private final AtomicLong lastProgressTime;
    /**
     * initMainExecutor sets only one of these two, chosen by API level, and runOnMainThread reads
     * the matching one.
     */
    private Executor mainExecutor;
    private Handler mainHandler;
    /**
     * True only when the active network is Wi-Fi according to isWifiConnected; it is set when the
     * receiver is registered and again by refreshNetworkState.
     */
    private AtomicBoolean networkConnected;
    public final AtomicLong speedBytes;
    /**
     * Starts at 4 * 1024 * 1024 = 4,194,304 bytes.
     */
    public final AtomicLong chunkSize;

    private AzureDownloadsManager() {
        downloadExecutor = Executors.newSingleThreadExecutor(threadFactory);
        callbackExecutor = Executors.newSingleThreadExecutor(threadFactory);
        started = new AtomicBoolean(false);
        database = null;
        networkReceiver = null;
        paused = false;
        totalBytes = new AtomicLong(0);
        downloadedBytes = new AtomicLong(0);
        lastDownloadId = new AtomicLong(0);
        // doubleToLongBits(0) encodes 0.0, so the first read in reportProgress sees 0.0 as the old
        // progress.
        lastProgressBits = new AtomicLong(Double.doubleToLongBits(0));
        lastProgressTime = new AtomicLong(0);
        mainExecutor = null;
        mainHandler = null;
        networkConnected = new AtomicBoolean(false);
        downloading = new AtomicBoolean(false);
        speedBytes = new AtomicLong(0);
        chunkSize = new AtomicLong(4 * 1024 * 1024);
    }

    public static AzureDownloadsManager getInstance() {
        return instance;
    }

    /**
     * Order matters: the receiver comes first so networkConnected holds a value, then the
     * database, then main-thread dispatch so later notifications can be posted, and last the
     * worker is scheduled. Each step returns early if already done, so calling it again only
     * re-enqueues the work, which KEEP discards if a job is unfinished. The result is always true
     * unless a step throws.
     */
    private boolean init(@NonNull Context context) {
        initNetworkReceiver(context);
        initDatabase(context);
        initMainExecutor(context);
        return enqueueDownloadWork(context);
    }

    /**
     * In this class it is reached only from code queued on downloadExecutor, whose single thread
     * keeps this null check from racing.
     */
    private void initDatabase(@NonNull Context context) {
        if (database != null) {
            return;
        }
        database = Room.databaseBuilder(context, DownloadsDatabase.class, DB_NAME).build();
    }

    private void initNetworkReceiver(@NonNull Context context) {
        if (networkReceiver != null) {
            return;
        }
        // Read before registration so queries already have a value before any broadcast arrives.
        networkConnected.set(isWifiConnected(context));
        networkReceiver = new NetworkReceiver();
        // Subscribes to the system connectivity-change broadcast through a runtime registration on
        // the given context.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, filter);
    }

    /**
     * Context.getMainExecutor exists from API 28 (P); older versions post through a Handler bound
     * to the main looper instead.
     */
    private void initMainExecutor(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (mainExecutor != null) {
                return;
            }
            mainExecutor = context.getMainExecutor();
        } else {
            if (mainHandler != null) {
                return;
            }
            mainHandler = new Handler(context.getMainLooper());
        }
    }

    /**
     * Reads the single coordinator row; a missing row counts as not canceled, per
     * isStatusCanceled.
     */
    private boolean isCanceledInfo(@NonNull CoordinatorInfoDao dao) {
        return isStatusCanceled(dao.get());
    }

    /**
     * Same check as isCanceledInfo, but the caller passes a database instead of a DAO.
     */
    final boolean isCanceledInDatabase(@NonNull DownloadsDatabase database) {
        return isCanceledInfo(database.coordinatorDao());
    }

    /**
     * Only the active network is checked, so a phone on cellular data, on Ethernet or with no
     * network at all gives false.
     */
    private boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
            Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Passes the batch-finished code to native code on the main thread. A refused post is logged
     * as a warning and a thrown error as an exception; neither reaches the caller.
     */
    @SuppressLint("DefaultLocale")
    private void notifyAllDownloadDone(int retcode) {
        try {
            final boolean success = runOnMainThread(new Runnable() {

                // toString is overridden so the error log in runOnMainThread names this callback
                // and its code.
                @Override
                public String toString() {
                    return String.format("AzureDownloadsManager.onAllDownloadCallBack.Runnable(retcode=%d)", retcode);
                }

                @Override
                public void run() {
                    nativeOnAllDownloadCallBack(retcode);
                }
            });
            if (!success) {
                DownloadLogger.warn(TAG,
                    String.format("AzureDownloadsManager.onAllDownloadCallBack@execute runnable failed|retcode=%d",
                        retcode));
            }
        } catch (Throwable t) {
            DownloadLogger.exception(TAG,
                String.format("AzureDownloadsManager.onAllDownloadCallBack@execute runnable error|retcode=%d", retcode),
                t);
        }
    }

    /**
     * Same pattern as notifyAllDownloadDone, for the result of a single download identified by url
     * and dir.
     */
    @SuppressLint("DefaultLocale")
    private void notifyDownloadCallBack(@NonNull String download_url, @NonNull String download_dir, int retcode) {
        try {
            final boolean success = runOnMainThread(new Runnable() {

                @Override
                public String toString() {
                    return String.format(
                        "AzureDownloadsManager.onDownloadCallBack.Runnable(download_url=%s, download_dir=%s, retcode=%d)",
                        download_url, download_dir, retcode);
                }

                @Override
                public void run() {
                    nativeOnDownloadCallBack(download_url, download_dir, retcode);
                }
            });
            if (!success) {
                DownloadLogger.warn(TAG, String.format(
                    "AzureDownloadsManager.onDownloadCallBack@execute runnable failed|download_url=%s|download_dir=%s|retcode=%d",
                    download_url, download_dir, retcode));
            }
        } catch (Throwable t) {
            DownloadLogger.exception(TAG, String.format(
                "AzureDownloadsManager.onDownloadCallBack@execute runnable error|download_url=%s|download_dir=%s|retcode=%d",
                download_url, download_dir, retcode), t);
        }
    }

    /**
     * Turns a worker's progress Data into per-download and total percentages and posts both to
     * native code. A report for the same download id as the last one passes only if progress rose
     * by at least 0.5 points and a second has passed; a report with a new id always passes.
     */
    final void reportProgress(@NonNull Data data) {
        long id = data.getLong("download_id", 0);
        long contentLength = data.getLong("content_length", 0);
        long downloadedLength = data.getLong("downloaded_length", 0);
        // The totals are snapshotted before the throttle check and may still be changed by other
        // threads afterwards.
        long totalBytes = this.totalBytes.get();
        long downloadedBytes = this.downloadedBytes.get();
        double progress = 0;
        // A missing or zero content_length leaves progress at 0 instead of dividing by zero; for
        // example 25,000,000 of 100,000,000 bytes gives 25.0.
        if (contentLength > 0) {
            progress = downloadedLength * 100.0 / contentLength;
        }
        double oldProgress = Double.longBitsToDouble(lastProgressBits.get());
        long now = System.currentTimeMillis();
        // Throttle: same download reports only after +0.5% progress and at least one second
        if (id == lastDownloadId.get() && (progress < oldProgress + 0.5 || now < lastProgressTime.get() + 1000)) {
            return;
        }
        // Throttle state changes only for reports that pass, so the 0.5-point step is measured
        // from the last value sent, not the last value received.
        lastDownloadId.set(id);
        lastProgressBits.set(Double.doubleToLongBits(progress));
        lastProgressTime.set(now);
        double totalProgress = 0;
        // For example, 30,000,000 downloaded of 120,000,000 total gives 25.0; a totalBytes of 0
        // keeps the total at 0.
        if (totalBytes > 0) {
            totalProgress = downloadedBytes * 100.0 / totalBytes;
        }
        final String download_url = data.getString("download_url");
        final String download_dir = data.getString("download_dir");
        // Narrowed to float to match the signature of the native progress method.
        final float target_progress = (float) progress;
        final float target_total_progress = (float) totalProgress;
        notifyDownloadProgress(download_url, download_dir, target_progress, target_total_progress);
    }

    @SuppressLint("DefaultLocale")
    private void notifyDownloadProgress(@NonNull String download_url, @NonNull String download_dir, float progress,
        float total_progress) {
        try {
            final boolean success = runOnMainThread(new Runnable() {

                @Override
                public String toString() {
                    return String.format(
                        "AzureDownloadsManager.onDownloadProgressBack.Runnable(download_url=%s, download_dir=%s, progress=%f, total_progress=%f)",
                        download_url, download_dir, progress, total_progress);
                }

                @Override
                public void run() {
                    nativeOnDownloadProgressBack(download_url, download_dir, progress, total_progress);
                }
            });
            if (!success) {
                DownloadLogger.warn(TAG, String.format(
                    "AzureDownloadsManager.onDownloadProgressBack@execute runnable failed|download_url=%s|download_dir=%s|progress=%f|total_progress=%f",
                    download_url, download_dir, progress, total_progress));
            }
        } catch (Throwable t) {
            DownloadLogger.exception(TAG, String.format(
                "AzureDownloadsManager.onDownloadProgressBack@execute runnable error|download_url=%s|download_dir=%s|progress=%f|total_progress=%f",
                download_url, download_dir, progress, total_progress), t);
        }
    }

    /**
     * The job may run only while some network is connected. Failed runs retry with linear backoff
     * from 10 s, so the delays grow 10 s, 20 s, 30 s and so on.
     */
    final boolean enqueueDownloadWork(@NonNull Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadWorker.class).addTag(
            WORKER_UNIQUE_NAME).setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS).setConstraints(
            new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build();
        // With KEEP, if unfinished work under this name exists the new request is discarded; the
        // method returns true either way.
        workManager.enqueueUniqueWork(WORKER_UNIQUE_NAME, ExistingWorkPolicy.KEEP, request);
        return true;
    }

    /**
     * Returns whether the runnable was handed to the main thread. It gives false for a null
     * runnable, when initMainExecutor has not yet set a dispatcher, when Handler.post refuses, or
     * when execute throws.
     */
    private boolean runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Copying the field into a local means the null check and the call use the same
            // reference.
            Executor executor = mainExecutor;
            if (executor == null) {
                return false;
            }
            try {
                executor.execute(runnable);
                return true;
            } catch (Throwable t) {
                DownloadLogger.exception(TAG,
                    String.format("AzureDownloadsManager.executeInMainUIThread@main executor execute runnable error|runnable=%s",
                        runnable), t);
                return false;
            }
        } else {
            Handler handler = mainHandler;
            if (handler == null) {
                return false;
            }
            try {
                return handler.post(runnable);
            } catch (Throwable t) {
                DownloadLogger.exception(TAG,
                    String.format("AzureDownloadsManager.executeInMainUIThread@main executor execute runnable error|runnable=%s",
                        runnable), t);
                return false;
            }
        }
    }

    /**
     * Creates the database on demand, so queued tasks can run even if initDownloader has not.
     */
    final DownloadsDatabase getDatabase(@NonNull Context context) {
        initDatabase(context);
        return database;
    }

    /**
     * Returns the single coordinator row, inserting a default one if there is none. It returns
     * null only when insert reports -1, which callers treat as a failure.
     */
    final CoordinatorInfo getOrCreateCoordinatorInfo(@NonNull CoordinatorInfoDao dao) {
        CoordinatorInfo info = dao.get();
        if (info == null) {
            info = new CoordinatorInfo();
            if (dao.insert(info) == -1) {
                return null;
            }
        }
        return info;
    }

    /**
     * Sets the in-memory flag at once, then queues the persisted change through setPaused; the
     * result is only logged at debug level.
     */
    public void pauseDownload(@NonNull Context context) {
        paused = true;
        setPaused(context, true, new DownloadCallback<Boolean>() {

            @Override
            public void onResult(@Nullable Boolean param) {
                if (DownloadLogger.isDebugEnabled()) {
                    DownloadLogger.debug(TAG,
                        String.format("AzureDownloadsManager.pauseDownload.onResult@pause download done|result=%b", param));
                }
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the settings screen for this
     * package; below API 26 nothing is started.
     */
    public void openNotificationSettings(@NonNull Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Acts only after pauseDownload in this process. The flag is cleared before the persisted
     * update is queued, so a second resume returns at once.
     */
    public void resumeDownload(@NonNull Context context) {
        if (!paused) {
            return;
        }
        paused = false;
        setPaused(context, false, new DownloadCallback<Boolean>() {

            @Override
            public void onResult(@Nullable Boolean param) {
                if (DownloadLogger.isDebugEnabled()) {
                    DownloadLogger.debug(TAG,
                        String.format("AzureDownloadsManager.resumeDownload.onResult@resume download done|result=%b",
                            param));
                }
            }
        });
    }

    public boolean areNotificationsEnabled(@NonNull Context context) {
        // Below API 24 this reports enabled without asking the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return true;
    }

    /**
     * A missing coordinator row counts as not canceled.
     */
    final boolean isStatusCanceled(@Nullable CoordinatorInfo info) {
        if (info == null) {
            return false;
        } else {
            return info.status == DownloadStatus.STATUS_CANCELED.value;
        }
    }

    /**
     * A missing coordinator row counts as downloading, the opposite default to isStatusCanceled.
     */
    final boolean isStatusDownloading(@Nullable CoordinatorInfo info) {
        if (info == null) {
            return true;
        } else {
            return info.status == DownloadStatus.STATUS_DOWNLOADING.value;
        }
    }

    public Executor getCallbackExecutor() {
        return callbackExecutor;
    }

    /**
     * Answers true when the downloading table has at least one row; any database error answers
     * false. The callback runs on the download thread, and then its monitor is notified.
     */
    public void hasDownloadTask(@NonNull Context context, @Nullable DownloadCallback<Boolean> callback) {
        downloadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                boolean param = false;
                try {
                    DownloadsDatabase database = getDatabase(context);
                    int count = database.downloadingDao().getCount();
                    param = count > 0;
                } catch (Throwable t) {
                    DownloadLogger.exception(TAG, "AzureDownloadsManager.hasDownloadTask@occurs error", t);
                } finally {
                    if (callback != null) {
                        try {
                            callback.onResult(param);
                        } catch (Throwable t) {
                            DownloadLogger.exception(TAG, "AzureDownloadsManager.hasDownloadTask@callback failed", t);
                        } finally {
                            // Notifying in finally wakes a caller waiting on the callback even
                            // when onResult throws.
                            synchronized (callback) {
                                callback.notifyAll();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs init on the download thread, so every task queued afterwards sees the database and
     * dispatcher it creates. The callback gets false if any step throws.
     */
    public void initDownloader(@NonNull Context context, @Nullable DownloadCallback<Boolean> callback) {
        downloadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                boolean param = false;
                try {
                    param = init(context);
                } catch (Throwable t) {
                    DownloadLogger.exception(TAG, "AzureDownloadsManager.init@init failed", t);
                } finally {
                    if (callback != null) {
                        try {
                            callback.onResult(param);
                        } catch (Throwable t) {
                            DownloadLogger.exception(TAG,
                                String.format("AzureDownloadsManager.init@callback error|result=%b", param), t);
                        } finally {
                            synchronized (callback) {
                                callback.notifyAll();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Reports this download with -4 and then the batch with -1. Both are posted in order to the
     * same main thread, so native code receives the per-download result first.
     */
    public void reportDownloadAborted(@NonNull String download_url, @NonNull String download_dir) {
        downloadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                notifyDownloadCallBack(download_url, download_dir, -4);
                notifyAllDownloadDone(-1);
            }
        });
    }

    @SuppressLint("DefaultLocale")
    public void startDownloadTask(@NonNull Context context, int pending_id, int downloading_id, @NonNull UUID uuid,
        @NonNull DownloadingInfoStatus status, @Nullable DownloadCallback<Boolean> callback) {
        // Completion handling is delegated to DownloadDoneTask, which runs after any work already
        // queued on the download thread.
        downloadExecutor.execute(new DownloadDoneTask(this, context, pending_id, downloading_id, uuid, status, callback));
    }

    /**
     * Posts code -1 for this download; queuing it on the download thread keeps it behind any
     * earlier queued tasks.
     */
    public void reportDownloadFailed(@NonNull String download_url, @NonNull String download_dir) {
        downloadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                notifyDownloadCallBack(download_url, download_dir, -1);
            }
        });
    }

    /**
     * Posts code -2 for this download, in the same queued order as the other reports.
     */
    public void reportDownloadError(@NonNull String download_url, @NonNull String download_dir) {
        downloadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                notifyDownloadCallBack(download_url, download_dir, -2);
            }
        });
    }

    /**
     * Posts code 0 for this download, in the same queued order as the other reports.
     */
    public void reportDownloadSuccess(@NonNull String download_url, @NonNull String download_dir) {
        downloadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                notifyDownloadCallBack(download_url, download_dir, 0);
            }
        });
    }

    /**
     * Re-reads the Wi-Fi state on the download thread so the update is ordered with the status
     * queries that read it.
     */
    public void refreshNetworkState(@NonNull Context context) {
        downloadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                networkConnected.set(isWifiConnected(context));
            }
        });
    }

    /**
     * Answers (status, flag) for the coordinator inside a transaction. With no row the answer is
     * DOWNLOADING with flag false, or PAUSED when there is no Wi-Fi and no download is marked
     * running. With a row, it is the row's stored status and flag.
     */
    @SuppressLint("DefaultLocale")
    public void queryCoordinatorStatus(@NonNull Context context, @Nullable UUID uuid, int pending_id,
        int downloading_id, @Nullable DownloadCallback<Pair<DownloadStatus, Boolean>> callback) {
        downloadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // This default, (DOWNLOADING, true), is what the callback receives if the
                // transaction throws or rolls back.
                Pair<DownloadStatus, Boolean> param = new Pair<>(DownloadStatus.STATUS_DOWNLOADING, true);
                try {
                    DownloadsDatabase database = getDatabase(context);
                    param = database.runInTransaction(new Callable<Pair<DownloadStatus, Boolean>>() {

                        // queryStatus writes this field and call reads it within the same
                        // transaction.
                        private Pair<DownloadStatus, Boolean> value = null;

                        private boolean queryStatus() {
                            try {
                                CoordinatorInfo info = database.coordinatorDao().get();
                                // The pending and downloading rows are read only for the debug log
                                // below.
                                PendingDownloadInfo pendingDownloadInfo = database.pendingDownloadDao().getById(pending_id);
                                DownloadingInfo downloadingInfo = database.downloadingDao().getById(downloading_id);
                                DownloadStatus status = DownloadStatus.STATUS_DOWNLOADING;
                                boolean ret = false;
                                if (info == null) {
                                    if (!networkConnected.get() && !downloading.get()) {
                                        status = DownloadStatus.STATUS_PAUSED;
                                    }
                                } else {
                                    // Maps the stored integer back to its DownloadStatus constant.
                                    status = DownloadStatus.fromValue(info.status);
                                    ret = info.flag;
                                }
                                if (DownloadLogger.isDebugEnabled()) {
                                    DownloadLogger.debug(TAG, String.format(
                                        "AzureDownloadsManager.queryDownloadCoordinatorInfoStatus@query download coordinator info status success|pending_id=%d|downloading_id=%d|uuid=%s|coordinator_info=%s|pending_download_info=%s|downloading_info=%s",
                                        pending_id, downloading_id, uuid, info, pendingDownloadInfo, downloadingInfo));
                                }
                                value = new Pair<>(status, ret);
                                return true;
                            } catch (Throwable t) {
                                DownloadLogger.exception(TAG, String.format(
                                    "AzureDownloadsManager.queryDownloadCoordinatorInfoStatus@occurs failed|pending_id=%d|downloading_id=%d|uuid=%s",
                                    pending_id, downloading_id, uuid), t);
                                return false;
                            }
                        }

                        @Override
                        public Pair<DownloadStatus, Boolean> call() {
                            // Throwing makes runInTransaction end without marking success, so Room
                            // rolls back and rethrows to the matching catch below.
                            if (!queryStatus()) {
                                throw new RoomTransactionRollbackException();
                            }
                            return value;
                        }
                    });
                } catch (RoomTransactionRollbackException exception) {
                    // After a rollback param keeps its default, and the callback still runs in
                    // finally.
                    DownloadLogger.exception(TAG, String.format(
                        "AzureDownloadsManager.queryDownloadCoordinatorInfoStatus@operate failed, because of transaction rollback|pending_id=%d|downloading_id=%d|uuid=%s",
                        pending_id, downloading_id, uuid), exception);
                } catch (Throwable t) {
                    DownloadLogger.exception(TAG,
                        String.format("AzureDownloadsManager.queryDownloadCoordinatorInfoStatus@operate failed|pending_id=%d|downloading_id=%d|uuid=%s",
                            pending_id, downloading_id, uuid), t);
                } finally {
                    if (callback != null) {
                        try {
                            callback.onResult(param);
                        } catch (Throwable t) {
                            DownloadLogger.exception(TAG, String.format(
                                "AzureDownloadsManager.queryDownloadCoordinatorInfoStatus@callback failed|pending_id=%d|downloading_id=%d|uuid=%s",
                                pending_id, downloading_id, uuid), t);
                        } finally {
                            synchronized (callback) {
                                callback.notifyAll();
                            }
                        }
                    }
                }
            }
        });
    }

    @SuppressLint("DefaultLocale")
    public void queryCoordinatorInfo(@NonNull Context context, int pending_id, int downloading_id, @Nullable UUID uuid,
        @Nullable DownloadCallback<DownloadingInfo> callback) {
        // Delegated to TryGetNextDownloadInfoTask, run in order on the download thread.
        downloadExecutor.execute(new TryGetNextDownloadInfoTask(this, context, pending_id, downloading_id, uuid, callback));
    }

    @SuppressLint("DefaultLocale")
    public void queryDownloadStatus(@NonNull Context context, int pending_id, int downloading_id, @NonNull Data data,
        @Nullable DownloadCallback<Pair<Data, Boolean>> callback) {
        // Delegated to UpdateDownloadingInfoTask; note that it takes downloading_id before
        // pending_id, the reverse of this method's parameters.
        downloadExecutor.execute(new UpdateDownloadingInfoTask(this, data, context, downloading_id, pending_id, callback));
    }

    public void setPaused(@NonNull Context context, boolean paused, @Nullable DownloadCallback<Boolean> callback) {
        // Delegated to UpdatePauseTask on the download thread; this does not touch the in-memory
        // paused field.
        downloadExecutor.execute(new UpdatePauseTask(this, context, paused, callback));
    }

    @SuppressLint("DefaultLocale")
    public void startDownload(@NonNull Context context, @NonNull String download_url, @NonNull String download_dir,
        long content_length, @Nullable DownloadCallback<Boolean> callback) {
        // Delegated to AddDownloadTask, queued behind earlier work so it sees the results of any
        // init or clear submitted before it.
        downloadExecutor.execute(new AddDownloadTask(this, context, download_url, download_dir, content_length, callback));
    }

    /**
     * Implemented in native code through JNI; in this class it is called only from runnables
     * posted to the main thread.
     */
    public native void nativeOnAllDownloadCallBack(int retcode);

    public native void nativeOnDownloadCallBack(@NonNull String download_url, @NonNull String download_dir, int retcode);

    public native void nativeOnDownloadProgressBack(@NonNull String download_url, @NonNull String download_dir,
        float progress, float total_progress);

    /**
     * Runs clearDownloadTask and logs its result at debug level; clean_downloading_file is passed
     * only to that log message.
     */
    public void cancelDownload(@NonNull Context context, boolean clean_downloading_file) {
        clearDownloadTask(context, new DownloadCallback<Boolean>() {

            @Override
            public void onResult(@Nullable Boolean param) {
                if (DownloadLogger.isDebugEnabled()) {
                    DownloadLogger.debug(TAG,
                        String.format(
                            "AzureDownloadsManager.cancelDownload.onResult@cancel download done|clean_downloading_file=%b|result=%b",
                            clean_downloading_file, param));
                }
            }
        });
    }

    /**
     * In one transaction it marks the coordinator CANCELED, creating the row if needed, deletes
     * every pending and downloading row, and checks that both tables now count zero. Any failed
     * step throws to roll everything back, so the status change and the deletes commit together or
     * not at all.
     */
    @SuppressLint("DefaultLocale")
    public void clearDownloadTask(@NonNull Context context, @Nullable DownloadCallback<Boolean> callback) {
        downloadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                boolean param = false;
                try {
                    DownloadsDatabase database = getDatabase(context);
                    param = database.runInTransaction(new Callable<Boolean>() {

                        private boolean clearAll() {
                            try {
                                CoordinatorInfoDao coordinatorDao = database.coordinatorDao();
                                CoordinatorInfo info = getOrCreateCoordinatorInfo(coordinatorDao);
                                if (info == null) {
                                    DownloadLogger.error(TAG, String.format(
                                        "AzureDownloadsManager.clearDownloadTask@download coordinator info is null|status=%s",
                                        DownloadStatus.STATUS_CANCELED));
                                    return false;
                                }
                                // updateStatus must change exactly one row: 0 means there is no
                                // row, and more than 1 means duplicate rows; either case aborts.
                                int result = coordinatorDao.updateStatus(DownloadStatus.STATUS_CANCELED.value);
                                if (result != 1) {
                                    DownloadLogger.error(TAG,
                                        String.format("AzureDownloadsManager.clearDownloadTask@update coordinator info failed|status=%s",
                                            DownloadStatus.STATUS_CANCELED));
                                    return false;
                                }
                                PendingDownloadDao pendingDao = database.pendingDownloadDao();
                                result = pendingDao.deleteAll();
                                if (DownloadLogger.isInfoEnabled()) {
                                    DownloadLogger.info(TAG,
                                        String.format("AzureDownloadsManager.clearDownloadTask@delete all pending download info done|rows=%d",
                                            result));
                                }
                                // Counting after deleteAll confirms the table is empty, instead of
                                // trusting the returned row count.
                                result = pendingDao.getCount();
                                if (result > 0) {
                                    DownloadLogger.error(TAG,
                                        String.format("AzureDownloadsManager.clearDownloadTask@delete all pending download info failed|count=%d",
                                            result));
                                    return false;
                                }
                                DownloadingDao downloadingDao = database.downloadingDao();
                                result = downloadingDao.deleteAll();
                                if (DownloadLogger.isInfoEnabled()) {
                                    DownloadLogger.info(TAG,
                                        String.format("AzureDownloadsManager.clearDownloadTask@delete all downloading info done|rows=%d",
                                            result));
                                }
                                // Same check for the downloading table; a leftover row rolls back
                                // the cancel status as well.
                                result = downloadingDao.getCount();
                                if (result > 0) {
                                    DownloadLogger.error(TAG,
                                        String.format("AzureDownloadsManager.clearDownloadTask@delete all downloading info failed|count=%d",
                                            result));
                                    return false;
                                }
                                return true;
                            } catch (Throwable t) {
                                DownloadLogger.exception(TAG, "AzureDownloadsManager.clearDownloadTask@clear task failed", t);
                                return false;
                            }
                        }

                        @Override
                        public Boolean call() {
                            if (!clearAll()) {
                                throw new RoomTransactionRollbackException();
                            }
                            return true;
                        }
                    });
                    // Counters are reset only after the transaction commits. With lastDownloadId
                    // back at 0, the next progress report passes the throttle unless its id is
                    // also 0.
                    if (param) {
                        // clean last download info
                        totalBytes.set(0);
                        downloadedBytes.set(0);
                        lastDownloadId.set(0);
                        lastProgressBits.set(Double.doubleToLongBits(0));
                    }
                } catch (RoomTransactionRollbackException exception) {
                    DownloadLogger.exception(TAG, "AzureDownloadsManager.clearDownloadTask@clear task failed, because of transaction rollback", exception);
                } catch (Throwable t) {
                    DownloadLogger.exception(TAG, "AzureDownloadsManager.clearDownloadTask@clear task failed", t);
                } finally {
                    // Cancellation is announced only after a committed clear: -4 with empty url
                    // and dir, then -1 for the batch, the same codes reportDownloadAborted uses.
                    if (param) {
                        notifyDownloadCallBack("", "", -4);
                        notifyAllDownloadDone(-1);
                    }
                    if (callback != null) {
                        try {
                            callback.onResult(param);
                        } catch (Throwable t) {
                            DownloadLogger.exception(TAG, "AzureDownloadsManager.clearDownloadTask@callback failed", t);
                        } finally {
                            synchronized (callback) {
                                callback.notifyAll();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Snapshot of the total that reportProgress divides by; 0 after a committed clear.
     */
    public long getTotalBytes() {
        return totalBytes.get();
    }

    /**
     * Snapshot of the downloaded count, reset to 0 along with the total by a committed clear.
     */
    public long getDownloadedBytes() {
        return downloadedBytes.get();
    }
}
