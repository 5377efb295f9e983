/*
 * Exposes Android device services to native code through a single string-keyed entry point.
 * action() dispatches each request by name to a private helper. A helper either returns a string
 * result at once, or posts work to the UI thread and reports back later through static native
 * callbacks such as onAsyncActionEnd, onBattery, onGetImage and onMessageBoxClick. The constructor
 * stores the Activity in mActivity and the instance in the static currentZLUtility, which the
 * static entry points onRequestPermissionsResult and onActivityResult rely on, so an instance must
 * exist before those are called. Brightness and safe-area results are cached in static fields that
 * UI-thread tasks write and later calls read.
 */
package com.fennolor.ZLUtility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.image.ImagePicker;
import common.media.util.UriUtils;

import com.tencent.msdk.dns.MSDKDnsResolver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class ZLUtility {
	/**
	 * Every system-service lookup, resource read and runOnUiThread post in the instance methods
	 * goes through this Activity.
	 */
	private Activity mActivity;

    /**
     * First field of safeAreaString: 1 means the other four fields carry pixel sizes, 2 means a
     * cutout was detected but no sizes are known, 0 means none was detected.
     */
    static final int SAFEAREA_TYPE_NORMAL = 1;
    static final int SAFEAREA_TYPE_NOSIZE = 2;
    static final int SAFEAREA_TYPE_UNSPECIFIC = 0;

    /**
     * Set by each constructor call, so it holds the most recently constructed instance; it stays
     * null until one is built, and the static callbacks check for or depend on that.
     */
    public static ZLUtility currentZLUtility = null;

	public ZLUtility(Activity activity) {
	    Log.i(TAG, "ZLUtility Constructor called with currentActivity = " + activity);
		mActivity = activity;
		currentZLUtility = this;

		// Looks up Debug.dumpReferenceTables and builds a Debug instance through its declared
		// no-arg constructor, keeping both for dumpRefTables. On any reflection failure both are
		// nulled, so dumpRefTables then does nothing.
		try {
            Class<?> clazz = Class.forName("android.os.Debug");
            dumpRefTablesFunc = clazz.getDeclaredMethod("dumpReferenceTables");
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            dumpRefTablesParam = constructor.newInstance();
		}
        catch (Exception e) {
		    dumpRefTablesFunc = null;
		    dumpRefTablesParam = null;
		    Log.d("zlutility", "failed to get dumpReferenceTables func");
        }
	}

	/**
	 * Empty hook: it reads and keeps nothing from the Activity.
	 */
	public static void onActivityCreate(Activity activity) {

	}

	/**
	 * Unknown action names fall through to "", and any exception, such as a NumberFormatException
	 * from a bad number, is printed and also yields "". The caller therefore can't tell an error
	 * from an empty result. Actions that post to the UI thread or a worker return "" or "true"
	 * before that work has run.
	 */
	public String action(String action, HashMap<String, String> map) {
		try {
			if (action.equals("getBattery"))
			{
			    getBattery();
				return "";
			} else if (action.equals("setBrightness")) {
                // The brightness is read from the map key "1" and defaults to 1.0 when that key is
                // absent; an unparsable value throws and ends in the catch below.
                float brightness = Float.parseFloat(getValue(map, "1", "1"));

                setBrightness(brightness);
                return "";

            } else if (action.equals("getBrightness")) {
                getBrightness();
                return "";
            } else if (action.equals("getOldBrightness")) {
                // Returns whatever the last completed getBrightness stored, or -1 if none has
                // completed.
                return Float.toString(getOldBrightness());

            }else if (action.equals("getNetworkState")) {
			    // Encoded as -1 unavailable, 0 unknown, 100 Wi-Fi, or 200 plus a generation class
			    // for mobile, e.g. 204 on LTE.
			    return Integer.toString(getNetworkState());
			}else if (action.equals("getNetworkProviderID")) {
				return getNetworkProviderID();
			} else if (action.equals("openUrl")) {
				String url = getValue(map, "url", "www.163.com");
				startWebView(url);
				return "";
			} else if (action.equals("restart")) {
				restart();
				return "";
			} else if (action.equals("getCpuName")) {
				return getCpuName();
            } else if (action.equals("getCpuMaxFrequency")) {
                return Integer.toString(getCpuMaxFrequency());
			} else if (action.equals("isAllowed")) {
			    // Both a missing "op" and an explicit -1 give ""; a non-numeric op throws and also
			    // gives "".
			    int op = Integer.parseInt(getValue(map, "op", "-1"));
			    if (op == -1) {
			        return "";
                }

			    return isAllowed(mActivity, op) ? "true" : "false";
            } else if (action.equals("getImage")) {
			    getImage(map);
			    return "";
            } else if (action.equals("getPictureData")) {
                // map.get returns null when the key is absent, and that null is passed on as the
                // file name.
                String fileName = map.get("filename");
                getPictureData(fileName);
                return "";
            } else if (action.equals("startHttpDns")) {
			    final String qqAppKey = map.get("qqAppKey");
			    startHttpDns(qqAppKey);
			    // "true" only means the initialisation was posted to the UI thread, not that it
			    // finished.
			    return "true";
            }
            else if (action.equals("getHostByName")) {
                String domain = map.get("domain");
                return getHostByName(domain);
            }
            else if (action.equals("getHostByNameAsync")) {
			    String domain = map.get("domain");
			    getHostByNameAsync(domain);
			    return "true";
            } else if (action.equals("setDnsOpenId")) {
                String openId = map.get("openId");
                setDnsOpenId(openId);
                return "true";
            } else if (action.equals("saveImageToAlbum")) {
                String fileName = map.get("filename");
                String nameInAlbum = map.get("nameInAlbum");
                saveImageToAlbum(fileName, nameInAlbum);
                return "true";
            } else if (action.equals("isUseHTTPProxy")) {
                return isUseHTTPProxy();
            } else if (action.equals("getSafeArea")) {
			    // Boolean.parseBoolean(null) is false, so a request without "begin" just returns
			    // the cached string.
			    boolean begin = Boolean.parseBoolean(map.get("begin"));
			    return getSafeArea(begin);
            } else if (action.equals("checkSelfPermission")) {
                String permission = map.get("permission");
                return checkSelfPermission(permission) ? "true" : "false";
            } else if (action.equals("shouldShowRequestPermission")) {
                String permission = map.get("permission");
                return shouldShowRequestPermission(permission) ? "true" : "false";
            } else if (action.equals("requestPermissions")) {
                // Defaults to request code 0 when none is given.
                int requestCode = Integer.parseInt(getValue(map, "requestCode", "0"));
                String permission = map.get("permission");
                requestPermissions(permission, requestCode);
                return "";
            } else if (action.equals("showPermissionSettings")) {
                showPermissionSettings();
                return "";
            } else if (action.equals("initNetworkCheck")) {
                initNetworkCheck();
                return "";
            } else if (action.equals("getTotalPss")) {
			    Debug.MemoryInfo memInfo = getMemInfo();
			    // getTotalPss is in kilobytes, taken from a fresh snapshot of this process.
			    return Integer.toString(memInfo.getTotalPss());
            }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Opens the system details page for this app's package, where the user can change permissions
	 * by hand. Nothing reports back when the user returns.
	 */
	private void showPermissionSettings() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts("package", mActivity.getApplicationContext().getPackageName(), null);
                intent.setData(uri);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * True only for PERMISSION_GRANTED; a denied or unknown permission gives false.
     */
    private boolean checkSelfPermission(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

	private boolean shouldShowRequestPermission(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
    }

    /**
     * Called once per permission with result 1 if granted and 0 otherwise.
     */
    public static native void onPermissionResult(int requestCode, String permission, int result);

    /**
     * Static entry for the Activity's permission-result override; results are dropped if no
     * instance has been constructed yet.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ZLUtility utility = currentZLUtility;
        if (utility != null) {
            utility._onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sends one native callback per entry, pairing grantResults[i] with permissions[i]. An empty
     * result array, which a cancelled request produces, sends none.
     */
    private void _onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                onPermissionResult(requestCode, permissions[i], 1);
            } else {
                onPermissionResult(requestCode, permissions[i], 0);
            }
        }
    }

    /**
     * Asks for one permission at a time; the answer arrives later through
     * onRequestPermissionsResult with the same requestCode.
     */
    private void requestPermissions(final String permission, final int requestCode) {
	    mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
            }
        });
    }

    /**
     * Each call returns a new ExceptionHandler, whose uncaughtException does nothing.
     */
    public static Thread.UncaughtExceptionHandler getOnDestroyObj() {
		return new ExceptionHandler();
	}

	/**
	 * Only an absent key (a null value) gets the default; an empty string is returned as is.
	 */
	private static String getValue(HashMap<String, String> map, String key, String defaultValue) {
		String value = map.get(key);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * A missing or unavailable active network gives -1 before Wi-Fi or mobile is checked. In the
	 * mobile case the subtype comes from the active network, not from the mobile entry, e.g. an
	 * HSPA subtype gives 3 + 200 = 203. If neither Wi-Fi nor mobile is connected, the result is 0.
	 */
	private int getNetworkState() {
		ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		if (info == null || !info.isAvailable()) {
			return CONNECT_TYPE_UNAVAILABLE;
		}
		// Wi-Fi is checked before mobile, so when both report CONNECTED the result is 100.
		// A device without a Wi-Fi or mobile radio has no info for that type.
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
			return CONNECT_TYPE_WIFI;
		}
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
			return getNetworkClass(info.getSubtype()) + CONNECT_TYPE_MOBILE;
		}
		return CONNECT_TYPE_UNKNOWN;
	}

	/**
	 * Maps a telephony subtype to a generation number: 2, 3 or 4. Any subtype not listed,
	 * including unknown ones, gives 0, so the mobile code in getNetworkState becomes plain 200.
	 */
	protected int getNetworkClass(int networkType) {
		switch (networkType) {
		    case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return 2;

			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return 3;

			case TelephonyManager.NETWORK_TYPE_LTE:
				return 4;
		}
		return 0;
	}

	/**
	 * Returns at once once a receiver exists, so repeated calls keep one registration. Readings
	 * then arrive through onBattery on every battery broadcast rather than as a return value.
	 */
	private void getBattery() {
        if (batteryLevelRcvr != null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                monitorBatteryState();
            }
        });


    }

	/**
	 * Decodes the file on the UI thread as ARGB_8888 and reports through onGetPictureData. It
	 * sends 0 with the bitmap on success, 1 when decodeFile returns null (for example a missing or
	 * undecodable file), and 2 when an exception is thrown.
	 */
	private void getPictureData(final String filename) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
					Bitmap data = BitmapFactory.decodeFile(filename, opts);
					if (data == null) {
						Log.e("getUriBitmap", "decodeStream data error filename:" + filename);
						onGetPictureData(1, filename, null);
					} else {
						onGetPictureData(0, filename, data);
					}
				} catch (Exception e) {
					Log.e("getUriBitmap", "getUriBitmap data error！ info:" + e.getMessage());
					onGetPictureData(2, filename, null);
				}
			}
		});
	}

	public static native void onGetPictureData(int result, String filename, Bitmap data);

    public static native void onGetImage(int result, String path);

	/**
	 * When the picker is already busy, it only counts a failure and returns, with no onGetImage
	 * callback. Otherwise it shows the picker on the UI thread, and the outcome arrives through
	 * onActivityResult.
	 */
	private void getImage(HashMap<String, String> map) {
		if (ImagePicker.getInstance().isBusy()) {
			ImagePicker.getInstance().countFailure();
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImagePicker.getInstance().showPicker(mActivity);
			}
		});
		return;
	}

	//系统返回结果
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For both handled request codes, RESULT_OK reports onGetImage(0, path) and
		// RESULT_CANCELED reports onGetImage(1, "failed"). Any other result code reports nothing,
		// and the picker is reset in every case. The first code takes the URI from ImagePicker,
		// the second from the returned intent, and both resolve paths through currentZLUtility.
		// Other request codes are ignored.
		switch (requestCode) {
			case 10000 : {
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = ImagePicker.getInstance().getImageUri();
					String path = UriUtils.getPath(currentZLUtility.mActivity, uri);

					onGetImage(0, path);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					onGetImage(1, "failed");
				}
				ImagePicker.getInstance().reset();
				break;
			}
			case 10001 : {
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = data.getData();
					String path = UriUtils.getPath(currentZLUtility.mActivity, uri);

					onGetImage(0, path);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					onGetImage(1, "failed");
				}
				ImagePicker.getInstance().reset();
				break;
			}
		}
	}

	/**
	 * Returns the first five characters of the subscriber ID, or "" when it is null or shorter
	 * than five.
	 */
	private String getNetworkProviderID() {
		TelephonyManager phoneMgr = (TelephonyManager) mActivity.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		String providerID = phoneMgr.getSubscriberId();
		if(null!=providerID&&providerID.length()>=5)
		{
			providerID = providerID.substring(0, 5);
			return providerID;
		}
		return "";
	}

	/**
	 * Reads only the cache; it does not query the window.
	 */
	private float getOldBrightness() {
        Log.d("zlutility", String.format("get android old brightness %f", screenBrightness));
        return screenBrightness;
    }

    /**
     * Reads the window's brightness override on the UI thread into the static cache, then signals
     * onAsyncActionEnd("getBrightness"). The caller is expected to fetch the value afterwards with
     * getOldBrightness. A value of -1 means the window follows the system brightness. If the
     * attributes are null, neither the cache nor the callback is touched.
     */
    private void getBrightness() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                    if (lp == null) {
                        return;
                    }

                    screenBrightness = lp.screenBrightness;
                    Log.d("zlutility", String.format("get android brightness %f", screenBrightness));
                    onAsyncActionEnd("getBrightness");
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

	/**
	 * Sets the window-level brightness override on the UI thread. It does not update
	 * screenBrightness, so getOldBrightness keeps the last value read by getBrightness.
	 */
	private void setBrightness(final float value) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                    lp.screenBrightness =  value;
                    mActivity.getWindow().setAttributes(lp);

                    Log.d("zlutility", String.format("set android brightness %f", value));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

	/**
	 * Walks cpu0, cpu1 and so on until a cpuinfo_max_freq file is missing or unreadable, keeping
	 * the largest value, which sysfs gives in kHz. For example, cpu0 = 1800000, cpu1 = 2400000 and
	 * no cpu2 gives 2400000. A gap in the numbering stops the walk early, and no cpu0 gives 0.
	 */
	private int getCpuMaxFrequency() {

        int maxFreq = 0;

        for (int index = 0; ; ++index) {
            String cpuMaxFreqFilePath = String.format("/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq", index);

            try {
                File checkMaxCPUFrequencyFile = new File(cpuMaxFreqFilePath);
                if (!checkMaxCPUFrequencyFile.isFile() || !checkMaxCPUFrequencyFile.exists()) {
                    break;
                }

                FileReader fr = new FileReader(cpuMaxFreqFilePath);
                BufferedReader br = new BufferedReader(fr);

                // Only the first line is parsed. A parse failure lands in the catch, which stops
                // the walk but keeps the maximum found so far.
                String txt_line = br.readLine();
                if (txt_line != null) {
                    int freq = Integer.parseInt(txt_line);
                    if (freq > maxFreq) {
                        maxFreq = freq;
                    }
                }

                br.close();

            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
        }

        return maxFreq;
    }

	/**
	 * Returns the part between the first and second colon of the first line containing "Hardware",
	 * with its spacing kept, e.g. "Hardware\t: X" gives " X". If no such line exists, or reading
	 * fails, or the line has no colon (so split has no index 1 and throws), it returns
	 * Build.HARDWARE prefixed with "$".
	 */
	private String getCpuName() {
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);

			String text;
			while ((text = br.readLine()) != null) {
				if (text.contains("Hardware")) {
					br.close();
					return text.split(":")[1];
				}
			}

			br.close();
		} catch (Exception ex) {
			return "$" + android.os.Build.HARDWARE;
		}
		return "$" + android.os.Build.HARDWARE;
	}

	/**
	 * Schedules the app's launch intent on the AlarmManager for 100 ms ahead, then ends the
	 * process with System.exit(0), so the alarm brings the app back. A null context, package
	 * manager or launch intent, or an exception, only logs and leaves the process running.
	 */
	private void restart() {
		Context c = mActivity;
		try {
			if (c != null) {
				PackageManager pm = c.getPackageManager();
				if (pm != null) {
					Intent mStartActivity = pm.getLaunchIntentForPackage(c.getPackageName());
					if (mStartActivity != null) {
						mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						int mPendingId = 1105218881;
						// FLAG_CANCEL_CURRENT drops any earlier pending intent with the same
						// request code before this one is created; from Android 12 the
						// mutability must be stated too.
						PendingIntent mPendingIntent = PendingIntent.getActivity(c, mPendingId,
								mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
						mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
						Log.i(TAG, "Restart application...");
						System.exit(0);
					} else {
						Log.e(TAG, "Was not able to restart application, mStartActivity null");
					}
				} else {
					Log.e(TAG, "Was not able to restart application, PM null");
				}
			} else {
				Log.e(TAG, "Was not able to restart application, Context null");
			}
		} catch (Exception ex) {
			Log.e(TAG, "Was not able to restart application");
		}
	}

	private void startWebView(final String url) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView webView = new WebView(mActivity);
				webView.setWebViewClient(new WebViewClient());
				mActivity.addContentView(webView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// The engine's default, www.163.com, has no scheme.
				webView.loadUrl(Uri.parse(url).getScheme() == null ? "http://" + url : url);
			}
		});
	}

	public native void onBattery(int percent, int temperature, int chargeStatus);

	/**
	 * Non-null once monitorBatteryState has registered, which is what makes getBattery and
	 * monitorBatteryState return early.
	 */
	private BroadcastReceiver batteryLevelRcvr;
	private IntentFilter batteryLevelFilter;
    /**
     * Static cache of the last brightness read, -1 until getBrightness completes.
     */
    private static float screenBrightness = -1;

	/**
	 * Registers a receiver for the sticky ACTION_BATTERY_CHANGED broadcast. Each delivery becomes
	 * one onBattery call carrying the percentage, the temperature in tenths of a degree Celsius,
	 * and the raw status.
	 */
	private void monitorBatteryState() {
		// Two calls posted before either ran register one receiver.
		if (batteryLevelRcvr != null) {
			return;
		}
		batteryLevelRcvr = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
					int rawLevel = intent.getIntExtra("level", -1);
					int scale = intent.getIntExtra("scale", -1);
					int status = intent.getIntExtra("status", -1);
					int health = intent.getIntExtra("health", -1);
					int temperature = intent.getIntExtra("temperature", -1);
					int level = -1;
					// Scales the raw level to a percentage, e.g. level 45 on scale 50 gives 90. A
					// missing extra or a zero scale leaves -1.
					if (rawLevel >= 0 && scale > 0) {
						level = (rawLevel * 100) / scale;
					}
					int curLevel = -1;
					// The percentage is passed only for the four known statuses; any other status
					// sends -1 with the status still passed through.
					if (status == BatteryManager.BATTERY_STATUS_CHARGING
							|| status == BatteryManager.BATTERY_STATUS_FULL
              || status == BatteryManager.BATTERY_STATUS_DISCHARGING
              || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
						curLevel = level;
					}
					onBattery(curLevel, temperature, status);
				}
			}
		};
		batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		mActivity.registerReceiver(batteryLevelRcvr, batteryLevelFilter);
	}

	/**
	 * Converts the Surface rotation constant into degrees, giving 0 for any value outside the four
	 * constants.
	 */
	public int getDisplayRotationAngle() {
		int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
			case Surface.ROTATION_0:
				return 0;
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			case Surface.ROTATION_270:
				return 270;
		}
		return 0;
	}

	/**
	 * Returns 1 when the package info can't be read.
	 */
	public int getAndroidVersionCode() {
		int v = 1;
		try {
			v = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

    /**
     * Returns 0 when the package info can't be read.
     */
    public int getTargetSdkVersion() {
        int v = 0;
        try {
            v = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

	public int getOSSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * Shows a one-button dialog on the UI thread; the button reports onMessageBoxClick(1,
	 * request). No cancel listener is set, so closing the dialog without the button reports
	 * nothing.
	 */
	public void showMessageBox(final String msg, final String title, final int request, final String btnOk) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
				builder.setMessage(msg).setTitle(title);
				builder.setPositiveButton(btnOk, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onMessageBoxClick(1, request);
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	/**
	 * Reports 1 for the positive button and 2 for the negative one, with the same request value so
	 * the native side can match the reply.
	 */
	public void showMessageBox(
			final String msg,
			final String title,
			final int request,
			final String btnOk,
			final String btnCancel) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
				builder.setMessage(msg).setTitle(title);
				builder.setPositiveButton(btnOk, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onMessageBoxClick(1, request);
					}
				});
				builder.setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onMessageBoxClick(2, request);
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	/**
	 * btnCancel goes on the neutral button and reports 2, while btn3 goes on the negative button
	 * and reports 3; the positive button reports 1.
	 */
	public void showMessageBox(final String msg, final String title, final int request, final String btnOk, final String btnCancel, final String btn3) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
				builder.setMessage(msg).setTitle(title);
				builder.setPositiveButton(btnOk, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onMessageBoxClick(1, request);
					}
				});
                builder.setNeutralButton(btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onMessageBoxClick(2, request);
                    }
                });
				builder.setNegativeButton(btn3, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onMessageBoxClick(3, request);
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	public static native void onMessageBoxClick(int button, int request);

	public void finishActivity() {
		mActivity.finish();
	}

	/**
	 * Below API 19 every op counts as allowed. Above that it calls
	 * AppOpsManager.checkOpNoThrow(int, int, String) by reflection, because that overload takes a
	 * numeric op, and returns true only for MODE_ALLOWED. Any reflection failure, or a non-Integer
	 * result, gives false. Outside a binder call, Binder.getCallingUid returns this process's own
	 * uid.
	 */
	@TargetApi(19)
	private static boolean isAllowed(Context context, int op) {
    	int sdkVersion = android.os.Build.VERSION.SDK_INT;
    	Log.d("msdk", "api level: "+sdkVersion);
		if (sdkVersion < 19) {
			return true;
		}

		String pkgName = context.getApplicationContext().getPackageName();
        AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		try {
			Object result = aom.getClass().getDeclaredMethod("checkOpNoThrow", new Class[] {int.class, int.class, String.class}).invoke(aom, op, Binder.getCallingUid(), pkgName);
			Log.d("msdk", "invoke checkOpNoThrow: "+result);
			if (result instanceof Integer && (Integer)result == AppOpsManager.MODE_ALLOWED) {
				Log.d("msdk", "allowed");
				return true;
			}
		} catch (Exception e) {
            Log.e("msdk", "invoke error: "+e);
			e.printStackTrace();
		}
		return false;
    }

	public static native void onMsg(String msg);

    private static String TAG = "zlutility";

	/**
	 * Values returned by getNetworkState; the mobile code is added to the generation class from
	 * getNetworkClass.
	 */
	final static int CONNECT_TYPE_UNKNOWN = 0;
	final static int CONNECT_TYPE_UNAVAILABLE = -1;
	final static int CONNECT_TYPE_WIFI = 100;
	final static int CONNECT_TYPE_MOBILE = 200;

	/**
	 * Fills a new MemoryInfo with the current process's memory usage on every call.
	 */
	public static Debug.MemoryInfo getMemInfo()
    {
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);
        return memInfo;
    }

    /**
     * The resolver's answer can hold several addresses separated by ";", and only the first is
     * kept, e.g. "a;b" gives "a". A null answer gives the string "0", which getHostByNameAsync
     * treats as failure.
     */
    private String getHostByName(String domain)
    {
		String addrs = MSDKDnsResolver.getInstance().getAddrByName(domain);
		if (addrs != null) {
		    if (addrs.contains(";")) {
                return addrs.substring(0, addrs.indexOf(";"));
            }

		    return addrs;
        }

        return "0";
    }

    /**
     * Runs the lookup on a new thread so the caller isn't blocked, then reports 0 with the
     * address, or 1 with "0" when no address was found. The reason argument is "0" in both cases.
     * An exception is only logged, and no callback is sent.
     */
    private void getHostByNameAsync(final String domain) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String ip = getHostByName(domain);
                    if (ip.equals("0")) {
                        onGetHostByNameAsync(1, "0", "0");
                    } else {
                        onGetHostByNameAsync(0, ip, "0");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e(TAG, "getHostByNameAsync tencen get url error!");
                }
            }
        });
        thread.start();
    }

    /**
     * Initialises the resolver with the Activity on the UI thread.
     */
    private void startHttpDns(final String qqAppKey){
	    mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MSDKDnsResolver.getInstance().init(mActivity);
            }
        });
    }

    /**
     * Passes the open id to the resolver on the UI thread.
     */
    private void setDnsOpenId(final String openId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MSDKDnsResolver.getInstance().WGSetDnsOpenId(openId);
            }
        });
    }

    /**
     * On the UI thread, inserts the image file into the shared image collection and broadcasts a
     * media-scan intent for the new URI. It then reports success as 0 with the name, or failure as
     * 1 with an empty name.
     */
    private void saveImageToAlbum(final String imageUriStr, final String nameInAlbum) {
	    mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri imageUri = null;
                try {
                    imageUri = AzureInsertImage(mActivity.getContentResolver(), imageUriStr, nameInAlbum, null);
                    mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                    onSaveImageToAlbum(0, imageUriStr, nameInAlbum);
                } catch (Exception e) {
                    Log.e("saveImageToAlbum", imageUriStr);
                    Log.e("saveImageToAlbum", "saveImageToAlbum error！ info:" + e.getMessage());
                    onSaveImageToAlbum(1, imageUriStr, "");
                }

            }
        });
    }

    public static native void onSaveImageToAlbum(int result, String imageUriStr, String nameInAlbum);

    /**
     * With begin false, it returns the cached string straight away. With begin true, it posts
     * detection to the UI thread but still returns the current cached value before that task runs.
     * The caller should wait for onAsyncActionEnd("getSafeArea") and then ask again with begin
     * false. The format is "type,a,b,c,d", with the type codes above.
     */
    private String getSafeArea(final boolean begin) {
        if (begin == false) {
            Log.i(TAG, "ZLUtility getSafeArea = " + safeAreaString);
            return safeAreaString;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The checks run in this order and the first match wins, so the vendor checks take
                // precedence over the API 28 cutout API. The first three report a cutout without
                // sizes.
                if (mActivity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism"))
                {
                    Log.i(TAG, "ZLUtility oppo notch");
                    safeAreaString = String.format("%d,0,0,0,0", SAFEAREA_TYPE_NOSIZE);
                }
                else if (isFeatureSupportInVIVO(mActivity, ZLUtility.NOTCH_IN_SCREEN_VOIO_MARK) == true)
                {
                    Log.i(TAG, "ZLUtility vivo notch");
                    safeAreaString = String.format("%d,0,0,0,0", SAFEAREA_TYPE_NOSIZE);
                }
                else if (isFeatureSupportInVIVO(mActivity, ZLUtility.ROUNDED_IN_SCREEN_VOIO_MARK) == true)
                {
                    Log.i(TAG, "ZLUtility vivo round corner");
                    safeAreaString = String.format("%d,0,0,0,0", SAFEAREA_TYPE_NOSIZE);
                } else if (hasNotchAtXiaomi()) {
                    // The notch height fills the first and third size fields, e.g. 80 gives
                    // "1,80,0,80,0"; in the API 28 branch's order those fields are left and right.
                    int safeAreaNum = getNotchHeightAtXiaomi();
                    Log.i(TAG, String.format("ZLUtility xiaomi notch %d", safeAreaNum));
                    safeAreaString = String.format("%d,%d,0,%d,0", SAFEAREA_TYPE_NORMAL, safeAreaNum, safeAreaNum);
                } else if (hasNotchAtHuawei(mActivity)) {
                    Log.i(TAG, "ZLUtility huawei notch");
                    int safeAreaNum = getNotchHeightAtHuawei();
                    safeAreaString = String.format("%d,%d,0,%d,0", SAFEAREA_TYPE_NORMAL, safeAreaNum, safeAreaNum);
                } else if (isNotchInAndroidP() == true) {
                    Log.i(TAG, "android p notch");
                    // The array order is left, top, right, bottom, so the string becomes
                    // type,left,top,right,bottom.
                    int[] safeArea = getSafeAreaInAndroidP();
                    safeAreaString = String.format("%d,%d,%d,%d,%d", SAFEAREA_TYPE_NORMAL, safeArea[0], safeArea[1], safeArea[2], safeArea[3]);
                }
                else
                {
                    Log.i(TAG, "ZLUtility not detect notch screen");
                    safeAreaString = String.format("%d,0,0,0,0", SAFEAREA_TYPE_UNSPECIFIC);
                }

                onAsyncActionEnd("getSafeArea");
            }
        });

        return safeAreaString;
    }

    /**
     * True only on API 28 or later, with root insets available and a cutout that has at least one
     * bounding rectangle. Root insets are null until the decor view is attached, so calling this
     * too early gives false.
     */
    private boolean isNotchInAndroidP() {
        View decorView = mActivity.getWindow().getDecorView();
        if (decorView == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets == null) {
            return false;
        }
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null) {
            return false;
        }

        List<Rect> rects = displayCutout.getBoundingRects();
        if (rects == null || rects.size() == 0) {
            return false;
        }

        return true;
    }

    /**
     * Returns the cutout's safe insets in pixels as left, top, right, bottom, or all zeros when
     * any step is unavailable.
     */
    private int[] getSafeAreaInAndroidP() {
        int[] retInt = { 0, 0, 0, 0 };

        View decorView = mActivity.getWindow().getDecorView();
        if (decorView == null) {
            return retInt;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return retInt;
        }
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets == null) {
            return retInt;
        }
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null) {
            return retInt;
        }

        retInt[0] = displayCutout.getSafeInsetLeft();
        retInt[1] = displayCutout.getSafeInsetTop();
        retInt[2] = displayCutout.getSafeInsetRight();
        retInt[3] = displayCutout.getSafeInsetBottom();

        return retInt;
    }

    /**
     * True only when the system property reads exactly 1; getInt yields 0 on other devices or on
     * failure.
     */
    private boolean hasNotchAtXiaomi() {
        return getInt("ro.miui.notch", mActivity) == 1;
    }

    /**
     * Looks up the platform dimension resource "notch_height" by name; an identifier of 0 means it
     * doesn't exist, which gives 0.
     */
    private int getNotchHeightAtXiaomi() {
        int resourceId = mActivity.getResources().getIdentifier("notch_height", "dimen", "android");

        if (resourceId > 0) {
            return mActivity.getResources().getDimensionPixelSize(resourceId);
        }

        return 0;
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equals(android.os.Build.MANUFACTURER);
    }

    /**
     * Reads an integer system property through the hidden SystemProperties.getInt(String, int),
     * with 0 as the default. It is only tried when isXiaomi is true, and it returns 0 on any
     * reflection failure. Passing the Class as receiver works because the method is static.
     */
    public static int getInt(String key, Activity currentActivity) {
        int result = 0;
        if (isXiaomi()) {
            try {
                ClassLoader classLoader = currentActivity.getClassLoader();
                Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");

                //参数类型
                Class[] paramTypes = { String.class, int.class };
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = { new String(key), new Integer(0) };

                result = (int) getInt.invoke(SystemProperties, params);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    //是否有刘海屏
    public static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "getNotchSize class not found, maybe not Huawei devices, or Huawei api changed");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchAtHuawei Exception");
        } finally {
            return ret;
        }
    }

    /**
     * Takes element 1 of the int array from the vendor getNotchSize. The initial {0, 0} and the
     * finally check make any failure, null or short array give 0.
     */
    private int getNotchHeightAtHuawei() {
        int[] ret = new int[] { 0, 0 };
        try {
            ClassLoader classLoader = mActivity.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "getNotchSize class not found, maybe not Huawei devices, or Huawei api changed");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "getNotchSize Exception");
        } finally {
            if (ret == null || ret.length < 2) {
                return 0;
            }

            return ret[1];
        }
    }

    /**
     * Bit masks passed as is to the vendor isFeatureSupport(int) call in isFeatureSupportInVIVO.
     */
    public final static int NOTCH_IN_SCREEN_VOIO_MARK = 0x00000020;
    public final static int ROUNDED_IN_SCREEN_VOIO_MARK = 0x00000008;

    /**
     * Calls the static isFeatureSupport of a vendor class with the given mark. As in
     * hasNotchAtHuawei, the return in finally turns every failure into false.
     */
    public static boolean isFeatureSupportInVIVO(Context context, int mark) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeature, mark);
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "hasNotchInScreen maybe not vivo device");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchInScreen maybe not vivo device");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchInScreen maybe not vivo device");
        } finally {
            return ret;
        }
    }

    public static native void onAsyncActionEnd(String action);

    public static native void onGetHostByNameAsync(int code, String ret, String reason);

    /**
     * Opening the FileInputStream first makes a missing file throw FileNotFoundException before
     * anything is inserted; the stream is only closed afterwards. The image is decoded and
     * inserted through the Bitmap overload. The bitmap is recycled after its PNG copy has been
     * written.
     */
    public static final Uri AzureInsertImage(ContentResolver cr, String imagePath, String name, String description) throws FileNotFoundException {
        FileInputStream fis = new FileInputStream(imagePath);
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

            String stringUrl = AzureInsertImage(cr, bitmap, name, description);

            bitmap.recycle();

            return Uri.parse(stringUrl);

        } finally {
            try {
                fis.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Inserts a row with title, description and millisecond timestamps, then writes the bitmap
     * into it as PNG at quality 100 and fetches both thumbnail sizes. It returns the row's content
     * URI as a string. A null bitmap or any failure deletes the inserted row and returns null.
     */
    public static final String AzureInsertImage(ContentResolver cr, Bitmap source, String title, String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());

        Uri url = null;
        String stringUrl = null;    /* value to be returned */

        try {
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (source != null) {
                OutputStream imageOut = cr.openOutputStream(url);
                try {
                    source.compress(Bitmap.CompressFormat.PNG, 100, imageOut);
                } finally {
                    imageOut.close();
                }

                long id = ContentUris.parseId(url);
                // Wait until MINI_KIND thumbnail is generated.
                Bitmap miniThumb = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                Bitmap microThumb = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            } else {
                Log.e(TAG, "Failed to create thumbnail, removing original");
                cr.delete(url, null, null);
                url = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to insert image", e);
            if (url != null) {
                cr.delete(url, null, null);
                url = null;
            }
        }

        if (url != null) {
            stringUrl = url.toString();
        }

        return stringUrl;
    }

    /**
     * Kept so a later initNetworkCheck can unregister the previous callback before registering a
     * new one.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    public void initNetworkCheck() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(mActivity.CONNECTIVITY_SERVICE);

        // Below API 24 nothing is registered and no network callbacks arrive. A later call
        // replaces the callback of an earlier one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
            connectivityManager.registerDefaultNetworkCallback(networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // Passes the type from getNetworkType: 1 Wi-Fi, 2 cellular, 0 otherwise.
                    onNetworkAvailable(getNetworkType(network));
                    Log.i(TAG, "onAvailable: " + network);
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                    onNetworkCapabilitiesChanged(getNetworkType(network));
                    Log.i(TAG, "onCapabilitiesChanged: " + network);
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties);
                    Log.i(TAG, "onLinkPropertiesChanged: " + network);
                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                    onNetworkLosing();
                    Log.i(TAG, "onLosing: " + network);
                }


                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    onNetworkLost();
                    Log.i(TAG, "onLost: " + network);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    onNetworkUnavailable();
                    Log.i(TAG, "onUnavailable: ");
                }
            });
        }
	}

    public static native void onNetworkLosing();

    public static native void onNetworkUnavailable();

    public static native void onNetworkLost();

    public static native void onNetworkAvailable(int networkType);

    public static native void onNetworkCapabilitiesChanged(int networkType);

    /**
     * Wi-Fi is tested before cellular, so a network with both transports gives 1; any other
     * transport gives 0.
     */
    int getNetworkType(Network network) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        // A network lost since the callback has no capabilities.
        if (networkCapabilities == null) {
            return 0;
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return 1;
        }
        else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return 2;
        }

        return 0;
    }

    public static native void onLowMemory(int pssSize);

    /**
     * Reads JVM system properties, not the Android settings; "true" only when both the proxy host
     * and the port are set.
     */
    private String isUseHTTPProxy() {
        String hostName = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");

        if (hostName == null || port == null)
        {
            return "false";
        }

        return "true";
    }

    /**
     * Its uncaughtException does nothing, so any thread it handles ends without the exception
     * being logged or rethrown.
     */
    public static class ExceptionHandler implements Thread.UncaughtExceptionHandler {
		public void uncaughtException(Thread t, Throwable e) {
		}
    }

    public static native void onDestroy();

    /**
     * Both are filled by the constructor's reflection and used only by dumpRefTables.
     */
    static Method dumpRefTablesFunc;
    static Object dumpRefTablesParam;

    /**
     * Does nothing when the constructor's lookup failed; an exception from the call is printed,
     * not thrown.
     */
    public static void dumpRefTables() {
	    try {
            if (dumpRefTablesFunc != null) {
                dumpRefTablesFunc.invoke(dumpRefTablesParam);
            }
        }
        catch (Exception ex) {
	        ex.printStackTrace();
        }
    }

    /**
     * If a "force-anr" file exists in the app's external files directory, the process sends
     * SIGQUIT to itself, which makes the runtime dump thread stacks. The file is then deleted, so
     * the dump happens once per file created. A null directory, when external storage is
     * unavailable, skips the check.
     */
    public static void checkForceANR(Context context) {
		File externalFilesDir = context.getExternalFilesDir(null);
		if (externalFilesDir != null) {
			String forceAnrFilePath = externalFilesDir.getAbsolutePath() + "/force-anr";
			File file = new File(forceAnrFilePath);
			if (file.exists()) {
				Log.i("ForceANR", "force anr flag detected");
				Process.sendSignal(Process.myPid(), Process.SIGNAL_QUIT);
				file.delete();
			}
		}
    }

    /**
     * Starts as type 0 with no sizes; it is rewritten only by the task that getSafeArea posts when
     * begin is true.
     */
    private static String safeAreaString = "0,0,0,0,0";
}
