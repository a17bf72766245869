/*
 * Tests of merchant search, its suggestions, the result lists and their filter popups.
 * returningUserIn writes the preferences that make the launcher skip its first-run prompts and
 * reuse a stored city. rows() turns a list's adapter items into strings so a test can compare a
 * whole list with waitForRows. pick drives one filter popup and checks that it opens and closes.
 */
package com.talmeria.test;

import static com.talmeria.test.PersonalJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeria.comm.PullListView;
import com.talmeria.dianping.R;
import com.talmeria.main.FujinActivity;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.bean.SearchResultBean;
import com.talmeria.main.zmit2.comment.AddMerchantActivity;
import com.talmeria.main.zmit2.comment.IconSearchActivity;
import com.talmeria.main.zmit2.comment.MerchantActivity;
import com.talmeria.main.zmit2.comment.SearchMerchantActivity;
import com.talmeria.main.zmit2.comment.TypeTwoActivity;
import com.talmeria.main.zmit2.manager.HomeIndexActivity;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Searching merchants and the result lists. */
public class SearchJobsTest extends AppTest {

	/** A returning user (first-run prompts done) who chose this city before, or none. */
	static void returningUserIn(Context app, String cn, String en) {
		// commit writes synchronously, so the values are in place before the launcher reads them.
		app.getSharedPreferences("isFirst", 0).edit().putBoolean("first", false).putBoolean("isFirstTime", false)
				.commit();
		// With en null no city is stored and only the first-run flags are set.
		if (en != null) {
			app.getSharedPreferences("city", 0).edit().putString("cityName", cn).putString("cityEnName", en).commit();
		}
		// StaticString.address is static, so a value from an earlier test is cleared here.
		StaticString.address = "";
	}

	SearchMerchantActivity openSearch() {
		HomeIndexActivity home = open(HomeIndexActivity.class);
		Activity recommend = currentTab(home);
		click(recommend, R.id.btn_title_serch);
		return follow(recommend, SearchMerchantActivity.class);
	}

