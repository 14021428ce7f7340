package com.welredex.android.facebook.entity;

import java.util.List;

/**
 * This class represents a FacebookMedia object
 *
 * @field mType
 *            The type of the media object. One of video, photo, or link
 * @field mAlt
 *            The alt text for the item
 * @field mSrc
 *            The source of the item
 * @field mHref
 *            The URL for the item
 * @field mObj
 *            Information about a flash media object. This field will be an
 *            object with movie and swf fields with URLs pointing to the
 *            relevant content
 * @field mData
 *            The blob data representing a flash media object. The objects
 *            represented have the properties defined in the USettings SWF BLOB
 *            Format documentation
 * @field mMusic
 *            Metadata for an music file included in the attachment
 * @field mVideo
 *            Metadata for a video file included in the attachment
 * @field mPhoto
 *            Metadata for a photo included in an attachment
 * @field mSwf
 *            Metadata for a SWF file included in the attachment
 * @field mOtherSizes
 *            If images() was a query for Flash, this will be an array of
 *            additional source images for the object
 * */ 
public class FacebookMedia {
	/**
	 * Nothing ties mType to which of mMusic, mVideo, mPhoto and mSwf is set; any combination,
	 * including none, can occur, so check each for null.
	 */
	private String mType;
	private String mAlt;
	private String mSrc;
	private String mHref;
	/**
	 * Both are kept as raw strings; nothing here parses them into their parts.
	 */
	private String mObj;
	private String mData;
	private FacebookMusic mMusic;
	private FacebookVideo mVideo;
	private FacebookPhoto mPhoto;
	private FacebookSwf mSwf;
	/**
	 * Holds more FacebookMedia of the same type, so the structure can nest. Code that walks
	 * mOtherSizes recursively should expect further mOtherSizes lists, and nulls, at any level.
	 */
	private List<FacebookMedia> mOtherSizes;
	
	public String getHref() { return mHref; }
	public String getAlt() { return mAlt; }
	public String getType() { return mType; }
	public String getSrc() { return mSrc; }
	public String getObj() { return mObj; }
	public String getData() { return mData; }
	public FacebookMusic getMusic() { return mMusic; }
	public FacebookVideo getVideo() { return mVideo; }
	public FacebookPhoto getPhoto() { return mPhoto; }
	public FacebookSwf getSwf() { return mSwf; }
	public List<FacebookMedia> getOtherSizes() { return mOtherSizes; }
	
	public void setHref(String href) { mHref = href; }
	public void setAlt(String alt) { mAlt = alt; }
	public void setType(String type) { mType = type; }
	public void setSrc(String src) { mSrc = src; }
	public void setObj(String obj) { mObj = obj; }
	public void setData(String data) { mData = data; }
	public void setMusic(FacebookMusic music) { mMusic = music; }
	public void setVideo(FacebookVideo video) { mVideo = video; }
	public void setPhoto(FacebookPhoto photo) { mPhoto = photo; }
	public void setSwf(FacebookSwf swf) { mSwf = swf; }
	public void setOtherSizes(List<FacebookMedia> otherSizes) { mOtherSizes = otherSizes; } 
	
}
