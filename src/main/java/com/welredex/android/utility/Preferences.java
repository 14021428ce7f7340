/*
 * Wraps one private SharedPreferences file with a typed getter and setter for each stored value.
 * Strings go through putString, while ints and booleans are written directly. Every setter commits
 * before returning, so a new instance made elsewhere, such as the one ShieldsCategoriesFragment
 * creates per request, reads the latest values.
 */
package com.welredex.android.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own stored values: the backend's user token, the Facebook sign-in, the count of
 * active shields and which introduction screens were already shown. A null value removes its key.
 */
public class Preferences {

	private static final String PREFS_NAME = "welredex_preferences";

	/**
	 * Sent with backend requests such as ShieldsCategoryRequest.
	 */
	private static final String KEY_USER_TOKEN = "user_token";
	private static final String KEY_FACEBOOK_ACCESS_TOKEN = "facebook_access_token";
	private static final String KEY_FACEBOOK_USER_ID = "facebook_user_id";
	private static final String KEY_ACTIVE_SHIELDS_COUNT = "active_shields_count";
	/**
	 * The three flags below each read false until their setter stores true.
	 */
	private static final String KEY_COUCH_SCREEN_OPENED = "couch_screen_opened";
	private static final String KEY_UNSHIELD_COACH_OPENED = "unshield_coach_opened";
	private static final String KEY_SWIPE_DIALOG_OPENED = "swipe_dialog_opened";

	private SharedPreferences mSharedPreferences;

	public Preferences(Context context) {
		mSharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getUserToken() {
		// Null when it was never stored or was removed by setUserToken(null).
		return mSharedPreferences.getString(KEY_USER_TOKEN, null);
	}

	public void setUserToken(String userToken) {
		putString(KEY_USER_TOKEN, userToken);
	}

	public String getFacebookAccessToken() {
		return mSharedPreferences.getString(KEY_FACEBOOK_ACCESS_TOKEN, null);
	}

	public void setFacebookAccessToken(String facebookAccessToken) {
		putString(KEY_FACEBOOK_ACCESS_TOKEN, facebookAccessToken);
	}

	public String getFacebookUserId() {
		return mSharedPreferences.getString(KEY_FACEBOOK_USER_ID, null);
	}

	public void setFacebookUserId(String facebookUserId) {
		putString(KEY_FACEBOOK_USER_ID, facebookUserId);
	}

	public int getActiveShieldsCount() {
		// 0 when never stored. The setter stores any int as given, with no range check.
		return mSharedPreferences.getInt(KEY_ACTIVE_SHIELDS_COUNT, 0);
	}

	public void setActiveShieldsCount(int activeShieldsCount) {
		// commit is synchronous, so the count is stored before the method returns.
		mSharedPreferences.edit().putInt(KEY_ACTIVE_SHIELDS_COUNT, activeShieldsCount).commit();
	}

	public boolean isCouchScreenOpened() {
		return mSharedPreferences.getBoolean(KEY_COUCH_SCREEN_OPENED, false);
	}

	public void setCouchScreenOpened(boolean opened) {
		mSharedPreferences.edit().putBoolean(KEY_COUCH_SCREEN_OPENED, opened).commit();
	}

	public boolean isUnshieldCoachOpened() {
		return mSharedPreferences.getBoolean(KEY_UNSHIELD_COACH_OPENED, false);
	}

	public void setUnshieldCoachOpened(boolean opened) {
		mSharedPreferences.edit().putBoolean(KEY_UNSHIELD_COACH_OPENED, opened).commit();
	}

	public boolean isSwipeDialogOpened() {
		return mSharedPreferences.getBoolean(KEY_SWIPE_DIALOG_OPENED, false);
	}

	public void setSwipeDialogOpened(boolean opened) {
		mSharedPreferences.edit().putBoolean(KEY_SWIPE_DIALOG_OPENED, opened).commit();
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
