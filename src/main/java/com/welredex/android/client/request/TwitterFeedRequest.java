/*
 * Requests a feed page for the given UserTwitter. The user object becomes the UTF-8 JSON POST
 * body, and the reply, expected as a JSON array of posts, is decoded by TwitterFeedParser into a
 * TwitterFeedResponse. The base Request obtains the method, address, body, credentials and parser
 * from these overrides.
 */
package com.welredex.android.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welredex.android.client.parser.TwitterFeedParser;
import com.welredex.android.client.response.ResponseApi;
import com.welredex.android.entity.UserTwitter;
import com.welredex.android.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class TwitterFeedRequest extends Request {

    private final String REQUEST_METHOD = "POST";
    private final String REQUEST_URL = "twitter";

    private UserTwitter mUser;

    public TwitterFeedRequest(UserTwitter user) {
        mUser = user;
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
        // The serialised user, including every field UserTwitter carries, is written to the debug
        // log.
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
        return TwitterFeedParser.parse(inputStream);
    }
}
