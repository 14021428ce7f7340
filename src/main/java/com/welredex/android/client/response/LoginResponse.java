/*
 * Wraps the User returned by a login call; getMembership and setMembership read and write the
 * single mUser field.
 */
package com.welredex.android.client.response;

import com.welredex.android.entity.User;

public class LoginResponse extends ResponseApi {

	// ===========================================================
	// Fields
	// ===========================================================

	private User mUser;

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public User getMembership() {
		// Returns null until setMembership or a deserializer has filled the field.
		return mUser;
	}

	public void setMembership(User membership) {
		this.mUser = membership;
	}
	
}
