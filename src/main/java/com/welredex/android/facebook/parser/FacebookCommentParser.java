/*
 * Builds a FacebookComment from one JSON object, copying id, fromid, time and text only when each
 * key is present, so absent keys leave the entity's defaults in place.
 */
package com.welredex.android.facebook.parser;

import com.welredex.android.facebook.entity.FacebookComment;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookCommentParser {

    public static final String TAG = "facebookusersparser";

    public static final String ATTR_DATA = "data";
    public static final String ATTR_ID = "id";
    public static final String ATTR_FROM_ID = "fromid";
    public static final String ATTR_TIME = "time";
    public static final String ATTR_TEXT = "text";

    public static FacebookComment parse(JSONObject oneObject) throws JSONException {

        FacebookComment facebookComment = new FacebookComment();

        if (oneObject.has(ATTR_ID)) {
            facebookComment.setId(oneObject.getString(ATTR_ID));
        }
        if (oneObject.has(ATTR_FROM_ID)) {
            // getLong accepts numbers or numeric strings; any other value throws JSONException,
            // which parse passes on to its caller rather than catching.
            facebookComment.setFromId(oneObject.getLong(ATTR_FROM_ID));
        }
        if (oneObject.has(ATTR_TIME)) {
            facebookComment.setTime(oneObject.getLong(ATTR_TIME));
        }
        if (oneObject.has(ATTR_TEXT)) {
            facebookComment.setText(oneObject.getString(ATTR_TEXT));
        }

        return facebookComment;

    }

}
