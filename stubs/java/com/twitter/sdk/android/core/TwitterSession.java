// Stand-in for the Twitter session: only the signed-in user's id. Not the vendor's code.
package com.twitter.sdk.android.core;

public class TwitterSession {
	private final long userId;

	public TwitterSession(long userId) {
		this.userId = userId;
	}

	public long getUserId() {
		return userId;
	}
}
