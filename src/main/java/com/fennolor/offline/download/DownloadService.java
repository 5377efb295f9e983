/*
 * Downloads a queue of files one at a time and reports their progress and results to native code
 * through the three native methods at the end. A client binds, then calls enqueueDownload on
 * DownloadBinder: the first item starts at once through startDownload and later items wait in
 * pendingTasks until DownloadCallback.onSuccess polls the next one. totalSize and downloadedSize
 * are shared by the binder and the callback and cover the whole batch; they are reset when the
 * batch finishes, fails or is cancelled. A non-null downloadTask marks a download as active, and
 * most binder methods branch on it. Connectivity broadcasts pause the active task off Wi-Fi and
 * resume it when Wi-Fi returns or mobile data is allowed.
 */
package com.fennolor.offline.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.epicgames.ue4.GameActivity;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

import listener.DownloadListener;

public class DownloadService extends Service {

    /**
     * Replaced by a new DownloadCallback each time startDownload creates a task.
     */
    private DownloadListener progressListener;
    private Queue<PendingTask> pendingTasks = new LinkedList<>();
    private DownloadBinder binder = new DownloadBinder();
    /**
     * Bytes expected across every enqueued file; enqueueDownload adds to it and
     * setTotalAndChunkSize overwrites it.
     */
    public long totalSize = 0;
    /**
     * Bytes counted so far across the batch, starting from the length of any file already on disk.
     */
    public long downloadedSize = 0;
    /**
     * 分块大小
     **/
    public long chunkSize = 1024 * 1024 * 4;
    /**
     * Non-null while a task is active; startDownload refuses to start another while it is set.
     */
    private DownloadTask downloadTask;
    /**
     * URL and path of the most recently started task, which notifyDownloadFailed reports and
     * resumeDownload restarts.
     */
    private String downloadUrl;
    private String downloadPath;

    private String wifiName = "Wi-Fi";
    /**
     * Lets the receiver resume on a non-Wi-Fi network; onCreate sets it true when the service
     * starts off Wi-Fi.
     */
    private boolean mobileAllowed = false;

    /**
     * 0 shows raw percentages, 1 scales them by notifyPercent, and any other value posts no
     * progress updates.
     */
    private int notifyStrategy;
    private int notifyPercent = 100;


    /**
     * Static, so the channel is created at most once per process, however many service instances
     * run.
     */
    private static boolean channelCreated = false;
    private final static CharSequence channelName = "fennolor-offlinedownload-notification-channel";

    private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    /**
     * 下载失败
     **/
    private void notifyDownloadFailed() {
        // Cleared first so isDownloading turns false and a later startDownload is not blocked.
        downloadTask = null;
        // The failed batch ends here: its queue and totals do not carry into the next one.
        binder.clearQueue();
        downloadedSize = 0;
        totalSize = 0;
        // Removes the foreground notification; updateNotification then posts the failure text
        // under the same id 1 without a progress bar, because -1 is not above 0.
        stopForeground(true);
        String failed = getLocalizedString(getPackageName(), "download_fail", "Download Fail");
        updateNotification(failed, -1);
        Log.i("ZLOfflineDownload", "下载失败");
        // Codes: -1 tells native code this file failed, and -2 on the next line tells it the whole
        // batch failed.
        nativeOnDownloadCallBack(downloadUrl, downloadPath, -1);
        nativeOnAllDownloadCallBack(-2);
    }

    private void updateNotification(String title, int percent) {
        if (notifyStrategy == 0) {
            NotificationManager manager = getNotificationManager();
            manager.notify(1, buildNotification(title, percent));
        } else if (notifyStrategy == 1){
            // Example: with notifyPercent 80, a real 50% shows as 50 * 80 / 100 = 40, so the bar
            // tops out at 80 when all files finish.
            int realPercent = percent * notifyPercent / 100;
            NotificationManager manager = getNotificationManager();
            manager.notify(1, buildNotification(title, realPercent));
        }
    }

