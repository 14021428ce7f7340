package com.welredex.android.client.parser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.welredex.android.client.response.ResponseApi;

import java.io.InputStream;

/**
 * Shared by AddShieldRequest and UploadShieldsRequest. The stream is neither read nor closed here.
 */
public class ShieldParser {
	
	// The response body is not read; an empty response is returned.
	public static ResponseApi parse(InputStream inputStream) throws JsonIOException, JsonSyntaxException {
		ResponseApi response = new ResponseApi();
		return response;
	}
}
