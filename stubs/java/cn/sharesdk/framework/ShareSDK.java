// Stand-in for the ShareSDK entry point: nothing to set up. Not the vendor's code.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void removeCookieOnAuthorize(boolean remove) {
	}
}
