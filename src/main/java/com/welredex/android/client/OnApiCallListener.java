package com.welredex.android.client;

import com.welredex.android.client.response.ResponseApi;

/**
 * Result of an ApiCall. Both methods are called on the call's own thread, so listeners hand the
 * work to the main thread themselves.
 */
public interface OnApiCallListener {

	/**
	 * A reply was received and parsed, whatever its status code.
	 */
	void onApiCallRespond(ApiCall apiCall, ResponseStatus responseStatus, ResponseApi response);

	/**
	 * The call or the parsing threw; the exception is passed on unchanged.
	 */
	void onApiCallFail(ApiCall apiCall, ResponseStatus responseStatus, Exception exception);

}
