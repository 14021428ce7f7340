/*
 * Describes one shield as Gson reads it from JSON: id, name and whether it is active. The
 * no-argument constructor leaves active at false, so a Gson-built object without an active key
 * counts as inactive, while the two-argument constructor marks new shields active and the
 * three-argument one takes the flag as given.
 */
package com.welredex.android.entity;

import com.google.gson.annotations.SerializedName;

public class ShieldEntity {
	
	// ===========================================================
	// Fields
	// ===========================================================
	
	@SerializedName ( "id" )
	private int mShieldId;
	
	@SerializedName ( "name" )
	private String mShieldName;
	
	@SerializedName ( "active" )
	private boolean mShieldActive;
	
	// ===========================================================
	// Constructors
	// ===========================================================
	public ShieldEntity() {
	}
	public ShieldEntity( int id, String name ) {
		this.mShieldId = id;
		this.mShieldName = name;
		// Shields built from only an id and a name start active.
		this.mShieldActive = true;
	}
	public ShieldEntity( int id, String name, boolean active ) {
		this.mShieldId = id;
		this.mShieldName = name;
		this.mShieldActive = active;
	}

	// ===========================================================
	// Getters & Setters
	// ===========================================================
	public int getShieldId() {
		return mShieldId;
	}

	public void setShieldId(int shieldId) {
		this.mShieldId = shieldId;
	}

	public String getShieldName() {
		return mShieldName;
	}

	public void setShieldName(String shieldName) {
		this.mShieldName = shieldName;
	}

	/**
	 * Returns mShieldActive; the method keeps the spelling shown, which callers must match.
	 */
	public boolean isShiledActive() {
		return mShieldActive;
	}

	public void setShieldActive(boolean shieldActive) {
		this.mShieldActive = shieldActive;
	}
	
	
}
