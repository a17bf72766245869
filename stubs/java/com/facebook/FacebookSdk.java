// Stand-in for the Facebook SDK entry point: nothing to set up. Not the vendor's code.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
	public static void sdkInitialize(Context context) {
	}
}
