/*
 * Posts the user token given to the constructor as a one-key JSON object to the fixed service
 * address plus REQUEST_URL, with no credentials. The reply is parsed with ShieldsCategoryParser.
 * The address and the body are logged through Logcat.d each time they are built.
 */
package com.welredex.android.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welredex.android.client.parser.ShieldsCategoryParser;
import com.welredex.android.client.response.ResponseApi;
import com.welredex.android.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POSTs the user token as JSON to Shields/Categories. The reply is a JSON array of
 * CategoryEntity.
 */
public class ShieldsCategoryRequest extends Request {

    private final String REQUEST_METHOD = "POST";
    private final String REQUEST_URL = "Shields/Categories";

    private String mUserToken;

    public ShieldsCategoryRequest(String userToken) {
        mUserToken = userToken;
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

        // For token "t" the body is {"access_token":"t"}.
        Map<String, String> body = new LinkedHashMap<String, String>();
        body.put("access_token", mUserToken);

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
        // Null makes ApiCall send no Authorization header; the token travels in the body instead.
        return null;
    }

    @Override
    public String getBasicAuthPassword() {
        return null;
    }

    @Override
    public ResponseApi parseResponse(InputStream inputStream) throws IOException {
        // An IOException from the parser propagates to ApiCall and reaches onApiCallFail.
        return ShieldsCategoryParser.parse(inputStream);
    }
}
