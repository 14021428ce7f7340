package com.welredex.android.facebook.entity;

import java.util.ArrayList;

/**
 * This class represents a FacebookPost
 * 
 * @field mMessage
 *            The content of the story
 * @field mActorId
 *            The ID of the user who posted the story
 * @field mType
 *            The type of the post
 * @field mUpdatedTime
 *            The time when the story was last modified
 * @field mPostId
 *            The id of post
 * @field mTargetId
 *            The id of target
 * @field mAppData
 *            Any data captured in an application-specific media query. This 
 *            field supports a few placeholder fields for array values: 
 *            at_least_one used to denote a row that must be populated during 
 *            a one-step story creation; and all used to denote a row that must
 *            be populated during a two-step story creation, in both the 
 *            feed_targeting and actions fields
 * @field mAttachment
 *            Information about media shared in a stream post
 * @field mShield
 *            A value added by WelreDex
 * @field mWithTags
 *            Information about others tagged in a stream post            
 * */ 
public class FacebookPost {
	//members
	private String mMessage;
	private FacebookCommentInfo mCommentInfo;
	private long mActorId;
	private FacebookLikeInfo mLikeInfo;
	private FacebookAppData mAppData;
	private FacebookAttachment mAttachment;
	private int mType;
	private String mPostId;
	private long mUpdatedTime;
	private String mTargetId;
	/**
	 * mPostType is separate from mType. Both constructors give mPostType only -1, so it holds a
	 * real value only after setPostType.
	 */
	private int mPostType;
	private String mShield;
	/**
	 * Declared as ArrayList rather than List, so callers must pass and receive that concrete
	 * class.
	 */
	private ArrayList<Long> mWithTags;
       
       //public constructor
	public FacebookPost() {
		// -1 marks actor id, type, updated time and post type as unset; all object fields start
		// null.
		mMessage = null;
		mCommentInfo = null;
		mActorId = -1;
		mLikeInfo = null;
		mAppData = null;
		mAttachment = null;
		mType = -1;
		mPostId = null;
		mUpdatedTime = -1;
		mTargetId = null;
		mPostType = -1;
		mShield = null;
		mWithTags = null;
	}
	
	/**
	 * Arguments are stored by reference, including withTags, so later changes the caller makes to
	 * that list show up in this post.
	 */
	public FacebookPost(String message, FacebookCommentInfo commnetInfo, long actorId, FacebookLikeInfo likeInfo, FacebookAppData appData, FacebookAttachment attachment, int type, String postId, long updateTime, String targetId, String shield, ArrayList<Long> withTags)
	{
		mMessage = message;
		mCommentInfo = commnetInfo;
		mActorId = actorId;
		mLikeInfo = likeInfo;
		mAppData = appData;
		mAttachment = attachment;
		mType = type;
		mPostId = postId;
		mUpdatedTime = updateTime;
		mTargetId = targetId;
		// Post type is not taken from any argument; it stays -1 until setPostType is called.
		mPostType = -1;
		mShield = shield;
		mWithTags = withTags;
	}
	
	//public properties
	public String getMessage() { return mMessage; }
	public FacebookCommentInfo getCommentInfo() { return mCommentInfo; }
	public long getActorId() { return mActorId; }
	public FacebookLikeInfo getLikeInfo() { return mLikeInfo; }
	public FacebookAppData getAppData() { return mAppData; }
	public FacebookAttachment getAttachment() { return mAttachment; }
	public int getType() { return mType; }
	public String getPostId() { return mPostId; }
	public long getUpdatedTime() { return mUpdatedTime; }
	public String getTargetId() { return mTargetId; }
	public int getPostType() { return mPostType; }
	public String getShield() { return mShield; }
	/**
	 * Returns the stored list itself, so edits made by the caller change this post's tags.
	 */
	public ArrayList<Long> getWithTags() { return mWithTags; }
	
	public void setMessage(String message) { mMessage = message; }
	public void setCommentInfo(FacebookCommentInfo commentInfo) { mCommentInfo = commentInfo; }
	public void setActorId(long actorId) { mActorId = actorId; }
	public void setLikeInfo(FacebookLikeInfo likeInfo) { mLikeInfo = likeInfo; }
	public void setAppData(FacebookAppData appData) { mAppData = appData; }
	public void setAttachment(FacebookAttachment attachment) { mAttachment = attachment; }
	public void setType(int type) { mType = type; }
	public void setPostId(String postId) { mPostId = postId; }
	public void setUpdatedTime(long updatedTime) { mUpdatedTime = updatedTime; }
	public void setTargetId(String targetId) { mTargetId = targetId; }
	public void setPostType(int postType) { mPostType = postType; }
	public void setShield(String shield) { mShield = shield; }
	public void setWithTags(ArrayList<Long> withTags) { mWithTags = withTags; }
}
