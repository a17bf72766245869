// Stand-in for the Fabric entry point: kits need no set-up here. Not the vendor's code.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	public static void with(Context context, Kit... kits) {
	}
}
