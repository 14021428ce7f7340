/*
 * Request body that pairs a shield id with the user's access token, written by Gson under
 * shield_id and access_token.
 */
package com.welredex.android.entity;

import com.google.gson.annotations.SerializedName;

public class ShieldApi {
	
	// ===========================================================
	// Fields
	// ===========================================================
	@SerializedName ( "shield_id" )
	private int mShieldId;
	
	@SerializedName ( "access_token" )
	private String mUserToken;
	
	// ===========================================================
	// Constructors
	// ===========================================================
	public ShieldApi(int shieldId, String userId) {
		// The userId argument is stored as the value sent under access_token.
		this.mShieldId = shieldId;
		this.mUserToken = userId;
	}

	// ===========================================================
	// Getters & Setters
	// ===========================================================
	public int getShieldId() {
		return mShieldId;
	}

	/**
	 * Returns whatever string the constructor received as its second argument.
	 */
	public String getUserToken() {
		return mUserToken;
	}
	
}
