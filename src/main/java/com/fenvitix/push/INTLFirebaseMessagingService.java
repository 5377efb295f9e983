package com.fenvitix.push;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvitix.api.push.INTLPushResult;
import com.fenvitix.api.push.INTLPushType;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.NDKHelper;
import com.fenvitix.tools.IT;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Receives Firebase messages and token refreshes. Messages are forwarded on callback 402 as method
 * 407 with an empty seq id.
 */
public class INTLFirebaseMessagingService extends FirebaseMessagingService {
	/**
	 * Static so repeats are caught across service instances. A time seen only once stays in the
	 * list indefinitely.
	 */
	private static ArrayList<Long> alreadyNotifiedTimestamps = new ArrayList<>();

	// A sent time seen a second time marks a repeated delivery; it is then forgotten again.
	private boolean isDuplicate(long timestamp)
	{
		if (alreadyNotifiedTimestamps.contains(timestamp)) {
			alreadyNotifiedTimestamps.remove(timestamp);
			return true;
		} else {
			alreadyNotifiedTimestamps.add(timestamp);
			return false;
		}
	}

	@Override
	public void onCreate() {
		try {
			// An exception from initializeApp() is only logged, and service creation continues.
			FirebaseApp.initializeApp(this.getApplication());
		}
		catch (Exception e)
		{
			INTLLog.i("INTLFirebaseMessagingService onCreate initialize fire base app exception = " + e.getMessage());
		}
		super.onCreate();
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		long sentTime = remoteMessage.getSentTime();
		// A repeated sentTime is dropped before super runs, so neither the base handler nor the
		// game sees it twice.
		if (isDuplicate(sentTime)) {
			INTLLog.w("INTLFirebaseMessagingService onMessageReceived duplicate sentTime = " + sentTime);
			return;
		} else {
			super.onMessageReceived(remoteMessage);
		}

		try{
			// Once the base handler has run, nothing is forwarded unless checkSOLoaded passes.
			if (!NDKHelper.checkSOLoaded())
			{
				return;
			}
			INTLPushResult result = new INTLPushResult(0);

			result.method_id_ = 407;

			RemoteMessage.Notification notification = remoteMessage.getNotification();

			// A data-only message has no notification block.
			if (notification != null) {
				result.notification_ = "{\"title\":" + JSONObject.quote(notification.getTitle()) + ", \"body\":" + JSONObject.quote(notification.getBody()) + "}";
			}
			result.type_ = INTLPushType.REMOTE_NOTIFICATION_FOREGROUND.getValue();

			if(remoteMessage.getData().size() > 0) {
				// The data map is sent as a JSON object, e.g. {"k":"v"}.
				result.extra_json_ = new JSONObject(remoteMessage.getData()).toString();
			}

			INTLLog.i("INTLFirebaseMessagingService onMessageReceived success sentTime = " + sentTime + "; " + result);
			IT.onPluginRetCallback(402, result, "");
		}
		catch(Exception e)
		{
			INTLLog.e("INTLFirebaseMessagingService onMessageReceived Exception:" + e.getMessage());
		}
	}

	@Override
	public void onNewToken(String newToken) {
		super.onNewToken(newToken);
		INTLLog.i("INTLFirebaseMessagingService onNewToken " + newToken);
		PushTokenManager.getInstance().refreshToken(newToken);
	}

	/**
	 * A push that the user tapped (or that the game handled): hands it to the core with its type
	 * and the push's data as JSON.
	 */
	public static void onPushHandled(String seqId, int type, String json) {
		INTLPushResult result = new INTLPushResult(407);
		result.type_ = type;
		result.extra_json_ = json;
		IT.onPluginRetCallback(402, result, seqId);
	}
}
