// Stand-in for the ShareSDK QZone platform (see Platform). Not the vendor's code.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
	public QZone(Context context) {
		super(context);
	}

	/** Test hook: the next sign-in succeeds with this user id (null: cancelled). */
	public static void setNextUserId(String id) {
		setNext(QZone.class, id);
	}
}
