// Stand-in for the Twitter SDK error. Not the vendor's code.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TwitterException(String message) {
		super(message);
	}
}
