/*
 * Boots the app's launcher activity as a real start would and prints what appears, for reading by
 * hand rather than asserting. It waits for the home screen to settle, prints the texts of the
 * whole window and then of the current tab's activity, and if home opened another activity on top,
 * builds that one from the recorded intent and prints it the same way.
 */
package com.talmeria.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.talmeria.main.zmit2.manager.HomeIndexActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start: the manifest's launcher with the real AppApplication, against the server that
 * -Dtalmeria.server names (default http://127.0.0.1:8080); prints what its screens show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Tabs.class, RealTabs.Group.class, RealTabs.Host.class, RealTabs.Spec.class,
		RealTabs.NoSandbox.class})
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setPackage("com.talmeria.dianping");
		HomeIndexActivity home = Robolectric.buildActivity(HomeIndexActivity.class, launch).setup().visible().get();
		// Forty rounds of 50 ms advance the main looper's clock and also sleep the real thread,
		// about two seconds each way, so background threads can post their results and have them
		// handled.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		System.out.println("== " + home.getClass().getSimpleName() + " (tabs: " + home.getTabHost().getTabWidget().getTabCount() + ")");
		System.out.println(AppTest.texts(home.getWindow().getDecorView()));
		Activity tab = home.getLocalActivityManager().getCurrentActivity();
		System.out.println("== tab " + home.getTabHost().getCurrentTabTag() + ": " + tab.getClass().getSimpleName());
		System.out.println(AppTest.texts(tab.getWindow().getDecorView()));
		// Peeking leaves the intent queued; null means home started nothing.
		Intent next = shadowOf((Activity) home).peekNextStartedActivity();
		if (next != null) {
			System.out.println("== opened on top: " + next.getComponent().getClassName());
			// The started class is known only by name, so it is loaded through the class loader
			// and built from the same intent, then given the same two-second wait.
			Activity top = Robolectric.buildActivity(Activity.class.getClassLoader()
					.loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			for (int i = 0; i < 40; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(50);
			}
			System.out.println(AppTest.texts(top.getWindow().getDecorView()));
		}
	}
}
