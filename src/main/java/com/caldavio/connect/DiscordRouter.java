package com.caldavio.connect;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.caldavio.connect.errors.NativeError;
import com.caldavio.connect.jni.Router;
import com.caldavio.connect.schema.Action;

import java.util.Objects;

import lombok.NonNull;

public class DiscordRouter {
	/**
	 * Parse the "data" from a deeplink intent, if its action is the SDK action, and
	 * call {@link DiscordConnect.EventHandler#onAction}.
	 *
	 * @param deeplinkIntent intent to handle
	 * @return false if the intent is not an SDK deeplink or its url could not be routed
	 */
	public static boolean routeDeeplink(@NonNull Intent deeplinkIntent, @NonNull DiscordConnect.EventHandler eventHandler) {
		// Objects.equals lets an intent with no action return false instead of throwing.
		if (!Objects.equals(deeplinkIntent.getAction(), Constants.ACTION_SDK)) {
			return false;
		}

		Uri data = deeplinkIntent.getData();
		if (data == null) {
			return false;
		}

		Action action;
		// Only these two native errors become false; any other exception reaches the caller.
		try {
			action = Router.route(data.toString());
		} catch (NativeError.InvalidActionUrl invalidUrl) {
			Log.d(Constants.LOG_TAG, "Bad url", invalidUrl);
			return false;
		} catch (NativeError.UnsupportedAction respErr) {
			Log.d(Constants.LOG_TAG, "Error parsing route", respErr);
			return false;
		}

		// The handler runs on the calling thread before this returns true.
		eventHandler.onAction(action);
		return true;
	}
}
