package com.welredex.android.facebook.entity;

import java.util.List;

/**
 * This class represents a FacebookFullPhoto object from 'photo' table
 *
 * @field String mSrcBig
 *            The src of the big-size image
 * @field String mPid
 *            The photo id
 * @field List<FacebookPhotoImage> mImages
 *            An array of different image versions (when returned from the images() function)
 *          
 * */ 
public class FacebookFullPhoto {
	private String mSrcBig;
	private String mPid;
	private List<FacebookPhotoImage> mImages;
	
	public String getSrcBig() { return mSrcBig; }
	public String getPid() { return mPid; }
	public List<FacebookPhotoImage> getImages(){ return mImages; }
	
	public void setSrcBig(String srcBig) { mSrcBig = srcBig; }
	public void setPid(String pid) { mPid = pid; }
	public void setImages(List<FacebookPhotoImage> images) { mImages = images; }
	
	/**
	 * This is a separate type from FacebookPhoto.FacebookPhotoImage despite the same name and
	 * fields, so instances cannot be passed between the two. Being non-static, it needs an
	 * enclosing FacebookFullPhoto to be created.
	 */
	public class FacebookPhotoImage {
		private String mSrc;
		private long mWidth;
		private long mHeight;
		
		public String getSrc(){ return mSrc; }
		public long getWidth(){ return mWidth; }
		public long getHeight(){ return mHeight; }
		
		public void setSrc(String src){ mSrc = src; }
		public void setWidth(long width){ mWidth = width; }
		public void setHeight(long height){ mHeight = height; }
	}
	
}
