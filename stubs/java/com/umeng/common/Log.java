// Stand-in for the Umeng log helper: passes to android.util.Log. Not the vendor's code.
package com.umeng.common;

public class Log {
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
