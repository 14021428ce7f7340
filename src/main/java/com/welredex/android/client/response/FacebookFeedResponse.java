/*
 * Carries a Facebook feed reply as two separate lists, one of posts and one of users, next to
 * whatever ResponseApi holds.
 */
package com.welredex.android.client.response;

import com.welredex.android.facebook.entity.FacebookPost;
import com.welredex.android.facebook.entity.FacebookUser;

import java.util.List;

public class FacebookFeedResponse extends ResponseApi {

	// ===========================================================
	// Fields
	// ===========================================================
	private List<FacebookPost> mFacebookPosts;
	private List<FacebookUser> mFacebookUsers;

	// ===========================================================
	// Getters & Setters
	// ===========================================================

	public List<FacebookPost> getFacebookPosts() {
		// Returns the stored list reference itself, or null when nothing has set it.
		return mFacebookPosts;
	}

	public List<FacebookUser> getFacebookUsers() {
		return mFacebookUsers;
	}

	public void setFacebookPosts(List<FacebookPost> facebookPosts) {
		this.mFacebookPosts = facebookPosts;
	}

	/**
	 * Keeps the caller's list as given, so later changes to that list show through
	 * getFacebookUsers.
	 */
	public void setFacebookUsers(List<FacebookUser> facebookUsers) {
		this.mFacebookUsers = facebookUsers;
	}

}
