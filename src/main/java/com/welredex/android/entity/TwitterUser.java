/*
 * Has no setters, so its values come from Gson deserialisation through the capitalised
 * SerializedName keys. A key absent from the JSON leaves its field null, and the getters return
 * the strings unchanged.
 */
package com.welredex.android.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Author of a tweet, with capitalised JSON keys like TwitterEntity.
 */
public class TwitterUser {

	// ===========================================================
	// Fields
	// ===========================================================

	@SerializedName("Name")
	private String mName;

	@SerializedName("ScreenName")
	private String mScreenName;

	/**
	 * Holds the ProfileImageUrl value, although the field is named mProfileImg.
	 */
	@SerializedName("ProfileImageUrl")
	private String mProfileImg;

	// ===========================================================
	// Getters & Setters
	// ===========================================================

	public String getName() {
		return mName;
	}

	public String getScreenName() {
		return mScreenName;
	}

	public String getProfileImg() {
		return mProfileImg;
	}

}
