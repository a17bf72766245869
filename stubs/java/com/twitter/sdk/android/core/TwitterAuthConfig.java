// Stand-in for the Twitter app key pair; unused, as no sign-in reaches Twitter. Not the vendor's code.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
	}
}
