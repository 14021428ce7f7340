/*
 * Holds the comment list and the user list that FacebookReadCommentsParser fills, with the users
 * already carrying their matched pictures. The setters keep the given list object itself, so a
 * caller that adopts these lists and appends to them changes the same objects.
 */
package com.welredex.android.facebook.response;

import com.welredex.android.facebook.entity.FacebookComment;
import com.welredex.android.facebook.entity.FacebookUser;

import java.util.List;

public class FacebookCommentResponse extends FacebookResponse {
	
	private List<FacebookComment> mFacebookComment;
	private List<FacebookUser> mFacebookUsers;

	public List<FacebookComment> getFacebookComments() {
		return mFacebookComment;
	}
	
	public List<FacebookUser> getFacebookUsers() {
		return mFacebookUsers;
	}

	public void setFacebookComments(List<FacebookComment> fb_comments) {
		mFacebookComment = fb_comments;
	}
	
	public void setFacebookUsers(List<FacebookUser> fb_users) {
		mFacebookUsers = fb_users;
	}
}
