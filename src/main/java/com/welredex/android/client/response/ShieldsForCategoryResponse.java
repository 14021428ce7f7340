/*
 * Carries the ShieldEntity list from a reply that lists the shields of one category, next to the
 * fields of ResponseApi.
 */
package com.welredex.android.client.response;

import com.welredex.android.entity.ShieldEntity;

import java.util.ArrayList;

public class ShieldsForCategoryResponse extends ResponseApi {
	
	// ===========================================================
	// Fields
	// ===========================================================
	
	private ArrayList<ShieldEntity> mShields;
	
	// ===========================================================
	// Getter & Setter
	// ===========================================================
	
	public ArrayList<ShieldEntity> getShields() {
		return mShields;
	}

	/**
	 * The parameter shares the field's name, so the this. prefix is what makes the value reach the
	 * field.
	 */
	public void setShields(ArrayList<ShieldEntity> mShields) {
		this.mShields = mShields;
	}

}
