// Stand-in for the Twitter auth client: sign-in results come from Twitter.logIn, so activity results are not used. Not the vendor's code.
package com.twitter.sdk.android.core.identity;

import android.content.Intent;

public class TwitterAuthClient {
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
