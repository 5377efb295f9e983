/*
 * Static wrappers over android.util.Log; every write goes straight to Log with the caller's tag
 * and no level check of its own.
 */
package logging;

import android.util.Log;

/**
 * Static logging for the download classes, over android.util.Log.
 */
public final class DownloadLogger {
    /**
     * Only static use; no instances.
     */
    private DownloadLogger() {
    }

    /**
     * Tests a fixed tag, not the tag a caller later passes to debug.
     */
    public static boolean isDebugEnabled() {
        return Log.isLoggable("AzureDownloads", Log.DEBUG);
    }

    public static boolean isInfoEnabled() {
        return Log.isLoggable("AzureDownloads", Log.INFO);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /**
     * Same call as error with a Throwable; the two names differ only for their callers.
     */
    public static void errorWithCause(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void exception(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void warnWithCause(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }
}
