/*
 * Carries a list of FacebookFullPhoto. The setter stores the given list object and the getter
 * returns that same object.
 */
package com.welredex.android.facebook.response;

import com.welredex.android.facebook.entity.FacebookFullPhoto;

import java.util.List;

public class FacebookPhotoResponse extends FacebookResponse {
	
	private List<FacebookFullPhoto> mPhotoList;

	public List<FacebookFullPhoto> getPhotoList() {
		return mPhotoList;
	}

	public void setPhotoList(List<FacebookFullPhoto> photoList) {
		mPhotoList = photoList;
	}
}
