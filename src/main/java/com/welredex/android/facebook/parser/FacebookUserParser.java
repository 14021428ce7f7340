/*
 * Builds a FacebookUser from one JSON row, setting id and name only when each key exists. Because
 * getLong is used, an id that cannot be read as a number throws JSONException, and
 * FacebookReadCommentsParser turns that into a null response.
 */
package com.welredex.android.facebook.parser;

import com.welredex.android.facebook.entity.FacebookUser;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUserParser {
	
	public static final String TAG = "facebookusersparser";
	
	public static final String ATTR_ID = "id";
	public static final String ATTR_NAME = "name";
	
	public static FacebookUser parse(JSONObject userJson) throws JSONException {
		FacebookUser facebookUser = new FacebookUser();
		
		JSONObject user = userJson;
		
		if (user.has(ATTR_ID)) {
			facebookUser.setId(user.getLong(ATTR_ID));
		}
		
		if (user.has(ATTR_NAME)) {
			facebookUser.setName(user.getString(ATTR_NAME));
		}
		
		return facebookUser;
	}
}
