/*
 * ApiCall.run creates one per call, sets the code and then the message once the server answers,
 * and passes it to whichever listener method it calls. A code of 400 or more means the reply was
 * read from the error stream.
 */
package com.welredex.android.client;

/**
 * HTTP status code and message of one API call. The code stays -1 and the message null when no
 * response was received.
 */
public class ResponseStatus {

	// ===========================================================
	// Fields
	// ===========================================================

	private int mStatusCode = -1;
	private String mStatusMessage;

	// ===========================================================
	// Getters & Setters
	// ===========================================================

	public int getStatusCode() {
		return mStatusCode;
	}

	public void setStatusCode(int statusCode) {
		this.mStatusCode = statusCode;
	}

	public String getStatusMessage() {
		return mStatusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.mStatusMessage = statusMessage;
	}

}