    private Notification buildNotification(String title, int percent) {
        Intent intent = new Intent(this, GameActivity.class);
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there and FLAG_UPDATE_CURRENT below it.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, flag);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "fennolor-offlinedownload-notification-channel-id");
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), android.R.drawable.stat_sys_download));
        builder.setContentIntent(pi);
        builder.setContentTitle(title);
        // Notification channels exist from Android 8; the channel is silent, non-vibrating and
        // hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !channelCreated) {
            NotificationChannel channel = new NotificationChannel("fennolor-offlinedownload-notification-channel-id", channelName, NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setSound(null, null);
            channel.enableVibration(false);
            getNotificationManager().createNotificationChannel(channel);
            channelCreated = true;
        }
        // Percent 0 (the starting notification) and -1 (failure or pause) give a title only, with
        // no text or bar.
        if (percent > 0) {
            builder.setContentText(percent + "%");
            builder.setProgress(100, percent, false);

        }
        return builder.build();
    }

    /**
     * 获取ID资源
     **/
    private int getResourceId(String name, String type, String packageName) {
        try {
            // getIdentifier returns 0 when the name is not found, and this method returns -1 on an
            // exception; getLocalizedString treats both as missing.
            return getResources().getIdentifier(name, type, packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 读取字符串资源，找不到时返回默认值
     **/
    private String getLocalizedString(String packageName, String text, String defaultValue) {
        int id = getResourceId(text, "string", packageName);
        if (id >= 1) {
            return getString(id);
        }
        return defaultValue;
    }

    private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null and the result is false.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mobileAllowed = !isWifiConnected();

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Replaces the instance created by the field initializer; onDestroy unregisters whichever
        // one is registered here.
        networkReceiver = new NetworkChangeReceiver();
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * 监听下载状态
     **/
    class DownloadCallback implements DownloadListener {
        private String url;
        private String path;

        public DownloadCallback(String url, String path) {
            this.url = url;
            this.path = path;
        }

        @Override
        public void onPaused() {
            Log.i("ZLOfflineDownload", "下载暂停");
            // Code -2 reports a pause for this file only; totals and the queue are kept.
            nativeOnDownloadCallBack(url, path, -2);
        }

        @Override
        public void onProgress(float progress, long length) {
            // Counted even when totalSize is still 0, so bytes received early are not lost from
            // the later percentage.
            downloadedSize += length;
            if (totalSize == 0) {
                // 此时可能并未知道
                return;
            }
            // Example: totalSize 209715200 and downloadedSize 52428800 give 25, and the title
            // reads "Downloading 200 mb"; whole megabytes are truncated by integer division.
            long downloadPercent = (downloadedSize * 100 / totalSize);
            String downloading = getLocalizedString(getPackageName(), "downloading_progress", "Downloading %s mb");
            String totalSizeString = Long.toString(totalSize / 1024 / 1024);
            String text = String.format(downloading, totalSizeString);
            updateNotification(text, (int) downloadPercent);

            nativeOnDownloadProgressBack(url, path, progress, downloadPercent);
        }

        @Override
        public void onCanceled() {
            // Totals and the queue are not reset here, because cancelDownload resets them before
            // asking the task to cancel.
            downloadTask = null;
            stopForeground(true);
            Log.i("ZLOfflineDownload", "下载取消");
            nativeOnDownloadCallBack(url, path, -4);
            nativeOnAllDownloadCallBack(-1);
        }

        @Override
        public void onSuccess() {
            // Must be cleared before the next startDownload, which returns early while a task is
            // set.
            downloadTask = null;

            nativeOnDownloadCallBack(url, path, 0);

            PendingTask nextTask = binder.pollTask();
            if (nextTask != null) {
                binder.startDownload(nextTask.url, nextTask.path, nextTask.size);
                return;
            }

            // false keeps the notification on screen so the final message below replaces it.
            stopForeground(false);
            String success = "";
            if (notifyStrategy == 0) {
                success = getLocalizedString(getPackageName(), "download_success", "Download Finish");
            } else if (notifyStrategy == 1) {
                success = getLocalizedString(getPackageName(), "download_target", "Please return to the game");
            }

            updateNotification(success, 100);
            Log.i("ZLOfflineDownload", "下载成功");
            nativeOnAllDownloadCallBack(0);
            // Reset after the final update so the last message still uses the strategy that was
            // active for the batch.
            notifyStrategy = 0;
            downloadedSize = 0;
            totalSize = 0;
        }

        @Override
        public void onError() {
            notifyDownloadFailed();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class DownloadBinder extends Binder {
        public long pendingBytes = 0;

        /**
         * Synchronized on the binder. A file already on disk adds its length to downloadedSize, so
         * a partly downloaded file counts as progress; a missing file has length 0. Always returns
         * true.
         */
        public synchronized boolean enqueueDownload(String url, String path, long size) {
            // 需要把总大小累计
            totalSize += size;
            File file = new File(path);
            long downloaded = file.length();
            downloadedSize += downloaded;
            PendingTask task = new PendingTask(url, path, size);
            if (!isDownloading()) {
                startDownload(url, path, size);
            } else {
                pendingTasks.offer(task);
            }
            return true;
        }

        /**
         * Called by notifyDownloadFailed and cancelDownload, so a failed or cancelled batch does
         * not leave queued items behind.
         */
        public synchronized void clearQueue() {
            pendingTasks.clear();
            pendingBytes = 0;
        }

        /**
         * Call this after enqueueing, since it replaces the accumulated total; the chunk size
         * applies only to tasks created afterwards.
         */
        public void setTotalAndChunkSize(long total, long chunk) {
            totalSize = total;
            chunkSize = chunk;
        }

        /**
         * With an active task, cancellation is passed to it along with need_clear, and onCanceled
         * sends the callbacks. With no task, -4 and -1 are sent here with an empty URL and path,
         * and the notification is removed only if a download was ever started.
         */
        public void cancelDownload(boolean need_clear) {
            pendingBytes = 0;
            downloadedSize = 0;
            totalSize = 0;
            this.clearQueue();
            if (downloadTask != null) {
                downloadTask.cancelDownload(need_clear);
            } else {
                nativeOnDownloadCallBack("", "", -4);
                nativeOnAllDownloadCallBack(-1);
                if (downloadUrl != null) {
                    getNotificationManager().cancel(1);
                    stopForeground(true);
                    Log.i("ZLOfflineDownload", "下载手动取消...");
                }
            }
        }

        public long getFreeSpace() {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Available blocks times block size on the external storage volume, in bytes.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        }

        public boolean isPaused() {
            if (!isDownloading()) {
                return false;
            }
            // Safe to dereference because isDownloading has just confirmed the task is set.
            return downloadTask.isPaused();
        }

        public void pauseDownload() {
            if (downloadTask != null) {
                downloadTask.pause();
            }
        }

        public void resumeDownload() {
            if (downloadTask != null) {
                // Only a paused task is restarted; calling this while a task is running does
                // nothing.
                if (!downloadTask.isPaused()) {
                    return;
                }
                // The old task is dropped and a new one is built for the same URL and path,
                // because startDownload will not run while downloadTask is set. The new task also
                // repeats the free-space check, so a resume can end in failure.
                long size = downloadTask.getTotalLength();
                downloadTask = null;
                startDownload(downloadUrl, downloadPath, size);
            }
        }

        public void setNotifyStrategy(int strategy, String param) {
            Log.i("ZLOfflineDownload", String.format("setNotifyStrategy: %d - %s", strategy, param));
            notifyStrategy = strategy;
            if (strategy == 0) {
                return;
            }
            if (param == null || param.length() < 1) {
                return;
            }

            // Only strategy 1 reads param, and only when it has no "-": "80" sets notifyPercent to
            // 80, while "80-90" is ignored. A non-numeric part makes Integer.parseInt throw
            // NumberFormatException.
            String[] strings = param.split("-");
            if (strategy == 1) {
                if (strings.length == 1) {
                    notifyPercent = Integer.parseInt(strings[0]);
                }
            }
        }

        public void startDownload(String url, String path, long size) {
            long freeSpace = getFreeSpace();
            // 需要预留两倍于下载大小的空间
            Log.i("ZLOfflineDownload", String.format("free space is %d, need space %d", freeSpace, size * 2));
            // Example: a 500 MB file needs 1000 MB free. The check runs before the busy check, so
            // it can fail the batch even while another task is running.
            if (freeSpace < size * 2) {
                Log.i("ZLOfflineDownload", String.format("No enough space, free space is %d, need space %d", freeSpace, size * 2));
                downloadUrl = url;
                downloadPath = path;
                notifyDownloadFailed();
                return;
            }
            if (downloadTask != null) {
                return;
            }
            downloadUrl = url;
            downloadPath = path;
            progressListener = new DownloadCallback(downloadUrl, downloadPath);
            downloadTask = new DownloadTask(progressListener, size, chunkSize, this);
            downloadTask.execute(downloadUrl, downloadPath);
            String downloading = getLocalizedString(getPackageName(), "downloading", "Downloading");
            // Passing 0 shows the title without a bar until the first progress update.
            startForeground(1, buildNotification(downloading, 0));
            Log.i("ZLOfflineDownload", "下载中...");
        }

        public boolean isDownloading() {
            return downloadTask != null;
        }

        public void setMobileAllowed(boolean allowed) {
            mobileAllowed = allowed;
        }

        public synchronized PendingTask pollTask() {
            // Returns null when the queue is empty, which lets onSuccess end the batch.
            return pendingTasks.poll();
        }
    }

    /**
     * Holds one queued download; the outer class reads its private fields directly in onSuccess.
     */
    class PendingTask {
        private String url;
        private String path;
        private long size;

        public PendingTask(String url, String path, long size) {
            this.url = url;
            this.path = path;
            this.size = size;
        }
    }

    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Runs on every connectivity broadcast, resuming only a paused task and pausing only
            // an active one.
            if (isWifiConnected() || mobileAllowed) {
                if (binder != null && binder.isPaused()) {
                    // 网络恢复，且可以恢复下载
                    Log.i("ZLOfflineDownload", "resume download");
                    binder.resumeDownload();
                }
            } else {
                Log.i("ZLOfflineDownload", "not wifi, pause");
                if (binder != null && binder.isDownloading()) {
                    String text = getLocalizedString(getPackageName(), "download_pause_when_no_wifi", "Download Pause Because No WIFI");
                    updateNotification(text, -1);
                    binder.pauseDownload();
                }
            }
        }
    }

    /**
     * Code values used in this service: 0 success, -1 failure, -2 pause and -4 cancel.
     */
    public native void nativeOnDownloadCallBack(String downloadUrl, String downLoadPath, int code);

    public native void nativeOnDownloadProgressBack(String downloadUrl, String downLoadPath, float byteRate, float percent);

    /**
     * Code values used in this service: 0 batch complete, -1 cancelled and -2 failed.
     */
    public native void nativeOnAllDownloadCallBack(int code);
}
