package com.fenvitix.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.INTLLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plug-ins' bridge: what they hand to the native core or ask it (the natives), and the shared
 * helpers they use.
 */
public class IT {
    /** Hands a plug-in's result to the core under its callback type. */
    public static native void onPluginRetCallback(int callbackType, INTLResult result, String seqId);

    public static native void reportPlugin(String plugin, String pluginVersion, String channel,
                                           String channelVersion, String extra);

    public static native void reportLog(String type, String seqId);

    /** The core's text for a result code. */
    public static native String getRetMsg(int retCode);

    /** The device's id as the core keeps it. */
    public static native String getUUId();

    public static native String getGuestId(String seqId);

    public static native boolean isAppInstalledNative(String packageName);

    public static String createSequenceId() {
        return UUID.randomUUID().toString();
    }

    /** A debug switch from the config: only "1" turns it on. */
    public static boolean getDebugMode(String key, boolean defaultValue) {
        return INTLConfig.getConfig(key, defaultValue);
    }

    public static String bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    INTLLog.e("bundleToJson " + key + ": " + e.getMessage());
                }
            }
        }
        return json.toString();
    }

    /**
     * Writes the bitmap as PNG to dir/name under the app's cache, where the share FileProvider
     * serves it from; null when it cannot be written.
     */
    public static File saveBitmapToLocal(Context context, Bitmap bitmap, String dir, String name, int quality) {
        File folder = new File(context.getCacheDir(), dir);
        folder.mkdirs();
        File file = new File(folder, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            return file;
        } catch (IOException e) {
            INTLLog.e("saveBitmapToLocal " + file + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Fetches the image at path (http or https) off the main thread: onNotify with a map from the
     * path to the bitmap, or onResult with the failure.
     */
    public static void queryBitmap(final INTLInnerCallback<HashMap<String, Bitmap>> callback, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap == null) {
                            throw new IOException("not an image: " + path);
                        }
                        HashMap<String, Bitmap> map = new HashMap<>();
                        map.put(path, bitmap);
                        callback.onNotify(map);
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException | RuntimeException e) {
                    callback.onResult(new INTLResult(-1, -1, e.getMessage()));
                }
            }
        }, "intl-query-bitmap").start();
    }

    /**
     * Starts the app's main (launcher) activity with the given intent's extras, and closes the
     * calling activity.
     */
    public static void goBackToMainActivity(Activity from, Intent intent) {
        Intent launch = from.getPackageManager().getLaunchIntentForPackage(from.getPackageName());
        if (launch != null) {
            intent.setComponent(launch.getComponent());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        from.startActivity(intent);
        from.finish();
    }
}
