/*
 * One shield of an upload, written by Gson as shield_name and category_name; with no setters, both
 * values are fixed at construction.
 */
package com.welredex.android.entity;

import com.google.gson.annotations.SerializedName;

public class ShieldUpload {

	@SerializedName ( "shield_name" )
	private String mShieldName;
	
	@SerializedName ( "category_name" )
	private String mCategoryName;
	
	public ShieldUpload( String shieldName, String categoryName ) {
		this.mShieldName = shieldName;
		this.mCategoryName = categoryName;
	}
	
}
