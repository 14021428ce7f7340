/*
 * Has no setters or constructor, so its values come from Gson deserialisation through the
 * SerializedName keys. A key missing from the JSON leaves the id at 0 and the strings null.
 */
package com.welredex.android.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One shield category as the backend lists it, with the colour and icon its grid tile shows.
 */
public class CategoryEntity {

	// ===========================================================
	// Fields
	// ===========================================================

	@SerializedName ( "id" )
	private int mCategoryId;

	@SerializedName ( "name" )
	private String mCategoryName;

	/**
	 * A colour string such as "#3F51B5", passed to Color.parseColor by the adapter.
	 */
	@SerializedName ( "background_color" )
	private String mBackgroundColor;

	@SerializedName ( "image_url" )
	private String mImageUrl;

	// ===========================================================
	// Getters & Setters
	// ===========================================================

	public int getCategoryId() {
		return mCategoryId;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	/**
	 * Color.parseColor throws on a value it cannot parse, so a malformed colour fails in the
	 * adapter, not when this entity is read.
	 */
	public String getBackgroundColor() {
		return mBackgroundColor;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

}
