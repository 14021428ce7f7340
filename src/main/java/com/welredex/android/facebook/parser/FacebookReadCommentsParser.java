/*
 * Turns a multi-query FQL reply into a FacebookCommentResponse. The top-level data array holds
 * named result sets. Rows of qcomments go through FacebookCommentParser, rows of
 * qcomments_user_info through FacebookUserParser, and rows of qcomments_image through
 * FacebookProfilePictureParser, each into its own list. Only after every set is read does each
 * user get the first picture whose id equals its own, so the order of the sets inside data does
 * not matter. A JSONException drops everything parsed so far and yields null.
 */
package com.welredex.android.facebook.parser;

import android.util.Log;

import com.welredex.android.facebook.entity.FacebookComment;
import com.welredex.android.facebook.entity.FacebookProfilePicture;
import com.welredex.android.facebook.entity.FacebookUser;
import com.welredex.android.facebook.response.FacebookCommentResponse;
import com.welredex.android.facebook.response.FacebookResponse;
import com.welredex.android.utility.Logcat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the Read Comments response
 */
public class FacebookReadCommentsParser {

	public static final String TAG = "facebookcommentsparser";
	
	public static final String ATTR_DATA = "data"; // array of JSON
	public static final String ATTR_FQL_RESULT_NAME = "name";
	/**
	 * Key inside each data entry that holds the rows of that named query.
	 */
	public static final String ATTR_FQL_RESULT_SET = "fql_result_set";

	/**
	 * The declared type is the base FacebookResponse, but a non-null result is always a
	 * FacebookCommentResponse, which is what lets CommentsFragment cast it.
	 */
	public static FacebookResponse parse(JSONObject response) {
		FacebookCommentResponse wrapper = new FacebookCommentResponse();
		try {
			List<FacebookComment> facebookCommentList = new ArrayList<FacebookComment>();
		    List<FacebookUser> facebookUsersList = new ArrayList<FacebookUser>();
		    List<FacebookProfilePicture> facebookProfilePictureList = new ArrayList<FacebookProfilePicture>();
		    
		    // Without a data key the lists stay empty, and the caller gets a response with two
		    // empty lists rather than null.
		    if (response.has(ATTR_DATA)) {
		    	JSONArray dataArray = response.getJSONArray(ATTR_DATA);
		    	
		    	for (int fqlResult = 0; fqlResult < dataArray.length(); fqlResult++) {
			    	JSONObject iData = dataArray.getJSONObject(fqlResult);
			    	
			    	// Names are compared ignoring case, and an entry whose name matches none of
			    	// the three below is skipped.
			    	if (iData.has(ATTR_FQL_RESULT_NAME)) {
			    		String name = iData.optString(ATTR_FQL_RESULT_NAME);
			    		
			    		if (name != null) {
			    			// qcomments
			    			if (name.equalsIgnoreCase("qcomments"))  {
				    			if (iData.has(ATTR_FQL_RESULT_SET)) {
				    				JSONArray fqlResultSet = iData.getJSONArray(ATTR_FQL_RESULT_SET);
				    				for (int i = 0; i < fqlResultSet.length(); i++) {
				    					JSONObject iResult = fqlResultSet.getJSONObject(i);
				    					Logcat.i(String.valueOf(i), iResult.toString());
				    					FacebookComment facebookComment = FacebookCommentParser.parse(iResult);
				    					if (facebookComment != null) {
				    						facebookCommentList.add(facebookComment);
				    					}
				    				}
				    			}
			    			}
			    			
			    			// qcomments_user_info
			    			if (name.equalsIgnoreCase("qcomments_user_info"))  {
				    			if (iData.has(ATTR_FQL_RESULT_SET)) {
				    				JSONArray fqlResultSet = iData.getJSONArray(ATTR_FQL_RESULT_SET);
				    				for (int i = 0; i < fqlResultSet.length(); i++) {
				    					JSONObject iResult = fqlResultSet.getJSONObject(i);
				    					Logcat.i(String.valueOf(i), iResult.toString());
				    					FacebookUser facebookUser = FacebookUserParser.parse(iResult);
				    					if (facebookUser != null) {
				    						facebookUsersList.add(facebookUser);
				    					}
				    				}
				    			}
			    			}
			    			
			    			// qcomments_image
			    			if (name.equalsIgnoreCase("qcomments_image"))  {
				    			if (iData.has(ATTR_FQL_RESULT_SET)) {
				    				JSONArray fqlResultSet = iData.getJSONArray(ATTR_FQL_RESULT_SET);
				    				for (int i = 0; i < fqlResultSet.length(); i++) {
				    					JSONObject iResult = fqlResultSet.getJSONObject(i);
				    					
				    					// Pictures are only collected here. They reach the caller
				    					// solely through the users they get attached to below.
				    					FacebookProfilePicture facebookProfilePicture = FacebookProfilePictureParser.parse(iResult);
				    					if (facebookProfilePicture != null) {
				    						facebookProfilePictureList.add(facebookProfilePicture);
				    					}
				    				}
				    			}
			    			}
			    		}
			    	}
				}
		    }
		    
		    // Set profile picture to user
		    for (int i = 0; i < facebookUsersList.size(); i++) {
		    	// Nested scan over users and pictures, with up to users × pictures id comparisons.
		    	// For example, 3 users and 2 pictures take at most 6 comparisons. A user with no
		    	// matching id gets no picture from this loop.
		    	FacebookUser user = facebookUsersList.get(i);
		 
		    	for (int j = 0; j < facebookProfilePictureList.size(); j++) {
		    		FacebookProfilePicture profilePicture = facebookProfilePictureList.get(j);
		    		
		    		if (user.getId() == profilePicture.getId()) {
		    			user.setProfilePicture(profilePicture);
		    			// Stopping at the first match means that when several pictures share an
		    			// id, the earliest one in the list wins.
		    			break;
		    		}
		    	}
		    }
		    
		    // The picture list is not stored on the wrapper. Callers see pictures only through the
		    // users.
		    wrapper.setFacebookUsers(facebookUsersList);
		    wrapper.setFacebookComments(facebookCommentList);
		    return wrapper;
		} catch (JSONException e) {
			Log.e(TAG, "Error: " + e.toString());
			// On malformed JSON the caller receives null, and the partly filled lists are
			// discarded.
			return null;
		}
	}
}
