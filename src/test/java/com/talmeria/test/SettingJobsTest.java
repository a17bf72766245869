/*
 * Exercises the settings screen reached as a user would, and what its entries do: the image cache
 * size and clear, the version label and store link, feedback posting, the recommended-apps list
 * with paging, and the connectivity receiver. Most tests start from settings(), then check the
 * views, the next started intent, toasts, the board read through DatasFactory, or the shared
 * StaticString.netState flag.
 */
package com.talmeria.test;

import static com.talmeria.test.PersonalJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.main.zmit2.manager.HomeIndexActivity;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.main.zmit2.setting.AboutUsPostingActivity;
import com.talmeria.main.zmit2.setting.SettingActivity;
import com.talmeria.main.zmit2.setting.ZmitSettingRecommendApp;
import com.talmeria.model.StaticString;
import com.talmeria.util.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen, recommended apps and the network receivers. */
public class SettingJobsTest extends AppTest {

	/** Settings as the app opens it: launcher, "my" tab, the settings icon. */
	private SettingActivity settings() {
		HomeIndexActivity home = open(HomeIndexActivity.class);
		// The settings icon lives on the "my" tab's activity, so that tab is selected before the
		// icon is looked up.
		home.getTabHost().setCurrentTabByTag("my");
		JiaYeActivity my = (JiaYeActivity) currentTab(home);
		my.findViewById(R.id.setting_iv).performClick();
		idle();
		return follow(my, SettingActivity.class);
	}

	@Test
	public void cacheSizeShownAndClearedAfterConfirming() throws Exception {
		// A 2048-byte file in the "shop" folder gives a known size: 2048 / 1024 shows as "2.00K".
		File dir = new File(SystemUtil.getImgThumbnailDirExceptChat(), "shop");
		// mkdirs returns true only if it created the folder, so this also proves the folder did
		// not exist yet.
		assertTrue(dir.mkdirs());
		FileOutputStream out = new FileOutputStream(new File(dir, "a.jpg"));
		out.write(new byte[2048]);
		out.close();
		SettingActivity s = settings();
		assertEquals("2.00K", text(s, R.id.setting_clear_size));

		click(s, R.id.setting_clear_catch);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要清理当前缓存的图片吗？", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(new File(dir, "a.jpg").exists());

		click(s, R.id.setting_clear_catch);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming deletes the whole "shop" folder, not just the file, and the size label then
		// reads "0K".
		assertFalse(dir.exists());
		assertEquals("0K", text(s, R.id.setting_clear_size));
	}

	@Test
	public void versionShownAndRatingOpensStorePage() {
		SettingActivity s = settings();
		assertEquals("1.0", text(s, R.id.zmit_setting_app_versionName));
		click(s, R.id.zmit_setting_score);
		Intent store = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("com.talmeria.main1", store.getData().getQueryParameter("id"));
	}

	@Test
	public void feedbackIsPostedToTheBoard() {
		logIn();
		SettingActivity s = settings();
		click(s, R.id.zmit_setting_feedback);
		AboutUsPostingActivity post = follow(s, AboutUsPostingActivity.class);
		((EditText) post.findViewById(R.id.content)).setText("希望增加夜宵分类");
		click(post, R.id.submit);
		// The posting screen finishes only once the submit completes, which is not immediate, so
		// the test waits on isFinishing before checking the toast.
		waitUntil("feedback sent", () -> post.isFinishing());
		assertEquals(app().getString(R.string.feedback_ok), toast());

		List<ArticleBean> board = DatasFactory.getInstance().loadBoardArticleList(1, 0, 20);
		// The board article carries the fixed feedback_title, not the typed text.
		assertEquals(app().getString(R.string.feedback_title), board.get(0).getTitle());
		assertEquals("demo", board.get(0).getWriter());
	}

	@Test
	public void feedbackNeedsLoginAndText() {
		SettingActivity s = settings();
		click(s, R.id.zmit_setting_feedback);
		// Without logIn, the feedback entry opens LoginActivity instead of the posting screen.
		follow(s, LoginActivity.class);

		logIn();
		click(s, R.id.zmit_setting_feedback);
		AboutUsPostingActivity post = follow(s, AboutUsPostingActivity.class);
		((EditText) post.findViewById(R.id.content)).setText("   ");
		click(post, R.id.submit);
		assertEquals(app().getString(R.string.feedback_empty), toast());
		assertFalse(post.isFinishing());
		assertTrue(DatasFactory.getInstance().loadBoardArticleList(1, 0, 20).isEmpty());
	}

	@Test
	public void recommendedAppsListedAndRowOpensItsLink() {
		SettingActivity s = settings();
		click(s, R.id.setting_recommend_app);
		ZmitSettingRecommendApp apps = follow(s, ZmitSettingRecommendApp.class);
		ListView list = (ListView) apps.findViewById(R.id.setting_recommend_app_listview);
		// The list fills asynchronously, so the test waits for one title before checking the
		// others.
		waitUntil("apps listed", () -> texts(list).contains("华人论坛"));
		assertTrue(texts(list).contains("城市点评"));
		assertTrue(texts(list).contains("海外华人的生活论坛"));

		ForumJobsTest.row(list, "华人论坛").findViewById(R.id.app_download).performClick();
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://example.com/apps/forum.apk", open.getDataString());
	}

	@Test
	public void recommendedAppsPageAgainAfterARefresh() {
		// Reaches the server's private app list by reflection and adds 15 copies of its first
		// entry; with the two apps seen above that makes 17, a full first page of 15 and a second
		// page of 2.
		List<Object> apps = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "apps");
		for (int i = 0; i < 15; i++) {
			apps.add(apps.get(0));
		}
		SettingActivity s = settings();
		click(s, R.id.setting_recommend_app);
		ZmitSettingRecommendApp screen = follow(s, ZmitSettingRecommendApp.class);
		ListView list = (ListView) screen.findViewById(R.id.setting_recommend_app_listview);
		// In the second round a pull to refresh must drop back to the first 15 rows and page to 17
		// again, not keep or double the old ones.
		for (int round = 0; round < 2; round++) {
			if (round > 0) {
				HomeJobsTest.pull(list);
			}
			waitUntil("first page", () -> PersonalJobsTest.rows(list) == 15);
			scrollToEnd(list);
			waitUntil("second page", () -> PersonalJobsTest.rows(list) == 17);
		}
	}

	@Test
	public void connectivityBroadcastKeepsNetworkState() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// The flag starts at the opposite of the expected value, so the assert proves the receiver
		// wrote it.
		StaticString.netState = true;
		app().sendBroadcast(change);
		idle();
		assertFalse(StaticString.netState);

		// The same broadcast with a connected active network must set the flag back to true.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app().sendBroadcast(change);
		idle();
		assertTrue(StaticString.netState);
	}
}
