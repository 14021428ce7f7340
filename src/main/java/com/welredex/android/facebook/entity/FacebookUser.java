/*
 * Holds one user's numeric id, name and matched profile picture behind plain accessors. The id is
 * a primitive long, so it reads 0 until set, while the name and the picture stay null until set.
 */
package com.welredex.android.facebook.entity;

/**
 * This class represents a FacebookUser entity
 * 
 * @field mId
 *             The user id, which posts and comments refer to
 * @field mName
 *             The user's name
 * @field mProfilePicture
 *             The picture matched to this user by id, if any
 * */ 
public class FacebookUser {
	private long mId;
	private String mName;
	private FacebookProfilePicture mProfilePicture;
	
	public long getId() { return mId; }
	public String getName() { return mName; }
	public FacebookProfilePicture getProfilePicture() { return mProfilePicture; }
	
	public void setId(long id) { mId = id; }
	public void setName(String name) { mName = name; }
	public void setProfilePicture(FacebookProfilePicture profilePicture) { mProfilePicture = profilePicture; }
}
