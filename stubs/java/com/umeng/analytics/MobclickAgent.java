// Stand-in for the Umeng analytics agent: the service is not rebuilt, so page visits are not sent. Not the vendor's code.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
