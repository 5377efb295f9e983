/*
 * Static entry point driven by the host activity. initialize caches the activity and hands it to
 * the native and log helpers. It loads INTLCore when NDKHelper.loadSO() allows it, then sets up
 * device info, display-cutout handling and, if configured, local notifications. On a call that
 * finds no lifecycle manager, it builds one, registers the monitors, initializes it and replays
 * onCreate. The three on… methods forward to that manager and do nothing until initialize has
 * created it.
 */
package com.fenvitix.api;

import android.app.Activity;
import android.content.Intent;

import com.fenvitix.SchemeLifeCycleObserver;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.compliance.INTLCompliance;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.dir.INTLDir;
import com.fenvitix.api.friend.INTLFriend;
import com.fenvitix.api.lbs.INTLLBS;
import com.fenvitix.api.notice.INTLNotice;
import com.fenvitix.api.push.INTLPush;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.api.update.INTLUpdate;
import com.fenvitix.api.webview.INTLWebView;
import com.fenvitix.core.cutout.DisplayCutoutManager;
import com.fenvitix.core.device_info.DeviceInfoHolder;
import com.fenvitix.core.dns.NetworkLifeCycleCallback;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.core.lifecycle.LifeCycleManager;
import com.fenvitix.core.lifecycle.LifeCycleNative;
import com.fenvitix.core.push.LocalNotificationManager;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.NDKHelper;
import com.fenvitix.foundation.Singleton;
import com.fenvitix.tools.INTLModules;

public class INTLSDK {
    private static String SO_NAME = "INTLCore";

    /**
     * Set by initialize and again by preLifeCycleMonitor; it is volatile so that other threads see
     * the latest activity.
     */
    private static  volatile Activity   mActivityCached = null;
    private static Activity mActivityCur = null;

    public static Activity getActivity() { return mActivityCached; }
    /**
     * Returns the activity from setActivityCur when one is set, else the cached one;
     * setActivityCur(null) makes it fall back again.
     */
    public static Activity getActivityCur() { return (mActivityCur != null ? mActivityCur : mActivityCached); }

    private static DisplayCutoutManager mDisplayCutout;

    /**
     * 生命周期监听是否已预注册
     */
    private static boolean                      mIsPreRegisterLoaded = false;
    /**
     * Null until the first initialize builds it; the forwarding methods use this null state as
     * their guard.
     */
    private static volatile LifeCycleManager    mLifeCycleManager = null;

    private static final String LABEL_LIFECYCLE = "LIFECYCLE";
    private static final String LABEL_LIFECYCLE_SCHEME = "LIFECYCLE_SCHEME_ENABEL";
    private static final String LABEL_ANDROID_LOCAL_NOTIFICATION_ENABLE = "ANDROID_LOCAL_NOTIFICATION_ENABLE";

