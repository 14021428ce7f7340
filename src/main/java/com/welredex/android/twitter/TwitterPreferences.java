/*
 * Reads and writes the Twitter sign-in values in a private SharedPreferences file of their own,
 * one key per value. Each setter commits before returning, so a new instance created right after,
 * as TwitterManager makes for every call, reads what was just written.
 */
package com.welredex.android.twitter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Twitter sign-in kept by the app: whether the user is signed in, the Twitter user id and the
 * OAuth access token and secret. A null value removes its key.
 */
public class TwitterPreferences {

	private static final String PREFS_NAME = "twitter_preferences";

	private static final String KEY_LOGGED = "twitter_logged";
	private static final String KEY_USER_ID = "twitter_user_id";
	private static final String KEY_OAUTH_TOKEN = "twitter_oauth_token";
	private static final String KEY_OAUTH_SECRET = "twitter_oauth_secret";

	private SharedPreferences mSharedPreferences;

	public TwitterPreferences(Context context) {
		mSharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean isTwitterLogged() {
		// False until setTwitterLogged(true) has been stored.
		return mSharedPreferences.getBoolean(KEY_LOGGED, false);
	}

	public void setTwitterLogged(boolean logged) {
		// commit writes synchronously; its returned success flag is not looked at.
		mSharedPreferences.edit().putBoolean(KEY_LOGGED, logged).commit();
	}

	public String getTwitterUserId() {
		// The string getters return null for a key that was never set or was removed.
		return mSharedPreferences.getString(KEY_USER_ID, null);
	}

	public void setTwitterUserId(String userId) {
		putString(KEY_USER_ID, userId);
	}

	public String getTwitterOauthToken() {
		return mSharedPreferences.getString(KEY_OAUTH_TOKEN, null);
	}

	public void setTwitterOauthToken(String oauthToken) {
		putString(KEY_OAUTH_TOKEN, oauthToken);
	}

	public String getTwitterOauthSecret() {
		return mSharedPreferences.getString(KEY_OAUTH_SECRET, null);
	}

	public void setTwitterOauthSecret(String oauthSecret) {
		putString(KEY_OAUTH_SECRET, oauthSecret);
	}

	private void putString(String key, String value) {
		// After a removal the getter falls back to its null default, so writing null and never
		// writing look the same to readers.
		if (value == null) {
			mSharedPreferences.edit().remove(key).commit();
		} else {
			mSharedPreferences.edit().putString(key, value).commit();
		}
	}
}
