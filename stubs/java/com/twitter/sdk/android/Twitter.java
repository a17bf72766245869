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
	private static String nextError;

	public Twitter(TwitterAuthConfig config) {
	}

	/** Test hook: the next sign-in succeeds with this user id. */
	public static void setNextUserId(long id) {
		nextUserId = id;
		nextError = null;
	}

	/** Test hook: the next sign-in fails with this message (null: cancelled). */
	public static void setNextError(String message) {
		nextError = message;
		nextUserId = null;
	}

	public static void logIn(Activity activity, final Callback<TwitterSession> callback) {
		final Long id = nextUserId;
		final String error = nextError;
		nextUserId = null;
		nextError = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (id != null) {
					callback.success(new Result<TwitterSession>(new TwitterSession(id)));
				} else {
					callback.failure(new TwitterException(error != null ? error : "Authorization cancelled"));
				}
			}
		});
	}
}
