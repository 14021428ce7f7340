/*
 * Holds application data for a post as a mutable bean: an images string, a list of photo ids, an
 * attachment data string and a tbid.
 */
package com.welredex.android.facebook.entity;

import java.util.List;

public class FacebookAppData {
	private String mImages;
	private List<Long> mPhotoIds;
	private String mAttachmentData;
	private long mTbid;
	
	public FacebookAppData()
	{
		mImages = null;
		mPhotoIds = null;
		mAttachmentData = null;
		// The tbid starts at -1 rather than 0, so getTbid returns -1 until setTbid stores another
		// value.
		mTbid = -1;
	}
	
	public String getImages(){ return mImages; }
	public List<Long> getPhotoIds(){ return mPhotoIds; }
	public String getAttachmentData(){ return mAttachmentData; }
	public long getTbid() { return mTbid; }
	
	public void setImages(String images){ mImages = images; }
	/**
	 * The list is stored as given, not copied, so later changes by the caller show through
	 * getPhotoIds.
	 */
	public void setPhotoIds(List<Long> photoIds){ mPhotoIds = photoIds; }
	public void setAttachmentData(String attachmentData){ mAttachmentData = attachmentData; }
	public void setTbid(long tbid) { mTbid = tbid; }
	
	
}
