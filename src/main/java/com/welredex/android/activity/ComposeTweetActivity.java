/*
 * Sends the text through a new TwitterManager on each send. The status listener maps success to
 * onSent with the tweet-sent toast and failure to onSendFailed, so the shared compose screen
 * handles the dialog, the result and retries.
 */
package com.welredex.android.activity;

import android.os.Bundle;

import com.welredex.android.R;
import com.welredex.android.twitter.TwitterManager;
import com.welredex.android.twitter.TwitterManagerStatusListener;

import twitter4j.Status;

/**
 * Tweets the text as the signed-in Twitter user.
 */
public class ComposeTweetActivity extends ComposeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.activity_compose_tweet_title);
	}

	@Override
	protected void send(String text) {
		new TwitterManager(this, null).updateTwitterStatus(text, new TwitterManagerStatusListener() {
			@Override
			public void onStatusUpdateSuccess(Status status) {
				onSent(R.string.activity_compose_tweet_sent);
			}

			@Override
			public void onStatusUpdateFailure() {
				onSendFailed();
			}
		});
	}
}
