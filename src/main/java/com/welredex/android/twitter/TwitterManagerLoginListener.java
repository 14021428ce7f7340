package com.welredex.android.twitter;

/**
 * Steps of the Twitter sign-in, called on the main thread.
 */
public interface TwitterManagerLoginListener {

	/**
	 * A request token was granted; the user signs in on this authorisation page.
	 */
	void onLoginOpened(String authorizationUrl);

	/**
	 * No request token could be had.
	 */
	void onLoginFailure();

	/**
	 * The callback was traded for an access token, which is now stored.
	 */
	void onLoginSuccessReturn();

	/**
	 * The callback could not be traded for an access token.
	 */
	void onLoginFailureReturn();

}
