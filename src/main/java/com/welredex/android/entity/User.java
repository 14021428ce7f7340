/*
 * Login user data read by Gson: the access token under access_token and the shield count under
 * shields_count.
 */
package com.welredex.android.entity;

import com.google.gson.annotations.SerializedName;

public class User {

	// ===========================================================
	// Fields
	// ===========================================================
	
	@SerializedName ("access_token")
	private String mUserToken;
	
	/**
	 * Starts at -1 and keeps it when shields_count is missing, since the implicit default
	 * constructor runs this initializer; a real count of 0 stays distinct.
	 */
	@SerializedName ("shields_count")
	private int mShieldsCount = -1;
	
	// ===========================================================
	// Getters & Setters
	// ===========================================================
	
	public String getUserToken() {
		return mUserToken;
	}
	/**
	 * The parameter is named userId, but its value becomes the access token.
	 */
	public void setUserToken(String userId) {
		this.mUserToken = userId;
	}
	public int getShieldsCount() {
		return mShieldsCount;
	}
	public void setShieldsCount(int shieldsCount) {
		this.mShieldsCount = shieldsCount;
	}
	
	
	
}
