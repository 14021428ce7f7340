/*
 * Request body carrying the user's access token, a Facebook access token and an fql string,
 * written by Gson under access_token, facebook_access_token and fql.
 */
package com.welredex.android.entity;

import com.google.gson.annotations.SerializedName;

public class UserFacebook {

	// ===========================================================
	// Fields
	// ===========================================================

	@SerializedName ( "access_token" )
	private String mUserToken;

	@SerializedName ( "facebook_access_token" )
	private String mFbAccessToken;
	
	@SerializedName ( "fql" )
	private String mFql;

	// ===========================================================
	// Constructors
	// ===========================================================
	public UserFacebook() {
		
	}
	
	/**
	 * Leaves mFql null; setFql is the only way to give it a value.
	 */
	public UserFacebook( String userToken, String fbAccesToken ) {
		this.mUserToken = userToken;
		this.mFbAccessToken = fbAccesToken;
	}
	
	/**
	 * Must be called before serialization for fql to carry a value.
	 */
	public void setFql( String mFql ) {
		this.mFql = mFql;
	}
	
}
