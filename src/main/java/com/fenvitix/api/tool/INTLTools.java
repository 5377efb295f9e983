/*
 * Gathers small client utilities behind static methods. DNS and display-cutout calls forward
 * unchanged to INTLDNS and INTLDisplayCutout, and the SDK version comes from native code. The
 * other methods use Android APIs: the package manager to test for an installed app, the SDK's
 * current activity to open deep links, and the installed APK file to read a channel id. The
 * INTL_V2_SIGN_ENABLE setting picks the channel reader, and the default "00000000" is returned
 * when nothing is read.
 */
package com.fenvitix.api.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.cutout.INTLCutoutObserver;
import com.fenvitix.api.cutout.INTLDisplayCutout;
import com.fenvitix.api.dns.INTLDNS;
import com.fenvitix.api.dns.INTLDNSObserver;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.apkchannel.v1.ApkExternalInfoTool;
import com.fenvitix.tools.apkchannel.v2.ApkChannelTool;

import java.io.File;
import java.io.IOException;

public class INTLTools {
    static public native String getSDKVersion();

    public static void queryIpByHost(String host) {
        INTLDNS.queryIpByHost(host);
    }
    public static String getIpByHost(String host) {
        return INTLDNS.getIpByHost(host);
    }
    public static void setDNSObserver(INTLDNSObserver obs) {
        INTLDNS.setDNSObserver(obs);
    }
    public static void loadDisplayCutoutData() {
        INTLDisplayCutout.loadDisplayCutoutData();
    }

    public static void setCutoutObserver(INTLCutoutObserver obs) {
        INTLDisplayCutout.setCutoutObserver(obs);
    }
    /**
     * True only when both arguments are non-null and the package manager finds the package;
     * NameNotFoundException leaves packageInfo null, which gives false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context != null && packageName != null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                INTLLog.d("catch NameNotFoundException : " + e.getMessage());
            }
            return packageInfo != null;
        }
        return false;
    }

    /**
     *
     * @param deepLink is a deep link including app host, scheme.
     */
    public static void openDeepLink(String deepLink) {
        Activity activity = INTLSDK.getActivity();
        // Without a current activity nothing is opened and only an error is logged.
        if (activity != null) {
            INTLLog.d("openDeepLink : " + deepLink);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(deepLink));
            activity.startActivity(intent);
        } else {
            INTLLog.e("INTLSDK.getActivity() is null");
        }
    }

    /**
     * get channel id after packaging apk resource
     */
    public static String getConfigChannelID(String seqID)
    {
        // Stays null if reading throws IOException, which sends control to the fallback below.
        String outputChannelID = null;
        if (INTLSDK.getActivity() == null) {
            INTLLog.e("INTLSDK.getActivity() is null");
            // No activity means no APK path, so the default id is returned without reading.
            return "00000000";
        }
        String apkPath = INTLSDK.getActivity().getPackageCodePath();
        try {
            // Defaults to true; a stored value other than "1" selects the v1 reader.
            boolean v2SigningEnabled = INTLConfig.getConfig("INTL_V2_SIGN_ENABLE", true);
            if (v2SigningEnabled){
                INTLLog.d("[ " + seqID + " V2SigningEnabled:" + "true");
                // The v2 reader takes the APK path, while the v1 branch below wraps the path in a
                // File instead.
                outputChannelID = ApkChannelTool.readChannel(apkPath);
            }
            else{
                INTLLog.d("[ " + seqID + " V2SigningEnabled:" + "false");
                final File apkFile = new File(apkPath);
                outputChannelID = ApkExternalInfoTool.readChannelId(apkFile);
            }
            INTLLog.d("[ " + seqID + " Comment: " + outputChannelID);
        } catch (IOException e) {
            e.printStackTrace();
            INTLLog.d("[ " + seqID + " Read apk file for channelId Error");
        }

        // Covers null and empty results from either reader and the IOException case alike.
        if (EmptyUtils.isNonEmpty(outputChannelID))
            return outputChannelID;

        // nothing read from the apk, fall back to the default channel id
        INTLLog.d("[ " + seqID + " nothing read from apk, so return 00000000");
        return "00000000";

    }
}
