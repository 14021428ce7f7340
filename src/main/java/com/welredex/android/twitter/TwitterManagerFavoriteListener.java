/*
 * Callback contract for TwitterManager.favoriteTweet. Which method runs depends on whether the
 * network call threw.
 */
package com.welredex.android.twitter;

import com.welredex.android.entity.TwitterEntity;

import twitter4j.Status;

/**
 * Result of creating or destroying a favourite, called on the main thread. Success gets the tweet
 * as the server now holds it, failure the unchanged tweet.
 */
public interface TwitterManagerFavoriteListener {

	void onTweetFavoriteSuccess(Status status);

	void onTweetFavoriteFailure(TwitterEntity status);

}