	/** What the rows of a list show: merchant names, or "keyword count" suggestions. */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<>();
		ListAdapter a = lv.getAdapter();
		// The condition is checked for every item; an invisible or GONE list, or one without an
		// adapter, yields an empty list.
		for (int i = 0; lv.getVisibility() == View.VISIBLE && a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof MerchantBean) {
				out.add(((MerchantBean) o).getCnName());
			} else if (o instanceof SearchResultBean) {
				// A suggestion reads as keyword, space, count, for example "火锅 1"; items of any
				// other type are skipped.
				out.add(((SearchResultBean) o).getKeyword() + " " + ((SearchResultBean) o).getCount());
			}
		}
		return out;
	}

	void waitForRows(ListView lv, String... expected) {
		waitUntil("rows " + Arrays.asList(expected), () -> rows(lv).equals(Arrays.asList(expected)));
	}

	/** Opens a filter bar's popup and picks a row of it. */
	static void pick(Activity a, int bar, int row) {
		a.findViewById(bar).performClick();
		// The filter's popup is the application's latest popup window; it must be showing before
		// the pick and closed after it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((ListView) popup.getContentView().findViewById(R.id.shop_item_listView)).performItemClick(null, row, row);
		assertFalse(popup.isShowing());
	}

	static PullListView results(Activity a) {
		return (PullListView) a.findViewById(R.id.merchant_listview);
	}

	@Test
	public void suggestionOpensItsResults() {
		returningUserIn(app(), "北京", "Beijing");
		SearchMerchantActivity search = openSearch();
		ListView suggestions = (ListView) search.findViewById(R.id.pulllistview);
		((EditText) search.findViewById(R.id.filter_edit)).setText("火锅");
		waitForRows(suggestions, "红炉火锅 1", "火锅 1");
		// Header count + 1 selects the second suggestion, "火锅 1".
		suggestions.performItemClick(null, suggestions.getHeaderViewsCount() + 1, 0);
		IconSearchActivity results = follow(search, IconSearchActivity.class);
		// Opening results finishes the search screen.
		assertTrue(search.isFinishing());
		waitForRows(results(results), "红炉火锅");
		assertEquals("火锅", text(results, R.id.search_name));
	}

	@Test
	public void noResultOffersAddingTheMerchant() {
		returningUserIn(app(), "北京", "Beijing");
		SearchMerchantActivity search = openSearch();
		ListView suggestions = (ListView) search.findViewById(R.id.pulllistview);
		((EditText) search.findViewById(R.id.filter_edit)).setText("pizza");
		// No hits still offers the typed text, with count 0.
		waitForRows(suggestions, "pizza 0");
		suggestions.performItemClick(null, suggestions.getHeaderViewsCount(), 0);
		IconSearchActivity results = follow(search, IconSearchActivity.class);
		View none = results.findViewById(R.id.title_layout_no_friends);
		waitUntil("no result view", () -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, results(results).getVisibility());
		// While logged out the add-merchant button leads to login; after logging in the same tap
		// opens the form.
		click(results, R.id.fault);
		follow(results, LoginActivity.class);
		logIn();
		click(results, R.id.fault);
		AddMerchantActivity add = follow(results, AddMerchantActivity.class);
		assertTrue(add.findViewById(R.id.cnName_real).hasOnClickListeners());
	}

	@Test
	public void resultsFollowCuisineSortAndDistance() {
		returningUserIn(app(), "北京", "Beijing");
		// The test location makes the distance filter usable in this test.
		ShopSteps.locateAt(39.9371, 116.4034);
		HomeIndexActivity home = open(HomeIndexActivity.class);
		Activity recommend = currentTab(home);
		click(recommend, R.id.sub_chinesefood);
		IconSearchActivity results = follow(recommend, IconSearchActivity.class);
		PullListView list = results(results);
		waitForRows(list, "老胡同饺子馆");
		// Row 0 of the cuisine filter lifts the cuisine restriction, so all three merchants of the
		// city appear.
		pick(results, R.id.item_icon, 0);
		waitUntil("all cuisines", () -> rows(list).size() == 3);
		pick(results, R.id.paixu_icon, 0);
		waitForRows(list, "老胡同饺子馆", "红炉火锅", "甜心糖水铺");
		// Row 3 of the distance filter leaves only the nearest merchant, shown at "1km".
		pick(results, R.id.distance_icon, 3);
		waitForRows(list, "老胡同饺子馆");
		assertEquals("1km", text(results, R.id.distance));
	}

	@Test
	public void enterSearchesAndResultsPageByTen() throws Exception {
		returningUserIn(app(), "北京", "Beijing");
		logIn();
		LogicProxy lp = new LogicProxy();
		// Eleven merchants named 面馆1 to 面馆11 in the stored city; each add must report result 1.
		for (int i = 1; i <= 11; i++) {
			assertEquals(1, lp.addMerchant("addShop", "面馆" + i, "", "北京市西城区西四北大街" + i + "号", "", "",
					"Beijing", "kc", "0", "0").getInt("result"));
		}
		SearchMerchantActivity search = openSearch();
		EditText field = (EditText) search.findViewById(R.id.filter_edit);
		field.setText("面馆");
		// The Enter key starts the search without choosing a suggestion.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		IconSearchActivity results = follow(search, IconSearchActivity.class);
		PullListView list = results(results);
		waitUntil("first page", () -> rows(list).size() == 10);
		// Without a location the distance filter stays shut.
		click(results, R.id.distance_icon);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		// The footer loads the eleventh result.
		list.footerView.performClick();
		waitUntil("second page", () -> rows(list).size() == 11);
		ListAdapter all = list.getAdapter();
		// The last adapter view is the end footer with its no-more-data text.
		assertTrue(texts(all.getView(all.getCount() - 1, null, list)).contains("没有更多数据了"));
	}

	@Test
	public void typeTwoGridOpensCategoryResults() {
		returningUserIn(app(), "北京", "Beijing");
		open(HomeIndexActivity.class);
		TypeTwoActivity types = open(TypeTwoActivity.class);
		GridView grid = (GridView) types.findViewById(R.id.type);
		// The click goes to the name view of grid cell 2, whose category is expected to be "火锅".
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.typeitem_name).performClick();
		IconSearchActivity results = follow(types, IconSearchActivity.class);
		waitForRows(results(results), "红炉火锅");
		assertEquals("火锅", text(results, R.id.search_name));
		// The type grid stays open behind the results.
		assertFalse(types.isFinishing());
	}

	@Test
	public void merchantActivityFiltersShowTheChoice() {
		MerchantActivity screen = open(MerchantActivity.class,
				new Intent(app(), MerchantActivity.class).putExtra("item", "中餐"));
		TextView cuisine = (TextView) screen.findViewById(R.id.merchant_item);
		assertEquals("中餐", cuisine.getText().toString());
		// Row 2 of the cuisine popup is "粤菜".
		pick(screen, R.id.item_linear, 2);
		assertEquals("粤菜", cuisine.getText().toString());
		// A touch beside the open popup closes it, and the next bar opens it again.
		screen.findViewById(R.id.distance_linear).performClick();
		// A touch at (1, 1) on the screen closes the distance popup opened just before.
		screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Row 3 of the sort popup sets the text checked below.
		pick(screen, R.id.paixu_linear, 3);
		assertEquals("费用从低到高",
				text(screen, R.id.merchant_paixu));
	}

	@Test
	public void fujinListsTheCityAndFiltersByCuisine() {
		returningUserIn(app(), "北京", "Beijing");
		open(HomeIndexActivity.class);
		FujinActivity nearby = open(FujinActivity.class);
		PullListView list = (PullListView) nearby.findViewById(R.id.listview_yimin);
		// The city's three merchants load first; then row 3 of the cuisine filter leaves one.
		waitUntil("city list", () -> rows(list).size() == 3);
		pick(nearby, R.id.itemlinear, 3);
		waitForRows(list, "红炉火锅");
	}
}
