package com.welredex.android.facebook.entity;

/**
 * This class represents a FacebookProfilePicture entity
 * 
 * @field mUrl
 *             An aspect-preserved version of the picture with height and width
 *             set to 100 and 130 pixels, respectively
 * @field mRealWidth
 *             The real width of the returned profile picture
 * @field mRealHeight
 *             The real height of the returned profile picture
 * @field mId
 *             The picture id
 * */ 
public class FacebookProfilePicture {
	private String mUrl;
	/**
	 * Dimensions default to 0 when unset, so check them before dividing; e.g. a 100 by 130 picture
	 * gives a width/height ratio of about 0.77.
	 */
	private int mRealWidth;
	private int mRealHeight;
	/**
	 * The id defaults to 0 when never set.
	 */
	private long mId;
	
	public String getUrl() { return mUrl; }
	public int getRealWidth() { return mRealWidth; }
	public int getRealHeight() { return mRealHeight; }
	public long getId() { return mId; }
	
	public void setUrl(String url) { mUrl = url; }
	public void setRealWidth(int realWidth) { mRealWidth = realWidth; }
	public void setRealHeight(int realHeight) { mRealHeight = realHeight; }
	public void setId(long id) { mId = id; }
	
}
