/*
 * Drives the launcher's nearby and search tabs against the replacement server. Each test sets the
 * device's place with ShopSteps.locateAt or leaves it unset, starts the launcher for a city, and
 * switches tabs by clicking the tab's radio button. Filters are picked through
 * SearchJobsTest.pick, and list contents are read with HomeJobsTest.names. Every check polls the
 * main looper until the loading dialog is gone and the list shows the expected rows, because loads
 * answer asynchronously.
 */
package com.talmeria.test;

import static com.talmeria.test.HomeJobsTest.names;
import static com.talmeria.test.HomeJobsTest.pull;
import static com.talmeria.test.PersonalJobsTest.text;
import static com.talmeria.test.SearchJobsTest.pick;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.talmeria.comm.PullListView;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.comment.AddMerchantActivity;
import com.talmeria.main.zmit2.comment.NearbyActivity;
import com.talmeria.main.zmit2.comment.SearchActivity;
import com.talmeria.main.zmit2.manager.HomeIndexActivity;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.model.LogicProxy;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The nearby and search tabs. */
public class CityJobsTest extends AppTest {
	/**
	 * The three seeded merchants; tests compare the order of the list's names against them.
	 */
	private static final String DUMPLINGS = "老胡同饺子馆", HOTPOT = "红炉火锅", DESSERTS = "甜心糖水铺";

	/**
	 * Idles after the click so the tab host has switched before the current tab's activity is
	 * read.
	 */
	private Activity tab(ActivityController<HomeIndexActivity> home, int radio) {
		home.get().findViewById(radio).performClick();
		idle();
		return currentTab(home.get());
	}

	/** Picks a filter row and waits out its load, as the loading dialog makes a user wait. */
	private void filter(Activity nearby, int bar, int row) {
		pick(nearby, bar, row);
		// The pick shows the loading dialog, so it becomes the latest dialog; the load has
		// finished once that dialog is hidden.
		waitUntil("the filtered list", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private void shows(ListView list, String... expected) {
		// All three conditions are needed: the names can already match while the dialog is still
		// up, or while a bottom load is about to append rows.
		waitUntil(asList(expected).toString(), () -> !ShadowDialog.getLatestDialog().isShowing()
				&& !((PullListView) list).isBottomLoading && names(list).equals(asList(expected)));
	}

	@Test
	public void nearbyListsMerchantsAroundTheDeviceByDistanceCuisineAndOrder() {
		// The place is set before the launcher starts, so its first load already sorts and filters
		// around it.
		ShopSteps.locateAt(39.9836, 116.3160); // at the dessert shop
		ActivityController<HomeIndexActivity> home = HomeJobsTest.start(app(), "北京", "Beijing");
		NearbyActivity nearby = (NearbyActivity) tab(home, R.id.home_tab_nearby);
		ListView list = (ListView) nearby.findViewById(R.id.listview_yimin);
		shows(list, DUMPLINGS, HOTPOT, DESSERTS);
		// Distance row 3 sets the 1km range; only the dessert shop, at the device's place, lies
		// within it.
		filter(nearby, R.id.distancelinear, 3);
		assertEquals("1km", text(nearby, R.id.distance));
		shows(list, DESSERTS);
		// Row 0 clears the range again, so the cuisine filter below is not narrowed by distance.
		filter(nearby, R.id.distancelinear, 0);
		filter(nearby, R.id.itemlinear, 3);
		assertEquals("火锅", text(nearby, R.id.merchant_item));
		shows(list, HOTPOT);
		filter(nearby, R.id.itemlinear, 0);
		// Order row 0 is nearest first; the dessert shop, at the device's place, moves to the top.
		filter(nearby, R.id.paixulinear, 0);
		assertEquals("离我最近", text(nearby, R.id.merchant_paixu));
		shows(list, DESSERTS, DUMPLINGS, HOTPOT);
		// Adding the header count skips header rows, so position +1 is the second merchant
		// (dumplings), whose row opens shop_id 1.
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).performClick();
		assertEquals(1, shadowOf(nearby).getNextStartedActivity().getIntExtra("shop_id", 0));
	}

	@Test
	public void nearbyPagesByTwentyAndRefreshes() throws Exception {
		ShopSteps.locateAt(39.9836, 116.3160); // at the dessert shop
		logIn();
		// 18 new merchants plus the 3 seeded make 21, so a first page of 20 leaves exactly one row
		// for the second page.
		for (int i = 1; i <= 18; i++) {
			new LogicProxy().addMerchant("addShop", "小店" + i, "Shop " + i, "海淀区" + i + "号", "010-" + i,
					"9:00-21:00", "Beijing", "kc", "39.98", "116.31");
		}
		ActivityController<HomeIndexActivity> home = HomeJobsTest.start(app(), "北京", "Beijing");
		NearbyActivity nearby = (NearbyActivity) tab(home, R.id.home_tab_nearby);
		PullListView list = (PullListView) nearby.findViewById(R.id.listview_yimin);
		waitUntil("the first page", () -> names(list).size() == 20);
		// Clicking the footer loads the next page, as scrolling to the end would.
		list.footerView.performClick();
		waitUntil("the second page", () -> !list.isBottomLoading && names(list).size() == 21);
		// After the last page, the adapter's final row is the footer, which shows only the
		// no-more-data text.
		assertEquals(asList("没有更多数据了"), texts(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)));
		// A pull reloads from the first page, so the list drops back to 20 rows.
		pull(list);
		waitUntil("the refreshed first page", () -> names(list).size() == 20);
	}

