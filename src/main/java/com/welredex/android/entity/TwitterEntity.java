/*
 * Holds one tweet as Gson maps it from JSON keys with capitalized names: author, id, whether the
 * current user favorited or retweeted it, counts, creation time as text, body text, attached media
 * and a Shield string. Each field has a plain getter and setter; nothing is derived or checked.
 */
package com.welredex.android.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TwitterEntity {

	// ===========================================================
	// Fields
	// ===========================================================
	@SerializedName("User")
	private TwitterUser mUser;

	/**
	 * A boxed Long, so a missing Id key leaves null, unlike the primitive flags and counts, which
	 * fall back to false and 0.
	 */
	@SerializedName("Id")
	private Long mId;
	
	@SerializedName("IsFavoritedByUser")
	private boolean mFavoritedByUser;

	@SerializedName("IsRetweetedByUser")
	private boolean mRetweetedByUser;

	@SerializedName("FavoriteCount")
	private int mFavouriteCount;

	@SerializedName("RetweetCount")
	private int mRetweetCount;
	
	/**
	 * Kept as the raw string from JSON; no date parsing happens here.
	 */
	@SerializedName("CreatedAt")
	private String mCreatedAt;
	
	@SerializedName("Text")
	private String mText;
	
	/**
	 * Null when the Media key is absent, not an empty list.
	 */
	@SerializedName("Media")
	private ArrayList<TwitterMedia> mMedia;
	
	@SerializedName("Shield")
	private String mShield;
	
	// ===========================================================
	// Getters & Setters
	// ===========================================================
		
	public TwitterUser getUser() {
		return mUser;
	}

	public void setUser(TwitterUser mUser) {
		this.mUser = mUser;
	}

	/**
	 * Unboxing the result into a long throws NullPointerException when the id was never filled.
	 */
	public Long getId() {
		return mId;
	}
	
	public void setId(Long postId) {
		this.mId = postId;
	}

	public boolean isFavoritedByUser() {
		return mFavoritedByUser;
	}

	public void setFavoritedByUser(boolean favoritedByUser) {
		this.mFavoritedByUser = favoritedByUser;
	}

	public boolean isRetweetedByUser() {
		return mRetweetedByUser;
	}

	/**
	 * The parameter shares the field's name, so the this. prefix is needed for the assignment to
	 * reach the field.
	 */
	public void setRetweetedByUser(boolean mRetweetedByUser) {
		this.mRetweetedByUser = mRetweetedByUser;
	}

	public int getFavouriteCount() {
		return mFavouriteCount;
	}

	public void setFavouriteCount(int mFavouriteCount) {
		this.mFavouriteCount = mFavouriteCount;
	}

	public int getRetweetCount() {
		return mRetweetCount;
	}

	public void setRetweetCount(int mRetweetCount) {
		this.mRetweetCount = mRetweetCount;
	}

	public String getCreatedAt() {
		return mCreatedAt;
	}

	public void setCreatedAt(String mCreatedAt) {
		this.mCreatedAt = mCreatedAt;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
	}

	public ArrayList<TwitterMedia> getMedia() {
		return mMedia;
	}

	public void setMedia(ArrayList<TwitterMedia> media) {
		this.mMedia = media;
	}

	public String getShield() {
		return mShield;
	}

	public void setShield( String mShield) {
		this.mShield = mShield;
	}
	
	

}
