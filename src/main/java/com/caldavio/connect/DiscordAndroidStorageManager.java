/*
 * Persists an Authorization in a private SharedPreferences file under five fixed keys and rebuilds
 * it on load. Saving writes every field through one editor, so all five land together; clear
 * empties the whole file, not just these keys.
 */
package com.caldavio.connect;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldavio.connect.auth.Authorization;

import lombok.NonNull;

public class DiscordAndroidStorageManager implements StorageManager {
	protected static String ACCESS_TOKEN = "accessToken";
	protected static String SCOPE = "scope";
	protected static String TOKEN_TYPE = "tokenType";
	protected static String EXPIRES_IN = "expiresInSecs";
	protected static String REFRESH_TOKEN = "refreshToken";

	protected @NonNull final SharedPreferences storage;

	public DiscordAndroidStorageManager(Context context, String prefsName) {
		this.storage = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	@Override
	public Authorization loadAuthorization() {
		String accessToken = storage.getString(ACCESS_TOKEN, null);
		String scope = storage.getString(SCOPE, null);
		String tokenType = storage.getString(TOKEN_TYPE, null);
		// A missing expiry reads as Long.MAX_VALUE rather than zero.
		long expiresInSecs = storage.getLong(EXPIRES_IN, Long.MAX_VALUE);
		String refreshToken = storage.getString(REFRESH_TOKEN, null);

		// The expiry is left out of this test, so a file holding only that key still loads as
		// null.
		if(accessToken == null && scope == null && tokenType == null && refreshToken == null) {
			return null;
		}

		return new Authorization(accessToken, scope, tokenType, expiresInSecs, refreshToken);
	}

	@Override
	public void saveAuthorization(Authorization authorization) {
		SharedPreferences.Editor editor = storage.edit();
		editor.putString(ACCESS_TOKEN, authorization.accessToken);
		editor.putString(SCOPE, authorization.scope);
		editor.putString(TOKEN_TYPE, authorization.tokenType);
		editor.putLong(EXPIRES_IN, authorization.expiresInSecs);
		editor.putString(REFRESH_TOKEN, authorization.refreshToken);
		// apply updates the in-memory values at once and writes to disk in the background, without
		// reporting failure.
		editor.apply();
	}

	@Override
	public void clear() {
		storage.edit().clear().apply();
	}
}
