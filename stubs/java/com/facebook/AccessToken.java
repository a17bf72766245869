// Stand-in for the Facebook access token: only the signed-in user's id. Not the vendor's code.
package com.facebook;

public class AccessToken {
	private final String userId;

	public AccessToken(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
