/*
 * Works like ShieldsCategoryRequest but with a second key. The token and category id from the
 * constructor are posted as JSON to the fixed service address plus REQUEST_URL, with no
 * credentials. The reply goes to ShieldsForCategoryParser.
 */
package com.welredex.android.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welredex.android.client.parser.ShieldsForCategoryParser;
import com.welredex.android.client.response.ResponseApi;
import com.welredex.android.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POSTs the user token and a category id as JSON to Shields/ShieldsForCategory. The reply is a
 * JSON array of ShieldEntity, each marked active or not for this user.
 */
public class ShieldsForCategoryRequest extends Request {

    private final String REQUEST_METHOD = "POST";
    private final String REQUEST_URL = "Shields/ShieldsForCategory";

    private String mUserToken;
    private String mCategoryId;

    public ShieldsForCategoryRequest(String userToken, String categoryId) {
        mUserToken = userToken;
        mCategoryId = categoryId;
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

        // LinkedHashMap keeps insertion order, so the JSON always lists access_token before
        // category_id.
        Map<String, String> body = new LinkedHashMap<String, String>();
        body.put("access_token", mUserToken);
        // The id is a string, so it is quoted: token "t" and id "7" give
        // {"access_token":"t","category_id":"7"}.
        body.put("category_id", mCategoryId);

        Gson gson = new GsonBuilder().create();
        String jso = gson.toJson(body);
        Logcat.d(jso);

        byte[] bytes = null;

        try {
            // If UTF-8 encoding fails, bytes stays null, and ApiCall posts with no body.
            bytes = jso.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return bytes;
    }

    @Override
    public String getBasicAuthUsername() {
        // Null means ApiCall adds no Authorization header.
        return null;
    }

    @Override
    public String getBasicAuthPassword() {
        return null;
    }

    @Override
    public ResponseApi parseResponse(InputStream inputStream) throws IOException {
        // Any IOException from the parser reaches the listener's onApiCallFail.
        return ShieldsForCategoryParser.parse(inputStream);
    }
}
