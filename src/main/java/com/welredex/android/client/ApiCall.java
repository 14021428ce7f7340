/*
 * execute starts a new thread that calls run once. run opens the request's address and sets the
 * method, timeouts, JSON accept header and optional basic auth. It then writes the body if there
 * is one, reads the status and parses the reply with the request's own parser. One listener method
 * is called on that worker thread: onApiCallRespond after the connection is disconnected, or
 * onApiCallFail inside the catch, before the disconnect.
 */
package com.welredex.android.client;

import android.util.Base64;

import com.welredex.android.client.request.Request;
import com.welredex.android.client.response.ResponseApi;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one Request over HTTP on its own thread and reports the parsed reply, or the exception
 * that stopped it, to the listener.
 */
public class ApiCall implements Runnable {

	/**
	 * Milliseconds, applied both to connecting and to each read.
	 */
	private static final int TIMEOUT = 30000;

	private final Request mRequest;
	private final OnApiCallListener mListener;

	public ApiCall(Request request, OnApiCallListener listener) {
		mRequest = request;
		mListener = listener;
	}

	public Request getRequest() {
		return mRequest;
	}

	public void execute() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		// Created before the try, so onApiCallFail receives whatever was filled in, or -1 and null
		// if the failure came first.
		ResponseStatus status = new ResponseStatus();
		ResponseApi response;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(mRequest.getAddress()).openConnection();
			connection.setRequestMethod(mRequest.getRequestMethod());
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestProperty("Accept", "application/json");
			if (mRequest.getBasicAuthUsername() != null) {
				String credentials = mRequest.getBasicAuthUsername() + ":" + mRequest.getBasicAuthPassword();
				// NO_WRAP keeps the header on one line; user "u" with password "p" gives "Basic
				// dTpw".
				connection.setRequestProperty("Authorization",
						"Basic " + Base64.encodeToString(credentials.getBytes("utf-8"), Base64.NO_WRAP));
			}

			byte[] content = mRequest.getContent();
			if (content != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				// Fixed length sets Content-Length from the body and must come before
				// getOutputStream.
				connection.setFixedLengthStreamingMode(content.length);
				OutputStream out = connection.getOutputStream();
				out.write(content);
				out.close();
			}

			status.setStatusCode(connection.getResponseCode());
			status.setStatusMessage(connection.getResponseMessage());

			// An error status still carries a reply, which is parsed like any other; a reply
			// without a body parses as empty.
			InputStream in = status.getStatusCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				in = new ByteArrayInputStream(new byte[0]);
			}
			try {
				response = mRequest.parseResponse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Parser exceptions land here too, with the status already filled in.
			mListener.onApiCallFail(this, status, e);
			return;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		mListener.onApiCallRespond(this, status, response);
	}
}
