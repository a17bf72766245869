/*
 * A broadcast receiver whose onReceive leaves every intent it receives unhandled, doing nothing.
 */
package com.talmeria.main.zmit2.comment.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SortReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

	}

}
