/*
 * Carries the list of CategoryEntity objects from a category reply, next to the fields inherited
 * from ResponseApi.
 */
package com.welredex.android.client.response;

import com.welredex.android.entity.CategoryEntity;

import java.util.ArrayList;

public class ShieldsCategoryResponse extends ResponseApi {

	// ===========================================================
	// Fields
	// ===========================================================
	
	private ArrayList<CategoryEntity> mCategory;
	
	
	// ===========================================================
	// Getter & Setter
	// ===========================================================
	
	public ArrayList<CategoryEntity> getCategory() {
		return mCategory;
	}

	/**
	 * Stores the caller's list reference, not a copy, so later changes to that list are visible
	 * through getCategory.
	 */
	public void setCategory(ArrayList<CategoryEntity> mCategory) {
		this.mCategory = mCategory;
	}
	
}
