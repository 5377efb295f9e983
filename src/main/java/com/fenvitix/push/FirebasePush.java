/*
 * Connects the SDK's push calls to Firebase Cloud Messaging. The constructor registers a
 * FirebaseApp named "INTL" once per process and hands the first token to PushTokenManager.
 * registerPush returns the current token as JSON, and setTag and deleteTag subscribe to or
 * unsubscribe from topics after a Google Play services check. Every operation answers through
 * IT.onPluginRetCallback on channel 401 with the caller's method and sequence ids. Firebase-backed
 * answers arrive later from Task listeners, while the account, unregister and local-notification
 * methods answer at once with fixed result 7/-1.
 */
package com.fenvitix.push;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.push.INTLLocalNotification;
import com.fenvitix.core.push.PushInterface;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.List;

/**
 * Firebase推送
 */
public class FirebasePush implements PushInterface {
	/**
	 * initFirebase looks for this name before creating an app, because FirebaseApp.initializeApp
	 * throws if an app with the same name already exists.
	 */
	private static final String INTL_LABEL = "INTL";

	public FirebasePush() {
		INTLLog.i("constructor");
		initFirebase();
		IT.reportPlugin("INTLFirebase", "1.11.00.490", "Firebase", "20.0.0", null);
	}

	/**
	 * The Activity is used only to reach the application context. Without one, no "INTL" app is
	 * created, and registerPush later fails at FirebaseApp.getInstance.
	 */
	private void initFirebase() {
		INTLLog.i("init");
		Activity activity = INTLSDK.getActivity();
		if (activity == null) {
			INTLLog.e("init error, INTLSDK.getActivity() is null");
			return;
		}
		Context context = activity.getApplicationContext();
		FirebaseOptions options = FirebaseOptions.fromResource(context);

		List<FirebaseApp> apps = FirebaseApp.getApps(context);
		boolean intlLabelExist = false;
		// Scanning the list avoids the exception that FirebaseApp.getInstance throws for an
		// unknown name.
		for (FirebaseApp app : apps) {
			if (INTL_LABEL.equals(app.getName())) {
				intlLabelExist = true;
			}
		}

		try {
			if (!intlLabelExist) {
				FirebaseApp app = FirebaseApp.initializeApp(INTLSDK.getActivity().getApplicationContext(), options, INTL_LABEL);

				if (app != null) {
					INTLLog.i("FirebaseApp : " + app.toString());
					// The startup token goes straight to PushTokenManager, with no caller to
					// answer. A failed task is dropped without logging.
					FirebaseMessaging.getInstance().getToken()
							.addOnCompleteListener(new OnCompleteListener<String>() {
								@Override
								public void onComplete(Task<String> task) {
									if (!task.isSuccessful()) {
										return;
									}

									INTLLog.i("FirebaseInstanceId token = " + task.getResult());
									PushTokenManager.getInstance().refreshToken(task.getResult());
								}
							});
				} else {
					INTLLog.e("FirebaseApp is null");
				}
			} else {
				INTLLog.i("Firebase already initialized");
			}
		} catch (Exception e) {
			INTLLog.w("init error : " + e.getMessage());
		}
	}

