package com.welredex.android.facebook.entity;

/**
 * This class represents a FacebookCommentInfo entry
 * 
 * @field mCommentCount
 *            The number of comments
 * @field mCommentOrder
 *            The order the comments are in. The set of valid values is currently
 *            'chronological' and 'reverse chronological'
 * @field mCanComment
 *            Denotes if the viewer can comment on this post or not
 * */ 
public class FacebookCommentInfo {
	private int mCommentCount;
	/**
	 * Stored as given with no check against the orders listed above; any string, or null, is
	 * accepted.
	 */
	private String mCommentOrder;
	/**
	 * Defaults to false, so an info object that was never filled in reports that the viewer cannot
	 * comment.
	 */
	private boolean mCanComment;
	
	public int getCommentCount() { return mCommentCount; }
	public String getCommentOrder() { return mCommentOrder; }
	public boolean isCanComment() { return mCanComment; }
	
	public void setCommentCount(int commentCount) { mCommentCount = commentCount; }
	public void setCommentOrder(String commentOrder) { mCommentOrder = commentOrder; }
	public void setCanComment(boolean canComment) { mCanComment = canComment; }
}
