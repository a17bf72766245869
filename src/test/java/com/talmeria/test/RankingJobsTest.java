/*
 * Tests of the ranking screen reached from the search tab. The first test seeds three reviews with
 * different scores plus one merchant detail request, then checks the merchant order under each of
 * the five tabs and opens a merchant from a row. The second stops the server before the rankings
 * open, checks the failure message and the empty list, then restarts the server on the same port
 * and recovers by a pull. ranking() finds a pager page's list through the fragment tag
 * "android:switcher:<pager id>:<position>", which exists only for pages the pager currently holds.
 */
package com.talmeria.test;

import static com.talmeria.test.HomeJobsTest.names;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.comment.MerchantInfoActivity;
import com.talmeria.main.zmit2.comment.SearchActivity;
import com.talmeria.main.zmit2.comment.SortActivity;
import com.talmeria.main.zmit2.manager.HomeIndexActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.server.ReplacementServer;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The five rankings of SortActivity. */
public class RankingJobsTest extends AppTest {

	@Test
	public void rankingsOrderTheCitysMerchantsByVisitsAndScores() throws Exception {
		logIn();
		String text = "味道环境服务都还可以，下次再来试试别的菜。";
		// One review for each of three merchants with different scores, so that each ranking tab
		// gets its own order.
		ShopSteps.postReview(1, 5, 3, 4, 3, text);
		ShopSteps.postReview(2, 4, 5, 3, 4, text);
		ShopSteps.postReview(3, 3, 4, 5, 5, text);
		// A detail request for one merchant; the weekly tab's expected order (orders[0]) puts b
		// first.
		new LogicProxy().requestMerchant("shop_info", 2, 2, 2);

		ActivityController<HomeIndexActivity> home = HomeJobsTest.start(app(), "北京", "Beijing");
		home.get().findViewById(R.id.home_tab_search).performClick();
		SearchActivity search = (SearchActivity) currentTab(home.get());
		search.findViewById(R.id.ll_rank).performClick();
		SortActivity sort = follow(search, SortActivity.class);
		String a = "老胡同饺子馆", b = "红炉火锅", c = "甜心糖水铺";
		int[] tabs = { R.id.tab_week, R.id.tab_best, R.id.tab_taste, R.id.tab_enviroment, R.id.tab_service };
		// orders[i] is the expected order under tabs[i]; for example, tab_best expects a, b, c and
		// tab_service expects c, b, a.
		String[][] orders = { { b, a, c }, { a, b, c }, { b, c, a }, { c, a, b }, { c, b, a } };
		for (int i = 0; i < tabs.length; i++) {
			click(sort, tabs[i]);
			// Looked up after the click because the page's fragment and its view are only reliably
			// present once that tab is selected.
			ListView list = ranking(sort, i);
			List<String> order = asList(orders[i]);
			waitUntil("ranking " + i, () -> names(list).equals(order));
		}
		// back to the first tab, whose page the pager had let go
		click(sort, R.id.tab_week);
		ListView week = ranking(sort, 0);
		waitUntil("weekly hot again", () -> names(week).equals(asList(orders[0])));
		ListView service = ranking(sort, 4);
		// Position getHeaderViewsCount() is the first data row, which is c in the service ranking.
		service.getAdapter().getView(service.getHeaderViewsCount(), null, service).performClick();
		Intent opened = shadowOf(sort).getNextStartedActivity();
		assertEquals(MerchantInfoActivity.class.getName(), opened.getComponent().getClassName());
		// shop id 3 belongs to c, the merchant of the third postReview above.
		assertEquals(3, opened.getIntExtra("shop_id", 0));
	}

	@Test
	public void aRankingThatFailedToLoadShowsOnAPull() {
		ActivityController<HomeIndexActivity> home = HomeJobsTest.start(app(), "北京", "Beijing");
		home.get().findViewById(R.id.home_tab_search).performClick();
		SearchActivity search = (SearchActivity) currentTab(home.get());
		// The network is gone while the rankings open, and back before the pull.
		int port = server.port();
		server.stop();
		search.findViewById(R.id.ll_rank).performClick();
		SortActivity sort = follow(search, SortActivity.class);
		ListView week = ranking(sort, 0);
		// The footer appears once loading has ended, here with a failure, so it serves as the
		// signal to check the toast.
		waitUntil("the ranking's end", () -> week.getFooterViewsCount() == 1);
		assertEquals("网络连接失败，请检查网络", toast());
		assertTrue(names(week).isEmpty());
		// The new instance replaces the field, so later code that uses server talks to the running
		// one.
		server = ReplacementServer.start(port);
		HomeJobsTest.pull(week);
		// Three rows show that the pull loaded the ranking the first attempt missed.
		waitUntil("weekly hot", () -> names(week).size() == 3);
	}

	private static ListView ranking(SortActivity sort, int page) {
		return (ListView) sort.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.paihang_pager + ":" + page).getView()
				.findViewById(R.id.listview_yimin);
	}
}
