/*
 * Sends the login details held in a UserLogin as a UTF-8 JSON POST body to the login endpoint and
 * turns the reply into a LoginResponse through LoginParser. The base Request drives the calls, and
 * this class supplies fixed method and address values plus the body and the parser.
 */
package com.welredex.android.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welredex.android.client.parser.LoginParser;
import com.welredex.android.client.response.ResponseApi;
import com.welredex.android.entity.UserLogin;
import com.welredex.android.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class LoginRequest extends Request {

    private final String REQUEST_METHOD = "POST";
    private final String REQUEST_URL = "login";

    private UserLogin mUserLogin;

    public LoginRequest(UserLogin userLogin) {
        mUserLogin = userLogin;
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
        // Unlike the other request bodies, this JSON is not passed to Logcat, so the login details
        // are not written to the debug log here.
        String jso = gson.toJson(mUserLogin);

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

    /**
     * Gson errors from LoginParser are unchecked, so they propagate alongside the declared
     * IOException.
     */
    @Override
    public ResponseApi parseResponse(InputStream inputStream) throws IOException {
        return LoginParser.parse(inputStream);
    }
}
