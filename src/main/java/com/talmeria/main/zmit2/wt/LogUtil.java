/*
 * Writes info-level messages to Android's Log under the caller's tag.
 */
package com.talmeria.main.zmit2.wt;

import android.util.Log;

public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
