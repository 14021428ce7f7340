/*
 * ApiCall reads a subclass's address, method, credentials and content before connecting. It then
 * gives parseResponse the reply stream, or an empty stream if there is none; anything
 * parseResponse throws reaches onApiCallFail.
 */
package com.welredex.android.client.request;

import com.welredex.android.client.response.ResponseApi;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * One backend request: method, address and body, and the parser of its reply.
 */
public abstract class Request {

	public abstract String getRequestMethod();

	public abstract String getAddress();

	/**
	 * The body to send, or null for none.
	 */
	public abstract byte[] getContent();

	/**
	 * Basic authentication is sent only when the username is not null.
	 */
	public abstract String getBasicAuthUsername();

	public abstract String getBasicAuthPassword();

	public abstract ResponseApi parseResponse(InputStream inputStream) throws IOException, JSONException;

}
