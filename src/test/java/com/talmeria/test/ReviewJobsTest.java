/*
 * Tests of a merchant's review list and of the review form, built on ShopSteps helpers that post
 * reviews directly, open shop screens, write pictures and tap score buttons. The list tests post
 * reviews first and then check paging by ten, pull to refresh and the star filter menu. The form
 * tests go through validation in the order the form checks it, attach one camera and one album
 * photo, and check the result both on screen and through LogicProxy. menuRow, find and photoOf
 * reach into the laid-out view tree to tap what the user would.
 */
package com.talmeria.test;

import static com.talmeria.test.HomeJobsTest.pull;
import static com.talmeria.test.PersonalJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.special.ResideMenu.ResideMenu;
import com.talmeria.comm.PullListView;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.comment.CommentListActivity;
import com.talmeria.main.zmit2.comment.DianPingActivity;
import com.talmeria.main.zmit2.comment.ImageDetailsActivity;
import com.talmeria.main.zmit2.comment.MerchantInfoActivity;
import com.talmeria.main.zmit2.comment.SuccessActivity;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.main.zmit2.jiaye.NewMyCommentActivity;
import com.talmeria.main.zmit2.wt.ImageGridActivity;
import com.talmeria.model.LogicProxy;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A merchant's reviews, writing one, editing and deleting my own. */
public class ReviewJobsTest extends ShopSteps {
	/**
	 * Seventeen characters, so it passes the form's minimum of 15 that the validation test checks.
	 */
	static final String TEXT = "饺子皮薄馅大，汤也很鲜，下次还来。";

	@Test
	public void reviewsArePagedRefreshedAndFilteredByStars() throws Exception {
		logIn();
		File photo = picture(app().getCacheDir(), "dish.jpg");
		// The stars are i % 5 + 1, giving 1,2,3,4,5,1,2,3,4,5,1,2 across twelve reviews: two
		// five-star (i = 4, 9) and three one-star (i = 0, 5, 10); only review 0 has a photo.
		for (int i = 0; i < 12; i++) {
			postReview(1, i % 5 + 1, "第" + i + "条点评，味道不错，服务也好。", i == 0 ? new File[] { photo } : new File[0]);
		}
		MerchantInfoActivity shop = openShop(HUTONG);
		click(shop, R.id.dianping);
		final CommentListActivity reviews = follow(shop, CommentListActivity.class);
		final PullListView list = (PullListView) reviews.findViewById(R.id.pulllistview);
		// Pages hold 10 rows; tapping the footer loads the remaining 2 of 12.
		waitUntil("first page", () -> rows(list) == 10);
		list.footerView.performClick();
		waitUntil("second page", () -> rows(list) == 12);

		postReview(1, 5, "刚刚写的一条点评，还会再来的。");
		// A pull reloads from the first page, so the count drops back to 10 while the newest
		// review appears.
		pull(list);
		waitUntil("refreshed", () -> rows(list) == 10 && shows(reviews, "刚刚写的一条点评，还会再来的。"));

		click(reviews, R.id.dianping);
		// Row 0 of the star menu is all reviews, 12 + 1 = 13.
		assertEquals(list("全部点评", "(13)"), texts(menuRow(reviews, 0)));
		// The new five-star review joins the two from the loop: 3.
		assertEquals(list("五星点评", "(3)"), texts(menuRow(reviews, 1)));
		menuRow(reviews, 1).performClick();
		waitUntil("five stars", () -> rows(list) == 3);
		assertEquals("五星点评", text(reviews, R.id.comment_list_title));

		// Menu rows run from five stars at row 1 down to one star at row 5.
		menuRow(reviews, 5).performClick();
		waitUntil("one star", () -> rows(list) == 3 && shows(reviews, "第0条点评，味道不错，服务也好。"));
		assertEquals("一星点评", text(reviews, R.id.comment_list_title));
		// The only photo belongs to review 0, which is one-star, so it is in this filtered list.
		photoOf(list).performClick();
		Intent viewer = shadowOf(reviews).getNextStartedActivity();
		assertEquals(ImageDetailsActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getStringArrayListExtra("icons").size());

		// after a list that reached its end, a new filter starts from its first page and loads the rest
		for (int round = 0; round < 2; round++) {
			click(reviews, R.id.dianping);
			menuRow(reviews, 0).performClick();
			waitUntil("all, first page", () -> rows(list) == 10);
			// Scrolling to the end loads the second page, bringing all 13 rows.
			scrollToEnd(list);
			waitUntil("all, second page", () -> rows(list) == 13);
		}
	}

