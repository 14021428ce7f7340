/*
 * Callback contract for TwitterManager.retweetTweet, chosen by whether the retweet call succeeded
 * or threw any exception.
 */
package com.welredex.android.twitter;

import com.welredex.android.entity.TwitterEntity;

import twitter4j.Status;

/**
 * Result of a retweet, called on the main thread. Success gets the new retweet, failure the tweet
 * that was to be retweeted.
 */
public interface TwitterManagerRetweetListener {

	void onRetweetSuccess(Status status);

	void onRetweetFailure(TwitterEntity status);

}