	@Test
	public void nearbyWithoutALocationSortsByReviewsAndIgnoresTheRange() {
		// No place is set here, and AppTest cleared the device's place, so the tab has no
		// location.
		ActivityController<HomeIndexActivity> home = HomeJobsTest.start(app(), "北京", "Beijing");
		NearbyActivity nearby = (NearbyActivity) tab(home, R.id.home_tab_nearby);
		ListView list = (ListView) nearby.findViewById(R.id.listview_yimin);
		// Without a location the default order is by review count.
		assertEquals("点评最多", text(nearby, R.id.merchant_paixu));
		shows(list, DUMPLINGS, HOTPOT, DESSERTS);
		// Choosing nearest first and then a range still lists all three in the same order when
		// there is no location.
		filter(nearby, R.id.paixulinear, 0);
		filter(nearby, R.id.distancelinear, 1);
		shows(list, DUMPLINGS, HOTPOT, DESSERTS);
		// Leaving the tab and coming back resets the order label to by-reviews.
		tab(home, R.id.home_tab_search);
		tab(home, R.id.home_tab_nearby);
		assertEquals("点评最多", text(nearby, R.id.merchant_paixu));
	}

	@Test
	public void searchTabShowsTheNewestMerchantsAndOpensTheAddForm() throws Exception {
		ActivityController<HomeIndexActivity> home = HomeJobsTest.start(app(), "北京", "Beijing");
		SearchActivity search = (SearchActivity) tab(home, R.id.home_tab_search);
		ListView list = (ListView) search.findViewById(R.id.lv_search_recently);
		// The search tab lists the newest merchant first, the reverse of the seeded order.
		waitUntil("the newest merchants", () -> names(list).equals(asList(DESSERTS, HOTPOT, DUMPLINGS)));
		// Not logged in, the add row starts the login screen; follow fails if any other activity
		// was started.
		list.findViewById(R.id.add_linear).performClick();
		follow(search, LoginActivity.class);

		logIn();
		new LogicProxy().addMerchant("addShop", "新开面馆", "New Noodles", "西城区西单北大街1号", "010-66001234",
				"10:00-20:00", "Beijing", "zc", "39.9100", "116.3700");
		// The pull reloads, so the merchant just added through the proxy shows first, with four
		// rows in all.
		pull(list);
		waitUntil("the new merchant first", () -> names(list).size() == 4 && names(list).get(0).equals("新开面馆"));
		list.findViewById(R.id.add_linear).performClick();
		Intent form = shadowOf(search).getNextStartedActivity();
		assertEquals(AddMerchantActivity.class.getName(), form.getComponent().getClassName());
		// An empty flag and shopid 0 open the add form for a new merchant.
		assertEquals("", form.getStringExtra("flag"));
		assertEquals(0, form.getIntExtra("shopid", -1));
	}

	@Test
	public void searchTabTellsAnEmptyCityAndALostNetworkApartAndRefreshes() throws Exception {
		// The city has no seeded merchants, so the first load ends in the no-data tip.
		ActivityController<HomeIndexActivity> home = HomeJobsTest.start(app(), "上海", "Shanghai");
		SearchActivity search = (SearchActivity) tab(home, R.id.home_tab_search);
		waitUntil("the no-data tip", () -> "没有数据".equals(toast()));
		// a first merchant opens in the city: a pull shows it
		logIn();
		new LogicProxy().addMerchant("addShop", "外滩小馆", "Bund Bistro", "黄浦区中山东一路1号", "021-63230000",
				"10:00-22:00", "Shanghai", "zc", "31.2400", "121.4900");
		ListView list = (ListView) search.findViewById(R.id.lv_search_recently);
		pull(list);
		waitUntil("the new merchant", () -> names(list).equals(asList("外滩小馆")));
		// The server is stopped for the rest of the test, so the next reload cannot connect.
		server.stop();
		// Switching away and back makes the search tab load again, which now fails with the
		// network tip instead of the no-data tip.
		tab(home, R.id.home_tab_recomment);
		tab(home, R.id.home_tab_search);
		waitUntil("the network tip", () -> "网络连接失败，请检查网络".equals(toast()));
	}
}
