// Stand-in for the Twitter kit: no Twitter here, so a sign-in fails as cancelled unless a test has
// set the next outcome. The outcome is posted to the main looper. Not the vendor's code.
package com.twitter.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {
	private static Long nextUserId;

	public Twitter(TwitterAuthConfig config) {
	}

	/** Test hook: the next sign-in succeeds with this user id. */
	public static void setNextUserId(long id) {
		nextUserId = id;
	}

	public static void logIn(Activity activity, final Callback<TwitterSession> callback) {
		final Long id = nextUserId;
		nextUserId = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (id != null) {
					callback.success(new Result<TwitterSession>(new TwitterSession(id)));
				} else {
					callback.failure(new TwitterException("Authorization cancelled"));
				}
			}
		});
	}
}