	/**
	 * The result is sent from the task listener, after this method has returned. Failure gives
	 * 9999, with the exception message as third_msg_ when an exception exists.
	 */
	@Override
	public void deleteTag(INTLBaseParams params, String tag) {
		INTLLog.i(" [ " + params.seq_id_ + " ] entry, tag : " + tag);

		// A failed check has already been logged, and reported when services are unavailable, so
		// nothing more is sent here.
		if (!isGooglePlayServiceAvailable(params)) {
			return;
		}

		FirebaseMessaging.getInstance().unsubscribeFromTopic(tag)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						if (task.isSuccessful()) {
							INTLLog.i(" [ " + params.seq_id_ + " ] unsubscribeFromTopic success");
							IT.onPluginRetCallback(401,
									new INTLResult(params.method_id_, 0), params.seq_id_);
						} else {
							Exception e = task.getException();
							INTLLog.i(" [ " + params.seq_id_ + " ] unsubscribeFromTopic failed "
									+ ((null != e) ? e.getMessage() : ""));

							INTLResult r = new INTLResult(params.method_id_, 9999);
							if (null != e) {
								r.third_msg_ = e.getMessage();
							}
							IT.onPluginRetCallback(401, r, params.seq_id_);
						}
					}
				});
	}

	/**
	 * Makes no Firebase call and replies immediately with the fixed 7/-1 result and the caller's
	 * method id.
	 */
	@Override
	public void unregisterPush(INTLBaseParams params) {
		INTLLog.i("[" + params.seq_id_ + "] entry");

		INTLResult r = new INTLResult(7, -1, "");
		r.method_id_ = params.method_id_;
		IT.onPluginRetCallback(401, r, params.seq_id_);
	}

	@Override
	public void setTag(final INTLBaseParams params, String tag) {
		INTLLog.i(" [ " + params.seq_id_ + " ] entry, tag : " + tag);

		if (!isGooglePlayServiceAvailable(params)) {
			return;
		}

		FirebaseMessaging.getInstance().subscribeToTopic(tag)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						if (task.isSuccessful()) {
							INTLLog.i("[" + params.seq_id_ + "] subscribeToTopic success ");
							IT.onPluginRetCallback(401,
									new INTLResult(params.method_id_, 0), params.seq_id_);
						} else {
							Exception e = task.getException();
							INTLLog.w("[" + params.seq_id_ + "] subscribeToTopic failed "
									+ ((null != e) ? e.getMessage() : ""));

							INTLResult r = new INTLResult(params.method_id_, 9999);
							if (null != e) {
								r.third_msg_ = e.getMessage();
							}
							IT.onPluginRetCallback(401, r, params.seq_id_);
						}
					}
				});
	}

	/**
	 * Returns true only when an Activity exists and the Play services status is SUCCESS. A
	 * non-SUCCESS status sends a 9999 result carrying the status as third_code_ before returning
	 * false, so callers must not report again. With no Activity it only logs and returns false.
	 */
	public boolean isGooglePlayServiceAvailable(INTLBaseParams params) {
		Activity activity = INTLSDK.getActivity();
		if (activity == null) {
			INTLLog.e("[" + params.seq_id_ + "] INTLSDK.getActivity() is null");
			return false;
		}
		GoogleApiAvailabilityLight gal = GoogleApiAvailabilityLight.getInstance();
		int status = gal.isGooglePlayServicesAvailable(activity.getApplicationContext());
		if (status != ConnectionResult.SUCCESS) {
			INTLLog.e("[" + params.seq_id_ + "] GoogleApiAvailability error:" + status);
			INTLResult r = new INTLResult(params.method_id_, 9999);
			r.third_code_ = status;
			r.third_msg_ = "google api not available";
			IT.onPluginRetCallback(401, r, params.seq_id_);
			return false;
		}
		return true;
	}

	@Override
	public void registerPush(final INTLBaseParams params, String account) {
		INTLLog.i("[" + params.seq_id_ + "] entry, account : " + account);

		try {
			// This throws IllegalStateException when no "INTL" app exists. The catch below turns
			// that into a -1/-1 result carrying the exception message.
			FirebaseApp app = FirebaseApp.getInstance(INTL_LABEL);

			if (app != null) {
				INTLLog.i("[" + params.seq_id_ + "] getInstanceId start");
				FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						INTLResult result;
						if (task.isSuccessful()) {
							INTLLog.i("[" + params.seq_id_ + "] getInstanceId success, token = " + task.getResult());
							result = new INTLResult(0, 0, "");
							result.method_id_ = params.method_id_;
							// The token is wrapped by string concatenation; for example, the token
							// abc gives {"pushToken":"abc"}.
							result.extra_json_ = "{\"pushToken\":" + "\"" + task.getResult() + "\"}";
							INTLLog.i("[" + params.seq_id_ + "] push token = " + task.getResult());
						} else {
							INTLLog.w("[" + params.seq_id_ + "] getInstanceId failed, message = " + task.getException().getMessage());
							// On failure both codes are 9999, and the message comes from the
							// task's exception.
							result = new INTLResult(9999, 9999, task.getException().getMessage());
							result.method_id_ = params.method_id_;
						}

						IT.onPluginRetCallback(401, result, params.seq_id_);
					}
				});

			} else {
				INTLLog.w("[" + params.seq_id_ + "] FirebaseApp is null");
				INTLResult result = new INTLResult(9999, -1, "FirebaseApp is null");
				result.method_id_ = params.method_id_;
				IT.onPluginRetCallback(401, result, params.seq_id_);
			}
		} catch (Exception e) {
			INTLLog.w("[" + params.seq_id_ + "] Exception " + e.getMessage());
			INTLResult result = new INTLResult(-1, -1, e.getMessage());
			result.method_id_ = params.method_id_;
			IT.onPluginRetCallback(401, result, params.seq_id_);
		}
	}

	/**
	 * Like unregisterPush, this makes no Firebase call and replies at once with 7/-1.
	 */
	@Override
	public void setAccount(INTLBaseParams params, String account) {
		INTLLog.i("[" + params.seq_id_ + "] entry, account : " + account);

		INTLResult r = new INTLResult(7, -1, "");
		r.method_id_ = params.method_id_;
		IT.onPluginRetCallback(401, r, params.seq_id_);
	}

	/**
	 * Same immediate 7/-1 reply; the account is only logged.
	 */
	@Override
	public void deleteAccount(INTLBaseParams params, String account) {
		INTLLog.i("[" + params.seq_id_ + "] entry, account : " + account);

		INTLResult r = new INTLResult(7, -1, "");
		r.method_id_ = params.method_id_;
		IT.onPluginRetCallback(401, r, params.seq_id_);
	}

	@Override
	public void addLocalNotification(INTLBaseParams params, INTLLocalNotification localNotification) {
		INTLLog.i("[" + params.seq_id_ + "] entry, localNotification : " + localNotification);

		INTLResult r = new INTLResult(7, -1, "");
		r.method_id_ = params.method_id_;
		IT.onPluginRetCallback(401, r, params.seq_id_);
	}

	@Override
	public void clearLocalNotifications(INTLBaseParams params) {
		INTLLog.i("[" + params.seq_id_ + "] entry");

		INTLResult r = new INTLResult(7, -1, "");
		r.method_id_ = params.method_id_;
		IT.onPluginRetCallback(401, r, params.seq_id_);
	}
}
