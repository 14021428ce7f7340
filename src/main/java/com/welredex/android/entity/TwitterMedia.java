/*
 * Holds one media attachment of a tweet, read by Gson from the MediaUrl key.
 */
package com.welredex.android.entity;

import com.google.gson.annotations.SerializedName;

public class TwitterMedia {

	@SerializedName("MediaUrl")
	private String mMediaUrl;

	public String getMediaUrl() {
		return mMediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mMediaUrl = mediaUrl;
	}
	
}
