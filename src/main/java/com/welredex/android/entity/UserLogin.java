/*
 * Login request body with a Facebook id and a Twitter id, written by Gson as facebook_id and
 * twitter_id; both are set once in the constructor and never changed.
 */
package com.welredex.android.entity;

import com.google.gson.annotations.SerializedName;

public class UserLogin {

	// ===========================================================
	// Fields
	// ===========================================================

	@SerializedName ( "facebook_id" )
	private String mFbId;

	@SerializedName ( "twitter_id" )
	private String mTwId;

	// ===========================================================
	// Constructors
	// ===========================================================

	public UserLogin( String facebookId, String twId ) {

		// Either argument may be null; the class does not check them.
		this.mFbId = facebookId;
		this.mTwId = twId;
	}

}
