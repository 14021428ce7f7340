/*
 * Wraps twitter4j for signing in and for acting as the signed-in user. Signing in takes two steps:
 * loginByTwitter fetches a request token and passes its authorisation page to the listener, then
 * handleLoginResume, given the callback uri, trades that token and the verifier for an access
 * token saved in TwitterPreferences. The other calls build a client from the stored token with
 * newTwitter(true). Each method starts a new thread for the network call and posts its outcome
 * through mHandler, so listeners always run on the main thread.
 */
package com.welredex.android.twitter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.welredex.android.entity.TwitterEntity;
import com.welredex.android.utility.Logcat;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Talks to Twitter through twitter4j: the OAuth sign-in, and tweeting, retweeting and favouriting
 * as the signed-in user. Each call runs on its own thread and reports on the main thread.
 */
public class TwitterManager {

	/**
	 * The app's Twitter consumer key and secret.
	 */
	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * Name of the callback query parameter that carries the OAuth verifier.
	 */
	private static final String OAUTH_VERIFIER = "oauth_verifier";

	private final Context mContext;
	private final TwitterManagerLoginListener mLoginListener;
	/**
	 * Bound to the main looper, so everything sent through post runs on the main thread, whichever
	 * thread posts it.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Granted by loginByTwitter and traded for the access token by handleLoginResume.
	 */
	private RequestToken mRequestToken;

	/**
	 * The listener may be null when no sign-in is made through this manager.
	 */
	public TwitterManager(Context context, TwitterManagerLoginListener loginListener) {
		// The application context is kept instead of the given one, so a long-lived manager holds
		// no activity.
		mContext = context.getApplicationContext();
		mLoginListener = loginListener;
	}

	/**
	 * Asks for a request token whose sign-in page returns to callbackUrl, and hands that page to
	 * onLoginOpened.
	 */
	public void loginByTwitter(final String callbackUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Written on the worker thread and read later by handleLoginResume. A second
					// loginByTwitter replaces the token of the first.
					mRequestToken = newTwitter(false).getOAuthRequestToken(callbackUrl);
					final String authorizationUrl = mRequestToken.getAuthorizationURL();
					post(new Runnable() {
						@Override
						public void run() {
							// The null check lets a manager built without a listener fetch a token
							// without reporting it.
							if (mLoginListener != null) mLoginListener.onLoginOpened(authorizationUrl);
						}
					});
				} catch (Exception e) {
					// Any exception, a network failure included, ends in onLoginFailure.
					Logcat.e("TwitterManager.loginByTwitter()", e);
					post(new Runnable() {
						@Override
						public void run() {
							if (mLoginListener != null) mLoginListener.onLoginFailure();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Trades the verifier of the callback uri for the access token, and keeps it with the user id
	 * in TwitterPreferences.
	 */
	public void handleLoginResume(final String uri, String callbackUrl) {
		// The verifier is only read from a uri that starts with callbackUrl. A null or different
		// uri leaves it null, and the sign-in then fails. For example, callbackUrl followed by
		// "?oauth_verifier=abc" yields abc.
		final String verifier = (uri != null && uri.startsWith(callbackUrl)) ? Uri.parse(uri).getQueryParameter(OAUTH_VERIFIER) : null;
		// Read once on the calling thread, so the worker uses the token current at the call even
		// if loginByTwitter runs again meanwhile.
		final RequestToken requestToken = mRequestToken;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				// A missing verifier or request token skips the exchange and reports
				// onLoginFailureReturn.
				if (verifier != null && requestToken != null) {
					try {
						AccessToken accessToken = newTwitter(false).getOAuthAccessToken(requestToken, verifier);
						TwitterPreferences preferences = new TwitterPreferences(mContext);
						preferences.setTwitterOauthToken(accessToken.getToken());
						preferences.setTwitterOauthSecret(accessToken.getTokenSecret());
						preferences.setTwitterUserId(String.valueOf(accessToken.getUserId()));
						// The logged flag is stored only after the token, the secret and the user
						// id, and each set commits before the next.
						preferences.setTwitterLogged(true);
						success = true;
					} catch (Exception e) {
						Logcat.e("TwitterManager.handleLoginResume()", e);
					}
				}
				// Copied into a final local so the posted Runnable can read it.
				final boolean loggedIn = success;
				post(new Runnable() {
					@Override
					public void run() {
						if (mLoginListener == null) return;
						if (loggedIn) mLoginListener.onLoginSuccessReturn();
						else mLoginListener.onLoginFailureReturn();
					}
				});
			}
		}).start();
	}

	public void updateTwitterStatus(final String text, final TwitterManagerStatusListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The listener is called without a null check, so a non-null listener is
					// required here and in the other signed calls.
					final Status status = newTwitter(true).updateStatus(text);
					post(new Runnable() {
						@Override
						public void run() {
							listener.onStatusUpdateSuccess(status);
						}
					});
				} catch (Exception e) {
					Logcat.e("TwitterManager.updateTwitterStatus()", e);
					post(new Runnable() {
						@Override
						public void run() {
							listener.onStatusUpdateFailure();
						}
					});
				}
			}
		}).start();
	}

	public void retweetTweet(final TwitterEntity tweet, final TwitterManagerRetweetListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Status status = newTwitter(true).retweetStatus(tweet.getId());
					post(new Runnable() {
						@Override
						public void run() {
							listener.onRetweetSuccess(status);
						}
					});
				} catch (Exception e) {
					Logcat.e("TwitterManager.retweetTweet()", e);
					post(new Runnable() {
						@Override
						public void run() {
							// Failure hands back the tweet that was passed in, since no Status
							// exists.
							listener.onRetweetFailure(tweet);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Destroys the favourite when the tweet is favourited by the user, and creates it otherwise.
	 * The tweet itself is left unchanged.
	 */
	public void favoriteTweet(final TwitterEntity tweet, final TwitterManagerFavoriteListener listener) {
		// The flag is read before the thread starts, so the action follows the tweet's state at
		// the time of the call, even if the tweet changes before the request goes out.
		final boolean favorited = tweet.isFavoritedByUser();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Twitter twitter = newTwitter(true);
					final Status status = favorited ? twitter.destroyFavorite(tweet.getId()) : twitter.createFavorite(tweet.getId());
					post(new Runnable() {
						@Override
						public void run() {
							listener.onTweetFavoriteSuccess(status);
						}
					});
				} catch (Exception e) {
					Logcat.e("TwitterManager.favoriteTweet()", e);
					post(new Runnable() {
						@Override
						public void run() {
							listener.onTweetFavoriteFailure(tweet);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * A client with the app's consumer key, and with the stored access token when signed is true.
	 */
	private Twitter newTwitter(boolean signed) {
		// A new client is built for every call, so a token just stored by handleLoginResume is
		// used by the very next call.
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(CONSUMER_KEY);
		builder.setOAuthConsumerSecret(CONSUMER_SECRET);
		// Unsigned clients serve the two sign-in steps, which need only the consumer key and
		// secret.
		if (signed) {
			TwitterPreferences preferences = new TwitterPreferences(mContext);
			builder.setOAuthAccessToken(preferences.getTwitterOauthToken());
			builder.setOAuthAccessTokenSecret(preferences.getTwitterOauthSecret());
		}
		return new TwitterFactory(builder.build()).getInstance();
	}

	private void post(Runnable runnable) {
		mHandler.post(runnable);
	}
}
