// Stand-in for the Facebook login manager: no Facebook here, so a sign-in is cancelled unless a
// test has set the next outcome. The outcome is posted to the main looper and goes to the callback
// registered by then. Not the vendor's code.
package com.facebook.login;

import java.util.Collection;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public class LoginManager {
	private static LoginManager instance;
	private static String nextUserId;
	private FacebookCallback<LoginResult> callback;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/** Test hook: the next sign-in succeeds with this user id (null: cancelled). */
	public static void setNextUserId(String id) {
		nextUserId = id;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final String id = nextUserId;
		nextUserId = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (id != null) {
					callback.onSuccess(new LoginResult(new AccessToken(id)));
				} else {
					callback.onCancel();
				}
			}
		});
	}
}
