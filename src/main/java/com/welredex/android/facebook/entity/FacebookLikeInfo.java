/*
 * Holds like state for a post as a mutable bean: whether the user likes it, whether liking is
 * allowed, and the like count.
 */
package com.welredex.android.facebook.entity;

public class FacebookLikeInfo {
	/**
	 * With no constructor, all three fields start at Java defaults, false, false and 0, until set.
	 */
	private boolean mUserLikes;
	private boolean mCanLike;
	private int mLikeCount;
	
	public boolean isUserLikes() { return mUserLikes; }
	public boolean isCanLike() { return mCanLike; }
	public int getLikeCount() { return mLikeCount; }
	
	public void setUserLikes(boolean userLikes) { mUserLikes = userLikes; }
	public void setCanLike(boolean canLike) { mCanLike = canLike; }
	public void setLikeCount(int likeCount) { mLikeCount = likeCount; }
}
