/*
 * The address is the fixed service address plus REQUEST_URL, and no credentials are sent. The body
 * is the Gson serialisation of the ShieldApi given to the constructor. getContent serialises again
 * on each call, so later changes to that same object show in the body.
 */
package com.welredex.android.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welredex.android.client.parser.ShieldParser;
import com.welredex.android.client.response.ResponseApi;
import com.welredex.android.entity.ShieldApi;
import com.welredex.android.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * POSTs one ShieldApi as JSON to Shields/RemoveShield. ShieldParser ignores the reply body.
 */
public class RemoveShieldRequest extends Request {

    private final String REQUEST_METHOD = "POST";
    private final String REQUEST_URL = "Shields/RemoveShield";

    private ShieldApi mShieldApi;

    public RemoveShieldRequest(ShieldApi shieldApi) {
        mShieldApi = shieldApi;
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
        // Gson with its default settings writes the object's fields and leaves out those that are
        // null.
        String jso = gson.toJson(mShieldApi);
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
        // Null here makes ApiCall skip the Authorization header.
        return null;
    }

    @Override
    public String getBasicAuthPassword() {
        return null;
    }

    @Override
    public ResponseApi parseResponse(InputStream inputStream) throws IOException {
        return ShieldParser.parse(inputStream);
    }
}
