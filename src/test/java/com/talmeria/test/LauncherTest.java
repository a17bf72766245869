/*
 * Opens the launcher and checks its five tab tags in order, with tab 0 hosting the Recommend
 * screen.
 */
package com.talmeria.test;

import static org.junit.Assert.assertEquals;

import com.talmeria.main.zmit2.comment.RecommendActivity;
import com.talmeria.main.zmit2.manager.HomeIndexActivity;

import org.junit.Test;

public class LauncherTest extends AppTest {

	@Test
	public void launcherShowsItsFiveTabs() {
		HomeIndexActivity home = open(HomeIndexActivity.class);
		assertEquals(5, home.getTabHost().getTabWidget().getTabCount());
		// Index i of this array must be the tag of tab i.
		String[] tags = {"recommend", "nearby", "search", "sort", "my"};
		for (int i = 0; i < tags.length; i++) {
			home.getTabHost().setCurrentTab(i);
			assertEquals(tags[i], home.getTabHost().getCurrentTabTag());
		}
		home.getTabHost().setCurrentTab(0);
		assertEquals(RecommendActivity.class, currentTab(home).getClass());
	}
}
