package com.welredex.android.facebook.entity;

import java.util.List;

/**
 * This class represents a FacebookPhoto object
 * 
 * @field mAid
 *             The album ID
 * @field mPid
 *             The photo ID
 * @field mFbid
 *             The photo ID
 * @field mOwner
 *             The profile id of the photo owner
 * @field mIndex
 *             The index of the photo into the album
 * @field mWidth
 *             The width of the large version
 * @field mHeight
 *             The height of the large version
 * @field mImages
 *             An array of different image versions (when returned from the
 *             images() function)
 * */
public class FacebookPhoto {
	private String mAid;
	/**
	 * Two photo ids are kept, mPid as a string and mFbid as a number. They are set independently,
	 * and nothing here keeps them consistent.
	 */
	private String mPid;
	private long mFbid;
	private long mOwner;
	/**
	 * Numeric fields default to 0 when unset, so treat a width or height of 0 as unknown before
	 * using it as a divisor, e.g. in a width/height ratio.
	 */
	private long mIndex;
	private long mWidth;
	private long mHeight;
	private List<FacebookPhotoImage> mImages;

	public String getAid() {
		return mAid;
	}

	public String getPid() {
		return mPid;
	}

	public long getFbid() {
		return mFbid;
	}

	public long getOwner() {
		return mOwner;
	}

	public long getIndex() {
		return mIndex;
	}

	public long getWidth() {
		return mWidth;
	}

	public long getHeight() {
		return mHeight;
	}

	public List<FacebookPhotoImage> getImages() {
		return mImages;
	}

	public void setAid(String aid) {
		mAid = aid;
	}

	public void setPid(String pid) {
		mPid = pid;
	}

	public void setFbid(long fbid) {
		mFbid = fbid;
	}

	public void setOwner(long owner) {
		mOwner = owner;
	}

	public void setIndex(long index) {
		mIndex = index;
	}

	public void setWidth(long width) {
		mWidth = width;
	}

	public void setHeight(long height) {
		mHeight = height;
	}

	public void setImages(List<FacebookPhotoImage> images) {
		mImages = images;
	}

	/**
	 * Non-static inner class, distinct from FacebookFullPhoto.FacebookPhotoImage; it needs an
	 * enclosing FacebookPhoto to be created.
	 */
	public class FacebookPhotoImage {
		private String mSrc;
		private long mWidth;
		private long mHeight;

		public String getSrc() {
			return mSrc;
		}

		public long getWidth() {
			return mWidth;
		}

		public long getHeight() {
			return mHeight;
		}

		public void setSrc(String src) {
			mSrc = src;
		}

		public void setWidth(long width) {
			mWidth = width;
		}

		public void setHeight(long height) {
			mHeight = height;
		}
	}
}