	@Test
	public void emptyReviewListsShowTheNoDataView() throws Exception {
		logIn();
		// Shop 1 gets a single five-star review, so every other star filter is empty.
		postReview(1, 5, "只有一条五星点评，其他星级都没有。");
		MerchantInfoActivity shop = openShop(HUTONG);
		click(shop, R.id.dianping);
		final CommentListActivity reviews = follow(shop, CommentListActivity.class);
		final View noData = reviews.findViewById(R.id.noData);
		waitUntil("one review", () -> rows((ListView) reviews.findViewById(R.id.pulllistview)) == 1);
		click(reviews, R.id.dianping);
		menuRow(reviews, 5).performClick();
		// The one-star filter has no rows, so the no-data view is shown.
		waitUntil("no one-star review", () -> noData.getVisibility() == View.VISIBLE);
		assertEquals("一星点评", text(reviews, R.id.comment_list_title));
		click(reviews, R.id.dianping);
		menuRow(reviews, 0).performClick();
		// Returning to all reviews hides the no-data view again.
		waitUntil("all again", () -> noData.getVisibility() == View.GONE);

		MerchantInfoActivity other = openShop("红炉火锅");
		click(other, R.id.dianping);
		final CommentListActivity none = follow(other, CommentListActivity.class);
		// A merchant without any review shows the no-data view on first load.
		waitUntil("no reviews", () -> none.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
	}

	@Test
	public void reviewChecksEachStarAndTheTextAndTellsAFailedPost() {
		logIn();
		MerchantInfoActivity shop = openShop(HUTONG);
		click(shop, R.id.dianping_bottom);
		final DianPingActivity dp = follow(shop, DianPingActivity.class);
		click(dp, R.id.dianping_fabu);
		// The form checks the overall score first, then taste, environment and service, then the
		// text and its length; each step below fills one more field.
		assertEquals("请选择评分！", toast());
		tap(dp, R.id.parent4, R.id.key4, R.id.dianping_bt4);
		click(dp, R.id.dianping_fabu);
		assertEquals("请选择口味评分！", toast());
		// a touch between the taste buttons chooses no taste score
		View taste = dp.findViewById(R.id.parent1);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// The touch lands at (0, 0) of the taste row, not on one of its buttons.
			taste.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		}
		click(dp, R.id.dianping_fabu);
		assertEquals("请选择口味评分！", toast());
		tap(dp, R.id.parent1, R.id.key1, R.id.button15);
		click(dp, R.id.dianping_fabu);
		assertEquals("请选择环境评分！", toast());
		tap(dp, R.id.parent2, R.id.key2, R.id.button23);
		click(dp, R.id.dianping_fabu);
		assertEquals("请选择服务评分！", toast());
		tap(dp, R.id.parent3, R.id.key3, R.id.button34);
		click(dp, R.id.dianping_fabu);
		assertEquals("请输入评价内容！", toast());
		((EditText) dp.findViewById(R.id.add_comment)).setText("十四个字的点评写得还是太短了");
		click(dp, R.id.dianping_fabu);
		assertEquals("点评至少输入15字！", toast());
		// The counter shows the typed length against the 1500 limit.
		assertEquals("已输入(14/1500)", text(dp, R.id.tips_count));
		// with the server down the post ends in a message, on the same screen
		((EditText) dp.findViewById(R.id.add_comment)).setText(TEXT);
		server.stop();
		// Clearing earlier toasts makes toast() != null mean the failed post raised a new one.
		ShadowToast.reset();
		click(dp, R.id.dianping_fabu);
		// The wait needs the progress dialog to be gone as well as the toast to be shown.
		waitUntil("the failed post", () -> !ShadowDialog.getLatestDialog().isShowing() && toast() != null);
		assertFalse(dp.isFinishing());
		click(dp, R.id.dianping_cancel);
		Dialog ask = ShadowDialog.getLatestDialog();
		// Cancelling with typed text asks whether to discard it; confirming finishes the form.
		assertEquals("是否放弃已输入的内容？", ((TextView) ask.findViewById(R.id.tips_content)).getText().toString());
		ask.findViewById(R.id.dialog_ok).performClick();
		waitUntil("left", () -> dp.isFinishing());
	}

