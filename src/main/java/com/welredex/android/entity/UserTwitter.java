/*
 * Request body linking a Twitter account to the user: the app's access token, Twitter's access
 * token and secret, and the id of the last message, under the Gson keys shown.
 */
package com.welredex.android.entity;

import com.google.gson.annotations.SerializedName;

public class UserTwitter {
	
	// ===========================================================
	// Fields
	// ===========================================================

	@SerializedName ( "access_token" )
	private String mUserToken;

	@SerializedName ( "twitter_access_token" )
	private String mTwitterAccessToken;
	
	@SerializedName ( "twitter_access_token_secret" )
	private String mTwitterAccessSevretToken;
	
	/**
	 * Kept as a String, so the id passes through unchanged whatever its size.
	 */
	@SerializedName ( "id_last_message" )
	private String mLastTweet;

	// ===========================================================
	// Constructors
	// ===========================================================
	public UserTwitter() {
		
	}
	
	/**
	 * Arguments map in order to token, Twitter token, Twitter secret and last message id; swapping
	 * the two Twitter strings would send each under the other's key.
	 */
	public UserTwitter( String userToken, String twitterAccesToken, String twitterSecretAccesToken, String lastTweet ) {
		this.mUserToken = userToken;
		this.mTwitterAccessToken = twitterAccesToken;
		this.mTwitterAccessSevretToken = twitterSecretAccesToken;
		this.mLastTweet = lastTweet;
	}

	

}
