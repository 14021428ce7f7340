/*
 * Builds the POST that asks the service for a page of feed posts. The constructor stores a query
 * on the given UserFacebook, getContent serialises that user as the UTF-8 JSON body, and
 * parseResponse reads the whole reply into a JSONObject for FacebookFeedParser. The UserFacebook
 * is changed in place, so the caller's object carries the query afterwards.
 */
package com.welredex.android.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welredex.android.client.response.ResponseApi;
import com.welredex.android.entity.UserFacebook;
import com.welredex.android.facebook.parser.FacebookFeedParser;
import com.welredex.android.utility.Logcat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFeedRequest extends Request {

    private final String REQUEST_METHOD = "POST";
    private final String REQUEST_URL = "facebook";

    /**
     * Three named queries sent together: qstream picks the 40 newest stream posts of the listed
     * types, while quser_info and quser_image refer to its result as #qstream to look up names and
     * 200x200 profile pictures for the ids it returns.
     */
    private final String mFqlFirst = "{'qstream':\"SELECT message,updated_time,actor_id," +
            "app_data,post_id,like_info,comment_info,attachment,target_id,type,with_tags " +
            "FROM stream WHERE filter_key = 'others' AND (type='46' OR type='308' OR type='247' " +
            "OR type='80' OR type='56' OR type='128') ORDER BY updated_time DESC LIMIT 40 \"," +
            "'quser_info':\"SELECT id,name FROM profile WHERE id IN " +
            "(SELECT actor_id,target_id,with_tags FROM #qstream)\"," +
            "'quser_image':\"SELECT id,url,real_width,real_height FROM profile_pic WHERE id IN " +
            "(SELECT actor_id FROM #qstream) AND width=200 AND height=200 \"}";

    /**
     * Same queries as mFqlFirst with one added condition, updated_time < '%1$s', so each page
     * holds the 40 posts just older than the given value.
     */
    private final String mFqlPage = "{'qstream':\"SELECT message,updated_time,actor_id," +
            "app_data,post_id,like_info,comment_info,attachment,target_id,type,with_tags " +
            "FROM stream WHERE filter_key = 'others' AND (type='46' OR type='308' OR type='247' " +
            "OR type='80' OR type='56' OR type='128') AND updated_time < '%1$s' ORDER BY updated_time DESC LIMIT 40 \"," +
            "'quser_info':\"SELECT id,name FROM profile WHERE id IN " +
            "(SELECT actor_id,target_id,with_tags FROM #qstream)\"," +
            "'quser_image':\"SELECT id,url,real_width,real_height FROM profile_pic WHERE id IN " +
            "(SELECT actor_id FROM #qstream) AND width=200 AND height=200 \"}";

    private UserFacebook mUser;

    public FacebookFeedRequest(UserFacebook userFacebook, String fqlPage) {
        mUser = userFacebook;
        // A null fqlPage selects the first page; otherwise the value fills %1$s, so "12345" yields
        // the condition updated_time < '12345'.
        if (fqlPage == null)
            mUser.setFql(mFqlFirst);
        else
            mUser.setFql(String.format(mFqlPage, fqlPage));
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public String getAddress() {

        StringBuilder sb = new StringBuilder();
        sb.append("https://api.feedguard.example/");
        sb.append(REQUEST_URL);

        Logcat.d(sb.toString());

        return sb.toString();
    }

    @Override
    public byte[] getContent() {

        Gson gson = new GsonBuilder().create();
        String jso = gson.toJson(mUser);
        Logcat.d(jso);

        byte[] bytes = null;

        try {
            bytes = jso.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return bytes;
    }

    @Override
    public String getBasicAuthUsername() {
        return null;
    }

    @Override
    public String getBasicAuthPassword() {
        return null;
    }

    @Override
    public ResponseApi parseResponse(InputStream inputStream) throws IOException, JSONException {

        StringBuilder responseStrBuilder = new StringBuilder();
        String inputStr;
        BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        // Lines are joined without their line breaks, which leaves the JSON meaning unchanged
        // because breaks between JSON tokens are only whitespace.
        while ((inputStr = streamReader.readLine()) != null)
            responseStrBuilder.append(inputStr);

        // Text that is not a valid JSON object makes this constructor throw JSONException, which
        // the method declares.
        JSONObject json = new JSONObject(responseStrBuilder.toString());

        return FacebookFeedParser.parse(json);
    }
}
