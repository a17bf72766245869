/*
 * Tests the personal "my" tab and the screens it opens: logged-out prompts, restoring a stored
 * login, logging out, paged favourites and their removal, empty lists, my reviews and photos,
 * editing and deleting a photo's tag, the recently viewed history and linked accounts. Each test
 * arranges data through direct `LogicProxy` calls or the local history database, then drives the
 * screens and checks both what they show and what the server keeps. The row helpers skip header
 * and footer views, so counts are of data rows only. After `whileServerDown`, a test logs in
 * again, because the restarted server has no sessions.
 */
package com.talmeria.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;

import com.talmeria.comm.PullListView;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.bean.RecentlyBean;
import com.talmeria.main.zmit2.comment.InfoChoiceActivity;
import com.talmeria.main.zmit2.comment.MerchantInfoActivity;
import com.talmeria.main.zmit2.dao.DBManagerRecently;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.main.zmit2.jiaye.MerchantIconActivity;
import com.talmeria.main.zmit2.jiaye.MyCollectActivity;
import com.talmeria.main.zmit2.jiaye.MyPhotoItemActivity;
import com.talmeria.main.zmit2.jiaye.NewMyCommentActivity;
import com.talmeria.main.zmit2.jiaye.OtherLoginActivity;
import com.talmeria.main.zmit2.jiaye.RecentlyActivity;
import com.talmeria.main.zmit2.manager.HomeIndexActivity;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.model.AppData;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The personal page ("my" tab) and the screens it opens. */
public class PersonalJobsTest extends AppTest {
	/**
	 * Direct server calls, used to arrange data and check results alongside the UI.
	 */
	private final LogicProxy lp = new LogicProxy();

