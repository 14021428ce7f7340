/*
 * Upload body holding the user's access token and a list of ShieldUpload entries, written by Gson
 * under access_token and shields.
 */
package com.welredex.android.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShieldsUpload {

	// ===========================================================
	// Fields
	// ===========================================================

	@SerializedName ("access_token")
	private String mUserToken;
	
	@SerializedName ("shields")
	private ArrayList<ShieldUpload> mShields;

	// ===========================================================
	// Constructors
	// ===========================================================

	public ShieldsUpload(String userToken, ArrayList<ShieldUpload> shields) {
		
		this.mUserToken = userToken;
		// Keeps the caller's list reference, so entries added to that list before serialization
		// are sent too.
		this.mShields = shields;
	}

}