    /**
     * 初始化基础信息
     */
    public static boolean initialize(android.app.Activity Activity) {

        // Cached first because the lifecycle block below reads the launch intent from
        // mActivityCached rather than from the parameter.
        mActivityCached = Activity;
        NDKHelper.setActivity(Activity);

        /************* 1. 初始化基础模块 **********************************/
        INTLLog.setActivity(Activity);      // 日志

        // 1.1 加载SO库
        if(NDKHelper.loadSO()) {
            // Catching Throwable matters here: a missing or incompatible library raises
            // UnsatisfiedLinkError, which is an Error and not an Exception. The failure is only
            // logged, and initialize goes on.
            try {
                System.loadLibrary(SO_NAME);
                INTLLog.i(SO_NAME + ".so library is loaded");
            } catch (Throwable e) {
                INTLLog.e(SO_NAME + ".so loading failed.");
            }
        }

        // 1.2 设备信息初始化
        DeviceInfoHolder.GetInstance().Initialize(Activity);

        // 1.4 异形屏出现适配封装
        mDisplayCutout = Singleton.getSingleton(DisplayCutoutManager.class);
        mDisplayCutout.initialize(Activity);

        boolean localNotificationEnabled = INTLConfig.getConfig(LABEL_ANDROID_LOCAL_NOTIFICATION_ENABLE, false);
        INTLLog.i("localNotificationEnabled = " + localNotificationEnabled);
        // 1.5 设置了配置项才初始化
        if(localNotificationEnabled)
            Singleton.getSingleton(LocalNotificationManager.class).initialize(Activity);

        // 2.2 启动生命周期管理
        if (null == mLifeCycleManager) {
            // This block runs only while mLifeCycleManager is null. A later initialize still
            // re-caches the activity and re-runs the setup above, but adds no monitors.
            mLifeCycleManager = Singleton.getSingleton(LifeCycleManager.class);

            LifeCycleNative         lifeCycleNative = new LifeCycleNative();
            NetworkLifeCycleCallback networkCallback = new NetworkLifeCycleCallback();

            mLifeCycleManager.addActivityLifeMonitor(lifeCycleNative);
            mLifeCycleManager.addActivityLifeMonitor(networkCallback);

            // LIFECYCLE is a comma-separated list with no trimming: "Foo,Bar" gives ["Foo",
            // "Bar"], and "Foo, Bar" keeps the space in " Bar". An unset value splits to one empty
            // string, which preLifeCycleMonitor turns into com.fenvitix.LifeCycleObserver.
            String[] lifecycle = INTLConfig.getConfig(LABEL_LIFECYCLE, "").split(",");
            preLifeCycleMonitor(Activity, lifecycle);

            mLifeCycleManager.initialize(Activity);

            Intent intent = mActivityCached.getIntent();
            if (intent != null) {
                intent.getExtras();
            } else {
                INTLLog.e("intent = mActivityCached.getIntent() is null");
            }

            if (INTLConfig.getConfig(LABEL_LIFECYCLE_SCHEME, false)) {
                SchemeLifeCycleObserver schemeLifeCycleObserver = new SchemeLifeCycleObserver();
                mLifeCycleManager.addActivityLifeMonitor(schemeLifeCycleObserver);
            }

            mLifeCycleManager.execOnCreate(intent);
        }

        return true;
    }


    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before initialize has built the manager, results passed here are dropped, not queued.
        if (null == mLifeCycleManager)
            return ;

        mLifeCycleManager.execOnActivityResult(requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent intent) {
        if (null == mLifeCycleManager)
            return ;

        mLifeCycleManager.execOnNewIntent(intent);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (null == mLifeCycleManager)
            return ;

        mLifeCycleManager.execOnRequestPermissionsResult( requestCode, permissions, grantResults);
    }


    /**
     * Each channel becomes a class name looked up through INTLModules; a null instance is logged
     * and skipped. The flag is set true after each channel that does not throw and false after one
     * that throws. For ["A", "B"] with B throwing, it ends false. Once a call leaves it true,
     * later calls register nothing.
     */
    private synchronized static void preLifeCycleMonitor(final android.app.Activity Activity, String[] channels) {
        mActivityCached = Activity;
        if (!mIsPreRegisterLoaded && null != channels && channels.length > 0) {
            for (String channel : channels) {
                try {
                    // For example, the channel "Foo" becomes com.fenvitix.FooLifeCycleObserver.
                    String classname = String.format("com.fenvitix.%sLifeCycleObserver", channel);
                    ILifeCycle lifeCycle = INTLModules.getInstance().getChannelInstance(ILifeCycle.class, classname);
                    if (lifeCycle != null) {
                        mLifeCycleManager.addActivityLifeMonitor(lifeCycle);
                    } else {
                        INTLLog.e("\'" + classname + "\' hook lifecycle error, make sure there is such class !!!");
                    }
                    mIsPreRegisterLoaded = true;
                } catch (Exception e) {
                    mIsPreRegisterLoaded = false;
                }
            }
        }
    }
    public static void setActivityCur(Activity activityCur) {
        mActivityCur = activityCur;
    }



    public static class Customer     extends INTLCustomer { };
    public static class Config       extends INTLConfig { };
    public static class Update       extends INTLUpdate{};
    public static class Analytics    extends INTLAnalytics { };
    public static class Compilance   extends INTLCompliance{ };
    public static class Notice       extends INTLNotice{ };
    public static class LBS          extends INTLLBS{ };
    public static class Dir          extends INTLDir{ };
    public static class Tools        extends INTLTools{ };
    public static class Friend       extends INTLFriend{ };
    public static class Push         extends INTLPush{ };
    public static class WebView extends INTLWebView{};
    public static class Auth        extends INTLAuth{ };
}
