package com.welredex.android.facebook.entity;

/**
 * This class represents a FacebookVideo fql response
 *
 * @field mDisplayUrl
 *            The url of the flash file to play
 * @field mSourceUrl
 *            The url of the MPEG-4 file
 * @field mOwner
 *            The id of the user associated with the mPermalink
 * @field mPermalink
 *            The url of the video page on facebook
 * @field mPreviewImg
 *            The url of the thumbnail preview
 * @field mSourceType
 *            The type of attachment
 * @field mCreatedTime
 *            The timestamp for this mSourceUrl to expire. 0 means never expire            
 * */ 
public class FacebookVideo {
	private String mDisplayUrl;
	private String mSourceUrl;
	/**
	 * The owner id is numeric and defaults to 0 when unset.
	 */
	private long mOwner;
	private String mPermalink;
	private String mPreviewImg;
	private String mSourceType;
	/**
	 * A video never given a value also reads 0 here, which the comment above treats as never
	 * expiring, so unset and non-expiring cannot be told apart.
	 */
	private long mCreatedTime;
	
	public String getDisplayUrl() { return mDisplayUrl; }
	public String getSourceUrl() { return mSourceUrl; }
	public long getOwner() { return mOwner; }
	public String getPermalink() { return mPermalink; }
	public String getPreviewImg() { return mPreviewImg; }
	public String getSourceType() { return mSourceType; }
	public long getCreatedTime() { return mCreatedTime; }
	
	public void setDisplayUrl(String displayUrl) { mDisplayUrl = displayUrl; }
	public void setSourceUrl(String sourceUrl) { mSourceUrl = sourceUrl; }
	public void setOwner(long owner) { mOwner = owner; }
	public void setPermalink(String permalink) { mPermalink = permalink; }
	public void setPreviewImg(String previewImg) { mPreviewImg = previewImg; }
	public void setSourceType(String sourceType) { mSourceType = sourceType; }
	public void setCreatedTime(long createdTime) { mCreatedTime = createdTime; }
	
}
