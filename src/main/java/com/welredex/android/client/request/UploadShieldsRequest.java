/*
 * Posts the whole ShieldsUpload object as a UTF-8 JSON body to the endpoint that records all
 * active shields at once, whereas AddShieldRequest sends a single ShieldApi. The reply goes to
 * ShieldParser, which returns a new empty ResponseApi, so no data from the reply body reaches the
 * caller.
 */
package com.welredex.android.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welredex.android.client.parser.ShieldParser;
import com.welredex.android.client.response.ResponseApi;
import com.welredex.android.entity.ShieldsUpload;
import com.welredex.android.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class UploadShieldsRequest extends Request {

    private final String REQUEST_METHOD = "POST";
    private final String REQUEST_URL = "Shields/AddAllActiveShields";

    private ShieldsUpload mShields;

    public UploadShieldsRequest(ShieldsUpload shieldsUpload) {
        mShields = shieldsUpload;
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public String getAddress() {

        StringBuilder sb = new StringBuilder();
        sb.append("https://api.feedguard.example/");
        // With the slash-terminated base, the resulting address ends in
        // "Shields/AddAllActiveShields".
        sb.append(REQUEST_URL);

        Logcat.d(sb.toString());

        return sb.toString();
    }

    @Override
    public byte[] getContent() {

        Gson gson = new GsonBuilder().create();
        // Gson serialises the object's fields by reflection; a null mShields would produce the
        // text "null" as the body.
        String jso = gson.toJson(mShields);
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
    public ResponseApi parseResponse(InputStream inputStream) throws IOException {
        return ShieldParser.parse(inputStream);
    }
}
