// Stand-in for the ShareSDK Sina Weibo platform (see Platform). Not the vendor's code.
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public SinaWeibo(Context context) {
		super(context);
	}

	/** Test hook: the next sign-in succeeds with this user id (null: cancelled). */
	public static void setNextUserId(String id) {
		setNext(SinaWeibo.class, id);
	}
}
