// Stand-in for a ShareSDK platform: no outside service here, so showUser is cancelled unless a
// test has set the next user id for that platform class. The outcome is posted to the main looper
// and goes to the listener set by then. Not the vendor's code.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	private static final HashMap<Class<?>, String> NEXT = new HashMap<Class<?>, String>();
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(Context context) {
	}

	/** Test hooks in the subclasses: the next showUser of that class succeeds with userId. */
	protected static void setNext(Class<? extends Platform> platform, String userId) {
		NEXT.put(platform, userId);
	}

	public boolean isValid() {
		return db.userId != null;
	}

	public void removeAccount() {
		db.userId = null;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public void showUser(String account) {
		final String id = NEXT.remove(getClass());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (id != null) {
					db.userId = id;
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("id", id);
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				} else {
					listener.onCancel(Platform.this, ACTION_USER_INFOR);
				}
			}
		});
	}
}
