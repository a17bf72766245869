/*
 * Drives the friend and blacklist pages and the favourite-merchants fragment against the
 * replacement server. Test data is made directly through one LogicProxy, the screen is driven by
 * clicks, long presses and filter text, and the result is checked both in the list rows and in the
 * server's own lists. The fragment tests host MyCollectMerchant in a bare FragmentActivity and use
 * whileServerHangs and whileServerDown to reach its loading and failure paths.
 */
package com.talmeria.test;

import static com.talmeria.test.PersonalJobsTest.rows;
import static com.talmeria.test.PersonalJobsTest.shown;
import static com.talmeria.test.PersonalJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talmeria.comm.PullListView;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.comment.MerchantInfoActivity;
import com.talmeria.main.zmit2.comment.fragment.MyCollectMerchant;
import com.talmeria.main.zmit2.jiaye.NewMyFriendActivity;
import com.talmeria.main.zmit2.register.ZmitUserInfo;
import com.talmeria.model.LogicProxy;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The friend and blacklist pages and the favourites fragment. Nothing in the app opens them, so each
 * is opened as its code offers: NewMyFriendActivity on its own, MyCollectMerchant in a plain host.
 */
public class FriendJobsTest extends AppTest {
	/**
	 * One proxy per test instance for the direct server calls that set up and check data.
	 */
	private final LogicProxy lp = new LogicProxy();

	@Test
	public void friendsAndBlacklistAreFilteredAndRemoved() throws Exception {
		logIn();
		lp.addFriend("demo", "alice");
		NewMyFriendActivity f = open(NewMyFriendActivity.class);
		ListView friends = (ListView) f.findViewById(R.id.mit_my_friend_listview);
		// Waits for the first load; the long-press hint toast appears with it.
		waitUntil("friends", () -> rows(friends) == 1);
		assertEquals("长按可删除", toast());
		EditText filter = (EditText) f.findViewById(R.id.mit_my_friend_inputET);
		// Filtering runs on the rows already loaded, so idling is enough without waiting for the
		// server.
		filter.setText("bob");
		idle();
		assertEquals(0, rows(friends));
		filter.setText("ALI");
		idle();
		assertEquals("alice", text(shown(friends, 0), R.id.mit_my_friend_name));
		// The row's info area starts the profile screen with the friend's name as userName.
		shown(friends, 0).findViewById(R.id.mit_userinfo).performClick();
		Intent info = shadowOf(f).getNextStartedActivity();
		assertEquals(ZmitUserInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("alice", info.getStringExtra("userName"));
		// Removal asks for confirmation and then deletes on the server, as the proxy's empty
		// friend list below confirms.
		remove(shown(friends, 0), "确认删除好友？");
		waitUntil("friend removed", () -> rows(friends) == 0);
		assertEquals(0, new JSONArray(lp.getMyFriendList("demo", null).getString("data")).length());

		lp.sendBlackList("demo", "alice");
		// This button switches the same screen to the blacklist, reusing the same list view ID.
		click(f, R.id.all);
		ListView black = (ListView) f.findViewById(R.id.mit_my_friend_listview);
		waitUntil("blacklist", () -> rows(black) == 1);
		remove(shown(black, 0), "确认拉出黑名单？");
		waitUntil("unblocked", () -> rows(black) == 0);
		assertEquals(0, new JSONArray(lp.getMyBlackList("demo", null).getString("data")).length());
	}

	@Test
	public void collectMerchantFragmentLeftWhileLoadingStaysQuiet() throws Exception {
		logIn();
		// The fragment's first request is held unanswered while its host is torn down; the helper
		// then fails the held request and runs the main looper, so the late answer reaches a
		// fragment whose host is gone and the test passes if nothing throws.
		whileServerHangs(1, () -> {
			ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
			host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyCollectMerchant()).commit();
			idle();
			host.pause().stop().destroy();
		});
	}

	@Test
	public void collectMerchantFragmentListsAndRemovesFavourites() throws Exception {
		logIn();
		// Two favourites are made directly: shops 1 and 4.
		lp.favShop("createFavShop", 1);
		lp.favShop("createFavShop", 4);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyCollectMerchant()).commit();
		idle();
		assertEquals("长按获取更多操作", toast());
		ListView lv = (ListView) host.findViewById(R.id.listview);
		waitUntil("favourites", () -> rows(lv) == 2);
		// The later favourite, shop 4, is listed first, so the second row opens shop 1.
		assertEquals("港湾烧腊", text(shown(lv, 0), R.id.merchant_name));
		shown(lv, 1).performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(MerchantInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("shop_id", 0));
		shown(lv, 0).performLongClick();
		idle();
		// The remove confirmation is a plain dialog with its own layout, so it is read by its view
		// IDs rather than as an alert.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("是否取消收藏？", text(d.findViewById(R.id.tips_content)));
		d.findViewById(R.id.dialog_ok).performClick();
		waitUntil("removed", () -> "取消收藏成功".equals(toast()) && rows(lv) == 1);
		assertEquals("老胡同饺子馆", text(shown(lv, 0), R.id.merchant_name));
		// The server's favourite count drops from 2 to 1.
		assertEquals(1, lp.getFavShop("getFavShop", 0, 10).getInt("count"));
	}

	@Test
	public void collectMerchantFragmentThatFailedToLoadLoadsFromItsFooter() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		whileServerDown(() -> {
			// With the server down the first load fails, which leaves a footer to retry from.
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyCollectMerchant()).commit();
			waitUntil("load failed", () -> ((ListView) host.findViewById(R.id.listview)).getFooterViewsCount() == 1);
		});
		logIn(); // the restarted server starts without sessions
		lp.favShop("createFavShop", 1);
		ListView lv = (ListView) host.findViewById(R.id.listview);
		((PullListView) lv).footerView.performClick();
		waitUntil("the favourite", () -> rows(lv) == 1);
	}

	/** Long press on a row, then OK in the confirmation. */
	private void remove(View row, String question) {
		// The long press goes to the row's info area, which holds the listener, not to the row
		// itself.
		row.findViewById(R.id.mit_userinfo).performLongClick();
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation's title tells the two lists apart: removing a friend or taking a user
		// off the blacklist.
		assertEquals(question, shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
