/*
 * Builds a FacebookProfilePicture from one JSON row. It copies url, real_width, real_height and id
 * only when the key is present, so a missing key leaves that field as the new entity had it.
 * FacebookReadCommentsParser calls this for each qcomments_image row and later matches the picture
 * to a user by id.
 */
package com.welredex.android.facebook.parser;

import com.welredex.android.facebook.entity.FacebookProfilePicture;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookProfilePictureParser {
	
	public static final String TAG = "facebookprofilepicturesparser";
	
	public static final String ATTR_URL = "url";
	public static final String ATTR_REAL_WIDTH = "real_width";
	public static final String ATTR_REAL_HEIGHT = "real_height";
	public static final String ATTR_ID = "id";
	
	public static FacebookProfilePicture parse(JSONObject profilePictureJson) throws JSONException {
		FacebookProfilePicture facebookProfilePicture = new FacebookProfilePicture();
		
		JSONObject user = profilePictureJson;
		
		if (user.has(ATTR_URL)) {
			facebookProfilePicture.setUrl(user.optString(ATTR_URL));
		}
		if (user.has(ATTR_REAL_WIDTH)) {
			facebookProfilePicture.setRealWidth(user.optInt(ATTR_REAL_WIDTH));
		}
		if (user.has(ATTR_REAL_HEIGHT)) {
			facebookProfilePicture.setRealHeight(user.optInt(ATTR_REAL_HEIGHT));
		}
		
		if (user.has(ATTR_ID)) {
			// optLong gives 0 when the value cannot be read as a number, so such a row yields a
			// picture with id 0.
			facebookProfilePicture.setId(user.optLong(ATTR_ID));
		}
		
		return facebookProfilePicture;
	}
}
