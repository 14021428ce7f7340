/*
 * executeRequest records each call before starting it, and only finishRequest removes it. Callers
 * must call finishRequest from their listener, or hasRunningRequest and getRequestsCount keep
 * counting the call.
 */
package com.welredex.android.client;

import com.welredex.android.client.request.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the calls that were started and not yet finished by their listener. Used from the main
 * thread only.
 */
public class RequestManager {

	private final List<ApiCall> mApiCalls = new ArrayList<ApiCall>();

	public void executeRequest(Request request, OnApiCallListener listener) {
		ApiCall apiCall = new ApiCall(request, listener);
		mApiCalls.add(apiCall);
		apiCall.execute();
	}

	/**
	 * True while a call of exactly this request class is started and not finished.
	 */
	public boolean hasRunningRequest(Class<? extends Request> requestClass) {
		for (ApiCall apiCall : mApiCalls) {
			// Exact class equality: a subclass of requestClass does not match.
			if (apiCall.getRequest().getClass().equals(requestClass)) {
				return true;
			}
		}
		return false;
	}

	public void finishRequest(ApiCall apiCall) {
		// Removing a call that is not in the list does nothing.
		mApiCalls.remove(apiCall);
	}

	public int getRequestsCount() {
		return mApiCalls.size();
	}
}
