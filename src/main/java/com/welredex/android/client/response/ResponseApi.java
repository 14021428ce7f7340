package com.welredex.android.client.response;

/**
 * Parent of the parsed replies of the backend's requests. A reply with no content of its own, as
 * ShieldParser gives, is a plain ResponseApi.
 */
public class ResponseApi {
}
