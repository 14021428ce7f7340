/*
 * Carries the tweets of a Twitter feed reply as a list of TwitterEntity objects, next to the
 * fields of ResponseApi.
 */
package com.welredex.android.client.response;

import com.welredex.android.entity.TwitterEntity;

import java.util.List;

public class TwitterFeedResponse extends ResponseApi {

	// ===========================================================
	// Fields
	// ===========================================================
	private List<TwitterEntity> mTwitterPosts;

	// ===========================================================
	// Getters & Setters
	// ===========================================================

	public List<TwitterEntity> getTwitterPosts() {
		// Returns null when the list was never set, so iterating it needs a null check.
		return mTwitterPosts;
	}

	public void setTwitterPosts(List<TwitterEntity> twitterPosts) {
		this.mTwitterPosts = twitterPosts;
	}

}
