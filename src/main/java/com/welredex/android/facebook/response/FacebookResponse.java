package com.welredex.android.facebook.response;

/**
 * Parent of all wrapper responses for
 * specific facebook queries
 */
public class FacebookResponse {
}
