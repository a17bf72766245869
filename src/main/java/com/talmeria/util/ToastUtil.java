/*
 * Static helpers that show a Toast with text or a string resource id. They use a short or long
 * duration, or one the caller supplies.
 */
package com.talmeria.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * 显示短时间的吐司
	 * 
	 * @param context
	 * @param info
	 */
	public static void showShortToast(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示长时间的吐司
	 * 
	 * @param context
	 * @param info
	 */
	public static void showLngToast(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}

	/**
	 * time is passed straight to Toast as the duration, so it should be Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public static void showAutoTimeToast(Context context, String info, int time) {
		Toast.makeText(context, info, time).show();
	}

	/**
	 * info is a string resource id, not text, and the toast is shown for the long duration.
	 */
	public static void show(Context context, int info) {
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}

}