	@Test
	public void reviewWithPhotosReachesTheShop() throws Exception {
		logIn();
		// a phone with an SD card; no photo left chosen by an earlier screen
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The chosen photos are static state in DianPingActivity, so they are cleared before the
		// test.
		DianPingActivity.clearPhoto();
		// One picture in DCIM gives the album screen an image to pick.
		picture(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "a.jpg");
		MerchantInfoActivity shop = openShop(HUTONG);
		click(shop, R.id.dianping_bottom);
		Intent write = shadowOf(shop).getNextStartedActivity();
		assertEquals(DianPingActivity.class.getName(), write.getComponent().getClassName());
		// The form is built through its own controller instead of follow so it can be stopped and
		// restarted around the album screen, as on a device.
		ActivityController<DianPingActivity> c = Robolectric.buildActivity(DianPingActivity.class, write).setup();
		final DianPingActivity dp = c.get();
		tap(dp, R.id.parent4, R.id.key4, R.id.dianping_bt4);
		tap(dp, R.id.parent1, R.id.key1, R.id.button15);
		tap(dp, R.id.parent2, R.id.key2, R.id.button23);
		tap(dp, R.id.parent3, R.id.key3, R.id.button34);
		((EditText) dp.findViewById(R.id.add_comment)).setText(TEXT);
		((EditText) dp.findViewById(R.id.add_cost)).setText("88");
		((CheckBox) ((ViewGroup) dp.findViewById(R.id.rg_dianping_chewei)).getChildAt(1)).setChecked(true);
		((CheckBox) ((ViewGroup) dp.findViewById(R.id.rg_dianping_wifi)).getChildAt(2)).setChecked(true);

		// one photo from the camera
		click(dp, R.id.iv_dianping_showImgs);
		addPhoto(dp, 0);
		ShadowActivity.IntentForResult shot;
		// Other activities may be queued first, so entries are skipped until the camera capture
		// intent.
		do {
			shot = shadowOf(dp).getNextStartedActivityForResult();
		} while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(shot.intent.getAction()));
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera writes its shot where the media row says
		Cursor row = dp.getContentResolver().query(out, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		File shotFile = new File(row.getString(0));
		row.close();
		// The fake shot goes exactly to the path the media row names.
		picture(shotFile.getParentFile(), shotFile.getName());
		// over 1 MiB: the app shrinks it into its image cache first
		Files.write(shotFile.toPath(), new byte[1 << 20], StandardOpenOption.APPEND);
		// The result carries no data; the app reads the file behind the media row.
		shadowOf(dp).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// one from the album
		addPhoto(dp, 1);
		ImageGridActivity grid = follow(dp, ImageGridActivity.class);
		// The form goes to the background while the album screen is in front.
		c.pause().stop();
		((ListView) grid.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		((GridView) grid.findViewById(R.id.image_grid)).performItemClick(null, 0, 0);
		click(grid, R.id.submit);
		c.restart().resume();
		// The gallery counts the add cell too, so 3 means two photos.
		waitUntil("two photos", () -> ((Gallery) dp.findViewById(R.id.gly_dp_img)).getAdapter().getCount() == 3);

		click(dp, R.id.dianping_fabu);
		waitUntil("posted", () -> dp.isFinishing());
		SuccessActivity done = follow(dp, SuccessActivity.class);
		// The success screen shows its title, the merchant name and the OK button.
		assertEquals(list("点评成功", HUTONG, "确定"), texts(done.getWindow().getDecorView()));
		click(done, R.id.yes);
		final MerchantInfoActivity after = follow(done, MerchantInfoActivity.class);
		waitUntil("shop again", () -> "1条评论".equals(text(after, R.id.newdetails_comment_counts)));
		assertEquals(HUTONG, text(after, R.id.name_CN));
		assertEquals("$88/人", text(after, R.id.newdetail_price));
		// The parking and WiFi texts come from the checkboxes ticked above, child 1 and child 2.
		assertEquals("有收费车位", text(after, R.id.tv_park));
		assertEquals("无WiFi", text(after, R.id.tv_wifi));
		assertTrue(shows(after, TEXT));
		JSONObject mine = new LogicProxy().requestCommentList("getComments", 1, 0, 10).getJSONArray("data")
				.getJSONObject(0);
		// The expected scores follow the last digit of each tapped button id: dianping_bt4 → 4,
		// button15 → 5, button23 → 3, button34 → 4.
		assertEquals(4, mine.getInt("avg_score"));
		assertEquals(5, mine.getInt("taste_score"));
		assertEquals(3, mine.getInt("env_score"));
		assertEquals(4, mine.getInt("sev_score"));
		assertEquals(2, mine.getJSONArray("imglist").length());
	}

	@Test
	public void myReviewIsEditedAndDeleted() throws Exception {
		logIn();
		postReview(1, 3, "原来的点评内容，写得比较随意一些。");
		NewMyCommentActivity mine = openMyReviews();
		PullListView list = (PullListView) mine.findViewById(R.id.pulllistview);
		// Taps the edit button of the first laid-out row, the only review posted.
		find(list, R.id.fix).performClick();
		final DianPingActivity edit = follow(mine, DianPingActivity.class);
		assertEquals("原来的点评内容，写得比较随意一些。", text(edit, R.id.add_comment));
		// In edit mode the post button reads "修改" and the old text is filled in.
		assertEquals("修改", text(edit, R.id.dianping_fabu));
		tap(edit, R.id.parent4, R.id.key4, R.id.dianping_bt5);
		tap(edit, R.id.parent1, R.id.key1, R.id.button12);
		((EditText) edit.findViewById(R.id.add_comment)).setText(TEXT);
		((EditText) edit.findViewById(R.id.add_cost)).setText("");
		click(edit, R.id.dianping_fabu);
		// An empty cost is refused when editing.
		assertEquals("请输入金额内容！", toast());
		((EditText) edit.findViewById(R.id.add_cost)).setText("66");
		click(edit, R.id.dianping_fabu);
		waitUntil("edited", () -> edit.isFinishing());
		assertEquals("修改成功", toast());

		mine = openMyReviews();
		list = (PullListView) mine.findViewById(R.id.pulllistview);
		assertTrue(shows(mine, TEXT));
		assertTrue(shows(mine, "$66/人"));
		JSONObject kept = new LogicProxy().userComment("userComment", 0, 10).getJSONArray("data").getJSONObject(0);
		// This reply returns the scores as strings: dianping_bt5 gives 5, button12 gives 2, and
		// the environment score keeps its posted value of 3.
		assertEquals("5", kept.getString("avg_score"));
		assertEquals("2", kept.getString("taste_score"));
		assertEquals("3", kept.getString("env_score"));

		find(list, R.id.clear).performClick();
		idle();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Deleting asks for confirmation first; the OK button sends it.
		ask.findViewById(R.id.dialog_ok).performClick();
		waitUntil("deleted", () -> "删除成功".equals(toast()));
		JSONArray left = new LogicProxy().userComment("userComment", 0, 10).optJSONArray("data");
		// After the delete the server may send no "data" array or an empty one; either passes.
		assertTrue(left == null || left.length() == 0);
	}

	/** Launcher → my tab → my reviews, listed. */
	private NewMyCommentActivity openMyReviews() {
		JiaYeActivity my = myTab();
		click(my, R.id.comment);
		final NewMyCommentActivity mine = follow(my, NewMyCommentActivity.class);
		// The list may not exist yet while the screen loads, hence the null check before counting
		// rows.
		waitUntil("my reviews", () -> {
			PullListView l = (PullListView) mine.findViewById(R.id.pulllistview);
			return l != null && rows(l) > 0;
		});
		return mine;
	}

	/** Row i of the star menu that the review list's "dianping" button opens. */
	static View menuRow(Activity reviews, int i) {
		// The ResideMenu is the first child of the decor view, and its own first child holds the
		// star rows in order.
		ResideMenu menu = (ResideMenu) ((ViewGroup) reviews.getWindow().getDecorView()).getChildAt(0);
		return ((ViewGroup) menu.getChildAt(0)).getChildAt(i);
	}

	/** Taps the gallery's add cell and picks camera (0) or album (1) in the dialog. */
	private void addPhoto(DianPingActivity dp, int which) {
		Gallery g = (Gallery) dp.findViewById(R.id.gly_dp_img);
		// The last child of the gallery is the add cell.
		g.getChildAt(g.getChildCount() - 1).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the dialog is the camera and item 1 the album; idle runs what the choice
		// posted.
		shadowOf(d).clickOnItem(which);
		idle();
	}

	/** The first view with this id among the list's laid-out rows. */
	static View find(ListView l, int id) {
		// Only laid-out children are searched, so rows off screen are never found; with no match
		// it fails the test instead of returning null.
		for (int i = 0; i < l.getChildCount(); i++) {
			View v = l.getChildAt(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no row view " + id);
	}

	/** The first review photo among the list's laid-out rows. */
	static View photoOf(ListView l) {
		for (int i = 0; i < l.getChildCount(); i++) {
			View box = l.getChildAt(i).findViewById(R.id.ll_comment_imgContainer);
			// Rows whose photo container is missing or empty are skipped.
			if (box != null && ((ViewGroup) box).getChildCount() > 0) {
				return ((ViewGroup) box).getChildAt(0);
			}
		}
		throw new AssertionError("no review photo");
	}
}
