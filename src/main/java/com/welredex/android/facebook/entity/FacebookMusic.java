/*
 * Holds the music metadata of one media item as four plain strings: the file's source URL, title,
 * artist and album. No field is checked or given a default, so each getter returns null until its
 * setter has been called.
 */
package com.welredex.android.facebook.entity;

/**
 * This class represents the FacebookMusic metadata of a media item
 * 
 * @field mSourceUrl
 *             The URL of the music file
 * @field mTitle, mArtist, mAlbum
 *             The song's title, artist and album
 * */ 
public class FacebookMusic {
	private String mSourceUrl;
	private String mTitle;
	private String mArtist;
	private String mAlbum;
	
	public String getSourceUrl() { return mSourceUrl; }
	public String getTitle() { return mTitle; }
	public String getArtist() { return mArtist; }
	public String getAlbum() { return mAlbum; }
	
	public void setSourceUrl(String sourceUrl) { mSourceUrl = sourceUrl; }
	public void setTitle(String title) { mTitle = title; }
	public void setArtist(String artist) { mArtist = artist; }
	public void setAlbum(String album) { mAlbum = album; }
}
