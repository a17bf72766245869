package com.talmeria.test;

import static com.talmeria.test.HomeJobsTest.names;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.ImageBean;
import com.talmeria.main.zmit2.comment.MerchantInfoActivity;
import com.talmeria.main.zmit2.comment.SearchActivity;
import com.talmeria.main.zmit2.comment.SortActivity;
import com.talmeria.main.zmit2.manager.HomeIndexActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Issue 6: the five rankings of SortActivity. */
public class RankingJobsTest extends AppTest {

	/** Posts a review as DianPingActivity sends it. */
	private void review(int shop, int avg, int taste, int env, int sev) throws Exception {
		String[] reply = { null };
		new HttpUtils().send(HttpRequest.HttpMethod.POST, StaticString.DIANPING_HOST,
				new LogicProxy().requestComment("shopComment", shop, avg, taste, env, sev,
						"味道环境服务都还可以，下次再来试试别的菜。", "30", "X", "X", 0, 0, new ArrayList<ImageBean>()),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						reply[0] = info.result;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						reply[0] = msg;
					}
				});
		waitUntil("the review", () -> reply[0] != null);
		assertEquals(1, new JSONObject(reply[0]).getInt("result"));
	}

	@Test
	public void rankingsOrderTheCitysMerchantsByVisitsAndScores() throws Exception {
		logIn();
		review(1, 5, 3, 4, 3);
		review(2, 4, 5, 3, 4);
		review(3, 3, 4, 5, 5);
		new LogicProxy().requestMerchant("shop_info", 2, 2, 2);

		ActivityController<HomeIndexActivity> home = HomeJobsTest.start(app(), "北京", "Beijing");
		home.get().findViewById(R.id.home_tab_search).performClick();
		SearchActivity search = (SearchActivity) currentTab(home.get());
		search.findViewById(R.id.ll_rank).performClick();
		SortActivity sort = follow(search, SortActivity.class);
		String a = "老胡同饺子馆", b = "红炉火锅", c = "甜心糖水铺";
		int[] tabs = { R.id.tab_week, R.id.tab_best, R.id.tab_taste, R.id.tab_enviroment, R.id.tab_service };
		String[][] orders = { { b, a, c }, { a, b, c }, { b, c, a }, { c, a, b }, { c, b, a } };
		for (int i = 0; i < tabs.length; i++) {
			click(sort, tabs[i]);
			int page = i;
			ListView list = (ListView) sort.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.paihang_pager + ":" + page).getView()
					.findViewById(R.id.listview_yimin);
			waitUntil("ranking " + i, () -> names(list).equals(asList(orders[page])));
		}
		ListView service = (ListView) sort.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.paihang_pager + ":4").getView().findViewById(R.id.listview_yimin);
		service.getAdapter().getView(service.getHeaderViewsCount(), null, service).performClick();
		Intent opened = shadowOf(sort).getNextStartedActivity();
		assertEquals(MerchantInfoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(3, opened.getIntExtra("shop_id", 0));
	}
}
