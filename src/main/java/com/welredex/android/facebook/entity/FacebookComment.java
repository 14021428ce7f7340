package com.welredex.android.facebook.entity;

/**
 * This class represents a Facebook comment
 * 
 * @field mFromId
 *              The uid of the user making the comment
 * @field mId
 *              The comment id
 * @field mTime
 *              The time at which the comment was made
 * @field mText
 *              The content of the comment
 * */ 
public class FacebookComment {
	/**
	 * The author id is numeric and defaults to 0, while the comment id is a string that defaults
	 * to null; an unset author reads as 0.
	 */
	private long mFromId;
	private String mId;
	private long mTime;
	private String mText;
	
	public long getFromId() { return mFromId; }
	public String getId() { return mId; }
	public long getTime() { return mTime; }
	public String getText() { return mText; }
	
	public void setFromId(long fromid) { mFromId = fromid; }
	public void setId(String id) { mId = id; }
	public void setTime(long time) { mTime = time; }
	public void setText(String text) { mText = text; }
}
