/*
 * Robolectric shadows that the test configuration can install by annotation. The four tab-related
 * shadows have empty bodies, so they add no behaviour of their own. NoSandbox's
 * isSdkSandboxActivityIntent always returns false, so every intent is treated as an ordinary
 * activity intent.
 */
package com.talmeria.test;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadows that replace Robolectric's fake TabActivity/TabHost, so the launcher's real tabs start their
 * activities as on a device.
 */
public class RealTabs {

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/**
	 * Bound by class name with isInAndroidSdk = false because this framework class is not part of
	 * the public SDK the tests compile against.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