	@Test
	public void loggedOutMyTabOffersLogin() {
		JiaYeActivity my = myTab();
		// Logged out, the login entry shows and the exit button is hidden.
		assertEquals(View.VISIBLE, my.findViewById(R.id.clickLogin).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.exit).getVisibility());
		// Each entry sends a logged-out user to the login screen; `started` consumes the intent,
		// so every tap is checked on its own.
		for (int id : new int[] { R.id.jiaye_icon, R.id.collect, R.id.comment, R.id.sign, R.id.sanLogin }) {
			click(my, id);
			assertEquals(LoginActivity.class.getName(), started(my));
		}
		// Pulling to refresh while logged out raises the "您未登录" dialog, whose positive button also
		// leads to login.
		pull(my);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您未登录", shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(LoginActivity.class.getName(), started(my));
	}

	@Test
	public void myTabShowsTheStoredUserAndRefreshesOnPull() throws Exception {
		logIn();
		// The app starts again: only the preferences "login" remain.
		StaticString.isLogin = false;
		StaticString.user_name = "";
		StaticString.loginNum = "";
		StaticString.appData = new AppData();
		HomeIndexActivity home = open(HomeIndexActivity.class);
		// Home logs in by itself from the stored preferences.
		waitUntil("automatic login", () -> StaticString.isLogin);
		click(home, R.id.home_tab_my);
		JiaYeActivity my = (JiaYeActivity) currentTab(home);
		// The count is 2 because `logIn` above was the first login and this automatic one is the
		// second.
		waitUntil("user data", () -> "这是您第2次登录".equals(text(my, R.id.loginNum)));
		assertEquals("demo", text(my, R.id.newjiayename));
		assertEquals(View.GONE, my.findViewById(R.id.clickLogin).getVisibility());
		assertEquals("0", text(my, R.id.tv_score));
		assertEquals("2", text(my, R.id.tv_experience));
		assertEquals("停留时间：0小时0分钟", text(my, R.id.keepTime));
		// A favourite added on the server; after the refresh, the score goes from 0 to 1 and
		// experience from 2 to 3.
		lp.favShop("createFavShop", 1);
		pull(my);
		waitUntil("refreshed score", () -> "1".equals(text(my, R.id.tv_score)));
		assertEquals("3", text(my, R.id.tv_experience));
	}

	@Test
	public void logOutEndsTheSessionAndClearsTheUser() throws Exception {
		JiaYeActivity my = loggedInMyTab();
		pull(my);
		waitUntil("user shown", () -> my.findViewById(R.id.exit).getVisibility() == View.VISIBLE);
		// The session key and number are saved before logout, so the ended session can be tried
		// against the server later.
		int key = StaticString.appData.getUTMPKEY();
		int num = StaticString.appData.getUTMPNUM();
		click(my, R.id.exit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("logged out", () -> my.findViewById(R.id.clickLogin).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, my.findViewById(R.id.exit).getVisibility());
		assertEquals("", StaticString.user_name);
		SharedPreferences sp = app().getSharedPreferences("login", 0);
		// Logout clears the stored user name and login flag as well as the in-memory user.
		assertEquals("", sp.getString("username", null));
		assertFalse(sp.getBoolean("isLogin", true));
		click(my, R.id.collect);
		assertEquals(LoginActivity.class.getName(), started(my));
		// The server no longer knows the old session.
		StaticString.appData.setUTMPKEY(key);
		StaticString.appData.setUTMPNUM(num);
		StaticString.appData.setUTMPUSERID("demo");
		// The ended session now gets result 100 instead of data.
		assertEquals(100, lp.refreshJiaYeData("100014", "demo").getInt("result"));
	}

	@Test
	public void favouritesArePagedStartOverOnReturnAndAreRemovedByLongPress() throws Exception {
		JiaYeActivity my = loggedInMyTab();
		for (int i = 0; i < 6; i++) {
			lp.addMerchant("addShop", "新店" + i, "New " + i, "长安街" + i + "号", "", "", "Beijing", "zc", "39.9", "116.4");
		}
		// Shops 1 to 11 all become favourites: the existing ones plus the six just added.
		for (int id = 1; id <= 11; id++) {
			assertEquals(1, lp.favShop("createFavShop", id).getInt("result"));
		}
		click(my, R.id.collect);
		Intent next = shadowOf(my).getNextStartedActivity();
		assertEquals(MyCollectActivity.class.getName(), next.getComponent().getClassName());
		// Built through a controller so the test can later drive its lifecycle (pause, stop,
		// restart, resume).
		ActivityController<MyCollectActivity> ctl = Robolectric.buildActivity(MyCollectActivity.class, next).setup();
		MyCollectActivity c = ctl.get();
		ListView lv = (ListView) c.findViewById(R.id.listview_yimin);
		// 11 favourites with pages of 10: the first page holds 10, and the footer loads the 11th.
		waitUntil("first page", () -> rows(lv) == 10);
		((PullListView) lv).footerView.performClick();
		waitUntil("second page", () -> rows(lv) == 11);
		// The newest favourite comes first, so shop 1, favoured first, is last at index 10, and
		// 新店5 is first.
		assertEquals("老胡同饺子馆", text(row(lv, 10), R.id.merchant_name));
		assertEquals("新店5", text(shown(lv, 0), R.id.merchant_name));
		// A favourite opened and left again: the list starts over from its first page.
		row(lv, 10).performClick();
		assertEquals(MerchantInfoActivity.class.getName(), started(c));
		// Leaving and returning starts the list over from its first page.
		ctl.pause().stop().restart().resume();
		waitUntil("first page again", () -> rows(lv) == 10 && "新店5".equals(text(row(lv, 0), R.id.merchant_name)));
		shown(lv, 0).performLongClick();
		// The long press opens the remove question as a dialog.
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("是否取消收藏？", text(d.findViewById(R.id.tips_content)));
		// The next page comes in while the question is open.
		((PullListView) lv).footerView.performClick();
		waitUntil("second page again", () -> rows(lv) == 11);
		// Confirming removes 新店5; the server then holds 10 favourites, and the list reloads to one
		// page of 10.
		d.findViewById(R.id.dialog_ok).performClick();
		waitUntil("removed", () -> "取消收藏成功".equals(toast()));
		assertEquals(10, lp.getFavShop("getFavShop", 0, 20).getInt("count"));
		waitUntil("list reloaded", () -> rows(lv) == 10);
	}

	@Test
	public void favouritesThatFailedToLoadLoadFromTheirFooter() throws Exception {
		JiaYeActivity my = loggedInMyTab();
		click(my, R.id.collect);
		final MyCollectActivity[] c = new MyCollectActivity[1];
		whileServerDown(() -> {
			c[0] = follow(my, MyCollectActivity.class);
			// A failed load leaves exactly one footer, the one that retries.
			waitUntil("load failed", () -> ((ListView) c[0].findViewById(R.id.listview_yimin)).getFooterViewsCount() == 1);
		});
		logIn(); // the restarted server starts without sessions
		lp.favShop("createFavShop", 1);
		ListView lv = (ListView) c[0].findViewById(R.id.listview_yimin);
		((PullListView) lv).footerView.performClick();
		waitUntil("the favourite", () -> rows(lv) == 1);
	}

	@Test
	public void emptyListsShowTheirEnd() {
		JiaYeActivity my = loggedInMyTab();
		click(my, R.id.collect);
		MyCollectActivity c = follow(my, MyCollectActivity.class);
		waitUntil("no favourites", () -> atEnd((ListView) c.findViewById(R.id.listview_yimin)));
		click(my, R.id.comment);
		NewMyCommentActivity a = follow(my, NewMyCommentActivity.class);
		// Each empty list shows only its "没有更多数据了" footer.
		waitUntil("no reviews", () -> atEnd(page(a, 0)));
		click(a, R.id.tab_yimin_law);
		waitUntil("no photos", () -> atEnd(page(a, 1)));
		click(my, R.id.friend);
		RecentlyActivity r = follow(my, RecentlyActivity.class);
		// The recent list reads the local database, so no wait is needed.
		assertTrue(atEnd((ListView) r.findViewById(R.id.listView)));
	}

	@Test
	public void myReviewsAndPhotosLeftWhileLoadingStayQuiet() throws Exception {
		JiaYeActivity my = loggedInMyTab();
		click(my, R.id.comment);
		Intent mine = shadowOf(my).getNextStartedActivity();
		whileServerHangs(2, () -> Robolectric.buildActivity(NewMyCommentActivity.class, mine).setup().pause().stop().destroy());
		// A screen destroyed while its requests hang shows no toast.
		assertEquals(null, toast());
	}

	@Test
	public void myReviewsArePagedAndOpenTheirMerchant() throws Exception {
		JiaYeActivity my = loggedInMyTab();
		// Ten reviews of shop 1, then one of shop 4. The newest comes first, so row 0 is 港湾烧腊, and
		// row 10, on the second page, is the oldest, "第1次".
		for (int i = 1; i <= 10; i++) {
			ShopSteps.postReview(1, 4, "第" + i + "次来，饺子皮薄馅大，很好吃。");
		}
		ShopSteps.postReview(4, 4, "烧鸭叉烧都很正宗，下次还来。");
		click(my, R.id.comment);
		NewMyCommentActivity a = follow(my, NewMyCommentActivity.class);
		ListView lv = page(a, 0);
		waitUntil("first page", () -> rows(lv) == 10);
		assertEquals("港湾烧腊", text(row(lv, 0), R.id.dianpingName1));
		((PullListView) lv).footerView.performClick();
		waitUntil("second page", () -> rows(lv) == 11);
		assertEquals("第1次来，饺子皮薄馅大，很好吃。", text(row(lv, 10), R.id.dianpingContent1));
		// Each row's own button opens its merchant.
		row(lv, 0).findViewById(R.id.go_merchant).performClick();
		MerchantInfoActivity m = follow(a, MerchantInfoActivity.class);
		waitUntil("merchant shown", () -> texts(m.getWindow().getDecorView()).contains("港湾烧腊"));
	}

	@Test
	public void photoTypeAndTagChangeThroughTheTagPicker() throws Exception {
		ActivityController<MyPhotoItemActivity> c = myPhoto();
		MyPhotoItemActivity p = c.get();
		click(p, R.id.fix_photo);
		// The photo's type is changed to the environment type before the tag picker opens.
		click(p, R.id.env);
		click(p, R.id.info_real);
		// `peek` keeps the intent queued for `follow`, while `request` is kept to deliver the
		// picker's result.
		Intent request = shadowOf(p).peekNextStartedActivity();
		InfoChoiceActivity ch = follow(p, InfoChoiceActivity.class);
		// The photo screen is paused and stopped, as it would be behind the picker.
		c.pause().stop();
		GridView g = (GridView) ch.findViewById(R.id.choice);
		// The environment type offers two tags; the first is 大堂.
		waitUntil("tags", () -> g.getAdapter() != null && g.getAdapter().getCount() == 2);
		assertEquals("大堂", g.getAdapter().getItem(0));
		g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
		assertTrue(ch.isFinishing());
		// Restart, then the result, then resume: the result arrives before the screen resumes, as
		// on a device.
		c.restart();
		shadowOf(p).receiveResult(request, shadowOf(ch).getResultCode(), shadowOf(ch).getResultIntent());
		c.resume();
		assertEquals("大堂", text(p, R.id.name));
		click(p, R.id.submit);
		waitUntil("saved", () -> "修改成功".equals(toast()));
		// The server's record for the edited photo now has the environment type and the tag 大堂.
		JSONObject photo = new JSONArray(lp.getMyShopsPhotosList("getMyShopsPhotosList", 1).getString("data"))
				.getJSONObject(1);
		assertEquals("env", photo.getString("type"));
		assertEquals("大堂", photo.getString("img_name"));
	}

	@Test
	public void photoGetsANewTagAndIsDeleted() throws Exception {
		ActivityController<MyPhotoItemActivity> c = myPhoto();
		MyPhotoItemActivity p = c.get();
		click(p, R.id.fix_photo);
		click(p, R.id.info_real);
		InfoChoiceActivity ch = follow(p, InfoChoiceActivity.class);
		c.pause().stop();
		GridView g = (GridView) ch.findViewById(R.id.choice);
		waitUntil("tags", () -> g.getAdapter() != null && g.getAdapter().getCount() == 2);
		// The second cell opens a dialog for a tag of one's own.
		g.getAdapter().getView(1, null, g).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dianlog_yes).performClick();
		// An empty tag is refused and the dialog stays.
		assertEquals("请编辑内容", toast());
		((EditText) d.findViewById(R.id.input_et)).setText("锅贴");
		d.findViewById(R.id.dianlog_yes).performClick();
		assertTrue(ch.isFinishing());
		c.restart().resume();
		assertEquals("锅贴", text(p, R.id.disname));
		click(p, R.id.submit);
		waitUntil("saved", () -> "修改成功".equals(toast()));
		assertTrue(lp.getMyShopsPhotosList("getMyShopsPhotosList", 1).getString("data").contains("锅贴"));
		click(p, R.id.cut_cancel);
		d = ShadowDialog.getLatestDialog();
		assertEquals("是否确认删除？", text(d.findViewById(R.id.tips_content)));
		d.findViewById(R.id.dialog_ok).performClick();
		waitUntil("deleted", () -> "删除成功".equals(toast()) && p.isFinishing());
		// One of the two uploaded photos is left.
		assertEquals(1, new JSONArray(lp.getMyShopsPhotosList("getMyShopsPhotosList", 1).getString("data")).length());
	}

	@Test
	public void recentlyViewedListsReopensAndClears() throws Exception {
		JiaYeActivity my = loggedInMyTab();
		lp.favShop("createFavShop", 1);
		lp.favShop("createFavShop", 4);
		click(my, R.id.collect);
		MyCollectActivity c = follow(my, MyCollectActivity.class);
		ListView fav = (ListView) c.findViewById(R.id.listview_yimin);
		waitUntil("favourites", () -> rows(fav) == 2);
		final DBManagerRecently db = DBManagerRecently.getInstance(app());
		// Opening each favourite records a visit; the history count reaches 1 and then 2.
		for (int i = 0; i < 2; i++) {
			final int n = i + 1;
			row(fav, i).performClick();
			follow(c, MerchantInfoActivity.class);
			waitUntil("recorded", () -> db.getCount() == n);
		}
		click(my, R.id.friend);
		RecentlyActivity r = follow(my, RecentlyActivity.class);
		ListView lv = (ListView) r.findViewById(R.id.listView);
		assertEquals(2, rows(lv));
		// The last opened comes first: favourites list shop 4 before shop 1, so shop 1 was opened
		// last and heads the history.
		assertEquals("老胡同饺子馆", text(row(lv, 0), R.id.recently_title));
		assertEquals("港湾烧腊", text(row(lv, 1), R.id.recently_title));
		// Row 1 is 港湾烧腊, shop 4.
		lv.performItemClick(row(lv, 1), lv.getHeaderViewsCount() + 1, 0);
		Intent again = shadowOf(r).getNextStartedActivity();
		assertEquals(4, again.getIntExtra("shop_id", 0));
		MerchantInfoActivity m = open(MerchantInfoActivity.class, again);
		waitUntil("merchant shown", () -> texts(m.getWindow().getDecorView()).contains("港湾烧腊"));
		assertEquals(1, db.queryRecently(20, 0).get(0).id);
		click(r, R.id.cancel);
		// Clearing empties both the list and the database.
		assertEquals(0, rows(lv));
		assertEquals(0, db.getCount());
	}

	@Test
	public void recentlyViewedPagesThroughALongHistory() {
		DBManagerRecently db = DBManagerRecently.getInstance(app());
		// 45 records are written straight to the history database, with ids 1 to 45.
		for (int i = 1; i <= 45; i++) {
			RecentlyBean b = new RecentlyBean();
			b.id = i;
			b.name = "店" + i;
			b.address = "";
			b.time = "2024/03/09";
			db.insert(b);
		}
		JiaYeActivity my = myTab();
		click(my, R.id.friend);
		RecentlyActivity r = follow(my, RecentlyActivity.class);
		PullListView lv = (PullListView) r.findViewById(R.id.listView);
		// Pages of 20: scrolling to the end gives 40, and the footer then loads the last 5, giving
		// 45.
		assertEquals(20, rows(lv));
		scrollToEnd(lv);
		assertEquals(40, rows(lv));
		// A tap on the footer loads the next page too.
		lv.footerView.performClick();
		assertEquals(45, rows(lv));
		scrollToEnd(lv);
		// A further scroll past the last page adds nothing.
		assertEquals(45, rows(lv));
		// The first record inserted is at the bottom, at index 44.
		assertEquals("店1", text(row(lv, 44), R.id.recently_title));
	}

	@Test
	public void linkedAccountsBindAndUnbind() throws Exception {
		JiaYeActivity my = loggedInMyTab();
		// One account is linked on the server before the screen opens.
		lp.requestBound("1205", "qzone_42", "5", "dianping");
		click(my, R.id.sanLogin);
		OtherLoginActivity o = follow(my, OtherLoginActivity.class);
		waitUntil("bound list", () -> "已绑定".equals(text(o, R.id.tv_weixin)));
		CheckBox sina = (CheckBox) o.findViewById(R.id.switch3);
		sina.performClick();
		// The first sign-in is cancelled, so the switch goes back to unchecked.
		waitUntil("sign-in cancelled", () -> "授权已取消".equals(toast()));
		assertFalse(sina.isChecked());
		// The next sign-in returns user 777, which the server stores as "weibo_777".
		SinaWeibo.setNextUserId("777");
		sina.performClick();
		waitUntil("bound", () -> "绑定成功".equals(toast()));
		assertEquals("已绑定", text(o, R.id.tv_sina));
		o.findViewById(R.id.switch4).performClick();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// Unlinking asks for confirmation first.
		assertEquals("解绑后账号不能找回,是否继续解绑?", text(d.findViewById(R.id.tips_content)));
		d.findViewById(R.id.dialog_ok).performClick();
		waitUntil("unbound", () -> "解绑成功".equals(toast()));
		assertEquals("未绑定", text(o, R.id.tv_weixin));
		JSONArray bound = new JSONArray(lp.requestUserBoundList("1204", "dianping").getString("data"));
		// Only the newly linked account remains on the server.
		assertEquals(1, bound.length());
		assertEquals("weibo_777", bound.getJSONObject(0).getString("UUID"));
	}

	// ---- helpers

	/** The launcher's "my" tab, as a user opens it. */
	private JiaYeActivity myTab() {
		// Opens a new home each time and taps its "my" tab.
		HomeIndexActivity home = open(HomeIndexActivity.class);
		click(home, R.id.home_tab_my);
		return (JiaYeActivity) currentTab(home);
	}

	/** The "my" tab after logging in through its login entry. */
	private JiaYeActivity loggedInMyTab() {
		JiaYeActivity my = myTab();
		click(my, R.id.clickLogin);
		// The login entry must lead to the login screen before `logIn` runs.
		assertEquals(LoginActivity.class.getName(), started(my));
		logIn();
		return my;
	}

	/** A pull down on the page's refresh view, released past the header. */
	private void pull(JiaYeActivity my) {
		View v = my.findViewById(R.id.refresh_root);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// Down at y 0, then move and up at y 900, all at x 0; `idle` lets the refresh run.
			v.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 900, 0));
		}
		idle();
	}

	/**
	 * Two photos uploaded to shop 1 as the photo screen does, then my tab, my reviews and photos, the photo tab,
	 * the shop's album and the dish photo "饺子".
	 */
	@Test
	public void albumThatFailedToLoadLoadsFromItsFooter() throws Exception {
		MerchantBean shop = new MerchantBean();
		shop.setShop_id(1);
		final MerchantIconActivity[] album = new MerchantIconActivity[1];
		whileServerDown(() -> {
			// The album is opened straight from an intent carrying a shop with only its id set,
			// while the server is down.
			album[0] = open(MerchantIconActivity.class, new Intent(app(), MerchantIconActivity.class).putExtra("merchant", shop));
			waitUntil("load failed", () -> toast() != null);
		});
		logIn();
		// After logging in, one photo is uploaded, so the footer's reload finds a single cell.
		uploadPhoto("dish", "饺子");
		PullListView photos = (PullListView) album[0].findViewById(R.id.pulllistview);
		photos.footerView.performClick();
		waitUntil("my photo", () -> cells(photos).getCount() == 1);
	}

	private void uploadPhoto(String type, String name) throws Exception {
		File pic = new File(app().getCacheDir(), "pic.jpg");
		FileOutputStream out = new FileOutputStream(pic);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		// The file's three bytes are uploaded as one photo of shop 1 under the given type and
		// name; result 1 means it was stored.
		assertEquals(1, lp.wtSendUserImage("uploadPhotos", 1, type, name, "lihai", pic.getPath()).getInt("result"));
	}

	private ActivityController<MyPhotoItemActivity> myPhoto() throws Exception {
		JiaYeActivity my = loggedInMyTab();
		uploadPhoto("dish", "饺子");
		uploadPhoto("env", "大堂");
		click(my, R.id.comment);
		NewMyCommentActivity a = follow(my, NewMyCommentActivity.class);
		click(a, R.id.tab_yimin_law);
		ListView shops = page(a, 1);
		// Page 1 lists one shop holding both uploads (" 2张").
		waitUntil("my shops", () -> cells(shops).getCount() == 1);
		View shop = cells(shops).getView(0, null, shops);
		assertEquals("老胡同饺子馆", text(shop, R.id.caiming));
		assertEquals(" 2张", text(shop, R.id.icon_count));
		shop.findViewById(R.id.image_rela).performClick();
		MerchantIconActivity album = follow(a, MerchantIconActivity.class);
		ListView photos = (ListView) album.findViewById(R.id.pulllistview);
		waitUntil("my photos", () -> cells(photos).getCount() == 2);
		// Cell 1 is the dish photo 饺子.
		View dish = cells(photos).getView(1, null, photos);
		assertEquals("饺子", text(dish, R.id.caiming));
		dish.findViewById(R.id.image_rela).performClick();
		Intent next = shadowOf(album).getNextStartedActivity();
		assertEquals(MyPhotoItemActivity.class.getName(), next.getComponent().getClassName());
		// The controller is returned so tests can pause and restart the photo screen around the
		// tag picker.
		return Robolectric.buildActivity(MyPhotoItemActivity.class, next).setup();
	}

	/** The list of page i of my reviews and photos. */
	private ListView page(NewMyCommentActivity a, int i) {
		// Idling first lets the pager attach its fragment. The tag follows the pager adapter's
		// naming, "android:switcher:" + pager id + ":" + position.
		idle();
		return (ListView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i)
				.getView().findViewById(R.id.pulllistview);
	}

	/** The grid cells inside a list whose rows each hold several cells (0 cells before it has any). */
	static ListAdapter cells(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// The adapter must be a `HeaderViewListAdapter`; the adapter that it wraps holds the cell
		// adapter in its field `mAdapter`. With no adapter yet, an empty `ArrayAdapter` gives 0
		// cells.
		return a != null ? ReflectionHelpers.<ListAdapter>getField(((HeaderViewListAdapter) a).getWrappedAdapter(),
				"mAdapter") : new ArrayAdapter<String>(lv.getContext(), 0);
	}

	static int rows(ListView lv) {
		// For example, a count of 12 with 1 header and 1 footer gives 10 rows; no adapter gives 0.
		return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static View row(ListView lv, int i) {
		// Builds a new view for data row i, which is not necessarily the one on screen.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/** The list has no rows and ends with its "no more data" footer. */
	static boolean atEnd(ListView lv) {
		if (lv.getAdapter() == null || rows(lv) != 0) {
			return false;
		}
		// The last adapter position is the footer; its text must be "没有更多数据了".
		View last = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		return last instanceof TextView && "没有更多数据了".equals(text(last));
	}

	/** Row i as the list shows it now. */
	static View shown(ListView lv, int i) {
		// The child index is the position less the first visible one; for example, with 1 header
		// and the top shown, row 0 is child 1. A row that is off screen gives null.
		return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static String text(View root, int id) {
		return text(root.findViewById(id));
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	/** The class name of the activity the given one started last, or null. */
	static String started(Activity a) {
		// Taking the intent consumes it, so a second call returns the next one or null.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}
}
