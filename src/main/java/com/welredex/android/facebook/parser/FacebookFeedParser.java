/*
 * Turns a multi-query FQL response into a FacebookFeedResponse of posts and users. Each entry of
 * the top-level data array is a named result set: qstream rows go through FacebookPostParser,
 * quser_info rows through FacebookUserParser and quser_image rows through
 * FacebookProfilePictureParser. Names are matched ignoring case, and other names are skipped.
 * After all sets are read, pictures are attached to users by id; the picture list itself is not
 * stored on the response.
 */
package com.welredex.android.facebook.parser;

import android.util.Log;

import com.welredex.android.client.response.FacebookFeedResponse;
import com.welredex.android.client.response.ResponseApi;
import com.welredex.android.facebook.entity.FacebookPost;
import com.welredex.android.facebook.entity.FacebookProfilePicture;
import com.welredex.android.facebook.entity.FacebookUser;
import com.welredex.android.utility.Logcat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFeedParser {

    public static final String TAG = "facebookfeedsparser";

    public static final String ATTR_FQL_RESULT_NAME = "name";
    public static final String ATTR_FQL_RESULT_SET = "fql_result_set";
    public static final String ATTR_DATA = "data";

    /**
     * Returns null instead of a partial response when any JSONException occurs, for example when
     * fql_result_set is not an array. A response with no data key yields a response with two empty
     * lists.
     */
    public static ResponseApi parse(JSONObject response) {

        FacebookFeedResponse facebookPostResponse = new FacebookFeedResponse();

        try {

            List<FacebookPost> facebookPostList = new ArrayList<FacebookPost>();
            List<FacebookUser> facebookUsersList = new ArrayList<FacebookUser>();
            List<FacebookProfilePicture> facebookProfilePictureList = new ArrayList<FacebookProfilePicture>();

            if (response.has(ATTR_DATA)) {

                JSONArray jsonArray = response.getJSONArray(ATTR_DATA);
                for (int j = 0; j < jsonArray.length(); j++) {

                    JSONObject oneObject = jsonArray.getJSONObject(j);
                    if (oneObject.has(ATTR_FQL_RESULT_NAME)) {
                        String itemName = oneObject.optString(ATTR_FQL_RESULT_NAME);

                        if (itemName == null) {
                            continue;
                        }

                        // The three name checks are separate ifs, so a set is handled by whichever
                        // name it carries. Sets that repeat a name in data are appended to the
                        // same list.
                        if (itemName.equalsIgnoreCase("qstream")) {
                            if (oneObject.has(ATTR_FQL_RESULT_SET)) {
                                JSONArray jsonPostsArray = oneObject.getJSONArray(ATTR_FQL_RESULT_SET);
                                for (int i = 0; i < jsonPostsArray.length(); i++) {
                                    JSONObject postsObject = jsonPostsArray.getJSONObject(i);
                                    // Logs each raw post object through Logcat, using its index
                                    // within the result set as the tag.
                                    Logcat.i(String.valueOf(i), postsObject.toString());
                                    FacebookPost fpost = FacebookPostParser.parse(postsObject);
                                    // Only non-null parser results are kept, so a list can be
                                    // shorter than its result set.
                                    if (fpost != null) {
                                        facebookPostList.add(fpost);
                                    }
                                }
                            }
                        }

                        if (itemName.equalsIgnoreCase("quser_info")) {
                            if (oneObject.has(ATTR_FQL_RESULT_SET)) {
                                JSONArray jsonUsersArray = oneObject.getJSONArray(ATTR_FQL_RESULT_SET);
                                for (int i = 0; i < jsonUsersArray.length(); i++) {
                                    JSONObject usersObject = jsonUsersArray.getJSONObject(i);
                                    FacebookUser fuser = FacebookUserParser.parse(usersObject);
                                    if (fuser != null) {
                                        facebookUsersList.add(fuser);
                                    }
                                }
                            }
                        }

                        if (itemName.equalsIgnoreCase("quser_image")) {
                            if (oneObject.has(ATTR_FQL_RESULT_SET)) {
                                JSONArray jsonPictureArray = oneObject.getJSONArray(ATTR_FQL_RESULT_SET);
                                for (int i = 0; i < jsonPictureArray.length(); i++) {
                                    JSONObject picturesObject = jsonPictureArray.getJSONObject(i);
                                    FacebookProfilePicture pPicture = FacebookProfilePictureParser.parse(picturesObject);
                                    if (pPicture != null) {
                                        facebookProfilePictureList.add(pPicture);
                                    }
                                }
                            }
                        }
                    }

                }

            }

            // The join runs only after the whole data array is read, so it works whether
            // quser_image comes before or after quser_info. For each user, the first picture in
            // list order whose getId() compares equal under == is attached, and the inner search
            // stops. Users without a match are left unchanged. For example, a user with id 5 and
            // pictures with ids 3 and 5 gets the second picture.
            for (int i = 0; i < facebookUsersList.size(); i++) {
                FacebookUser fuser = facebookUsersList.get(i);
                for (int j = 0; j < facebookProfilePictureList.size(); j++) {
                    FacebookProfilePicture fpic = facebookProfilePictureList.get(j);
                    if (fuser.getId() == fpic.getId()) {
                        fuser.setProfilePicture(fpic);
                        break;
                    }
                }
            }

            facebookPostResponse.setFacebookUsers(facebookUsersList);
            facebookPostResponse.setFacebookPosts(facebookPostList);

        } catch (JSONException e) {
            Log.e(TAG, "Error: " + e.toString());
            return null;
        }

        return facebookPostResponse;

    }

}
