/*
 * Tests a merchant's page reached from the launcher: its details, favourites, login redirects,
 * sharing and dialling, QR code, map, error report, and check-ins, which are allowed only within
 * 500 m. `ShopSteps` supplies the shared navigation, the simulated location, text readers, and
 * direct server calls that arrange data or read the outcome. Tests that need a position call
 * `locateAt` before opening the shop, because the distance and the check-in range are computed
 * from it. After `whileServerDown`, a test logs in again before using the server.
 */
package com.talmeria.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.http.RequestParams;
import com.talmeria.comm.PullListView;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.ImageBean;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.comment.MerchantInfoActivity;
import com.talmeria.main.zmit2.comment.QianDaoActivity;
import com.talmeria.main.zmit2.comment.QianDaoListActivity;
import com.talmeria.main.zmit2.comment.RecommendActivity;
import com.talmeria.main.zmit2.comment.ZxingActivity;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.main.zmit2.manager.HomeIndexActivity;
import com.talmeria.main.zmit2.map.GoogleMerchantInfoActivity;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A merchant's page and check-ins, each from the launcher. */
public class MerchantJobsTest extends ShopSteps {

	@Test
	public void merchantPageShowsTheShop() {
		// This is the shop's own position, as the map test shows, so the distance is 0 and falls
		// in the nearest band.
		locateAt(39.9371, 116.4034);
		MerchantInfoActivity shop = openShop(HUTONG);
		assertEquals("Old Hutong Dumplings", text(shop, R.id.name_EN));
		assertEquals("10:00-22:00", text(shop, R.id.tv_businessTime));
		assertEquals("010-64001234", text(shop, R.id.phoneNumber));
		assertEquals("无车位", text(shop, R.id.tv_park));
		assertEquals("有免费WiFi", text(shop, R.id.tv_wifi));
		assertEquals("0条评论", text(shop, R.id.newdetails_comment_counts));
		assertEquals("-", text(shop, R.id.newdetail_price));
		assertEquals("网友点评(0)", text(shop, R.id.tv_commentNum));
		assertEquals("距离很近,步行需1分钟", text(shop, R.id.tv_current_distance));
	}

	@Test
	public void favouriteIsAddedAndRemoved() throws Exception {
		logIn();
		MerchantInfoActivity shop = openShop(HUTONG);
		whileServerDown(() -> {
			click(shop, R.id.fav_image);
			// While the server is down, the tap ends in the "network bad" toast.
			waitUntil("failed", () -> shop.getString(R.string.net_bad).equals(toast()));
		});
		logIn(); // the restarted server starts without sessions
		click(shop, R.id.fav_image);
		// `startsWith`, because the success toast carries more text after "收藏成功!".
		waitUntil("added", () -> toast() != null && toast().startsWith("收藏成功!"));
		// The server now keeps shop 1 as a favourite.
		assertEquals(1, favourite());
		click(shop, R.id.fav_image);
		waitUntil("removed", () -> "取消收藏成功".equals(toast()));
		assertEquals(0, favourite());
	}

	@Test
	public void loggedOutActionsOpenLogin() {
		MerchantInfoActivity shop = openShop(HUTONG);
		// Each of these six controls needs a login; taking the started intent consumes it, so each
		// tap is checked on its own.
		for (int id : new int[] { R.id.fav_image, R.id.qiandao_netfriend, R.id.qiandao_bottom, R.id.dianping_bottom,
				R.id.photo_bottom, R.id.btn_error_newdetail }) {
			click(shop, id);
			assertEquals(LoginActivity.class.getName(),
					shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void merchantLinkIsSharedAndDialled() {
		MerchantInfoActivity shop = openShop(HUTONG);
		click(shop, R.id.fav_share);
		Intent share = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the base URL, the shop path with the shop's English name, and
		// ".html".
		assertEquals(StaticString.BASE_URL + "/dianping/user/shopcontent/shop_id/1/location/Old Hutong Dumplings.html",
				share.getStringExtra(Intent.EXTRA_TEXT));
		click(shop, R.id.call);
		Intent dial = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-64001234", dial.getDataString());
	}

	@Test
	public void qrCodeHoldsTheShopLink() throws Exception {
		MerchantInfoActivity shop = openShop(HUTONG);
		click(shop, R.id.zxing_image);
		ZxingActivity qr = follow(shop, ZxingActivity.class);
		// The displayed bitmap's pixels are read back and decoded with ZXing, so the test checks
		// what the image really encodes.
		Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.zxing_icon)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		// The decoded text ends with whatever `StaticString.ENNAME` holds at this point.
		assertEquals("dianping/user/shopcontent/shop_id/1/location/" + StaticString.ENNAME, read);
	}

	@Test
	public void mapMarksTheShop() {
		MerchantInfoActivity shop = openShop(HUTONG);
		click(shop, R.id.merchant_address);
		GoogleMerchantInfoActivity map = follow(shop, GoogleMerchantInfoActivity.class);
		final MapFragment f = (MapFragment) map.getFragmentManager().findFragmentById(R.id.map);
		// The map loads asynchronously; a single marker is expected.
		waitUntil("marker", () -> f.getMap().getMarkers().size() == 1);
		LatLng at = f.getMap().getMarkers().get(0).getPosition();
		// The marker sits exactly on the shop's coordinates.
		assertEquals(39.9371, at.latitude, 1e-9);
		assertEquals(116.4034, at.longitude, 1e-9);
	}

	@Test
	public void errorReportIsSent() {
		logIn();
		MerchantInfoActivity shop = openShop(HUTONG);
		click(shop, R.id.btn_error_newdetail);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) d.findViewById(R.id.errorlist);
		String[] items = shop.getResources().getStringArray(R.array.error_info);
		// The dialog has one row per entry of `error_info`.
		assertEquals(items.length, list.getAdapter().getCount());
		// Picking the second reason sends the report.
		list.performItemClick(null, 1, 1);
		waitUntil("report sent", () -> "已提交".equals(toast()));
	}

	@Test
	public void checkInNearTheShopIsListed() {
		// About 14 m from the shop (0.0001° of latitude is about 11 m, and of longitude at this
		// latitude about 8.5 m), well inside 500 m.
		locateAt(39.9372, 116.4035);
		logIn();
		// My check-ins, opened while the server is down, keep a footer whose tap loads them later.
		JiaYeActivity my = myTab();
		click(my, R.id.sign);
		// A one-element array, because the lambda cannot assign a local variable.
		final QianDaoListActivity[] mine = new QianDaoListActivity[1];
		whileServerDown(() -> {
			mine[0] = follow(my, QianDaoListActivity.class);
			// The load failure is recognised by the empty view being set.
			waitUntil("load failed", () -> ((ListView) mine[0].findViewById(R.id.lv_qiandaolist)).getEmptyView() != null);
		});
		logIn(); // the restarted server starts without sessions
		MerchantInfoActivity shop = openShop(HUTONG);
		click(shop, R.id.qiandao_bottom);
		final QianDaoActivity post = follow(shop, QianDaoActivity.class);
		// The check-in screen is titled with the shop's Chinese name.
		assertEquals(HUTONG, text(post, R.id.title_tv));
		click(post, R.id.fabu);
		// Empty content is refused with a toast, and the screen stays open.
		assertEquals("请输入签到内容！", toast());
		((EditText) post.findViewById(R.id.add_comment)).setText("第一次来，饺子很好吃");
		click(post, R.id.fabu);
		// A successful post finishes the screen.
		waitUntil("checked in", () -> post.isFinishing());

		click(shop, R.id.qiandao_netfriend);
		final QianDaoListActivity list = follow(shop, QianDaoListActivity.class);
		waitUntil("shop check-ins", () -> shows(list, "第一次来，饺子很好吃"));

		assertEquals("我的签到", text(mine[0], R.id.tv_qiandaolist_title));
		((PullListView) mine[0].findViewById(R.id.lv_qiandaolist)).footerView.performClick();
		waitUntil("my check-ins", () -> shows(mine[0], "第一次来，饺子很好吃") && shows(mine[0], HUTONG + " 签到"));
	}

	@Test
	public void emptyCheckInListSaysAllShown() {
		logIn();
		JiaYeActivity my = myTab();
		click(my, R.id.sign);
		follow(my, QianDaoListActivity.class);
		// An empty list reports that everything is shown.
		waitUntil("all shown", () -> "已显示全部".equals(toast()));
	}

	@Test
	public void checkInFartherThan500mIsRefused() {
		// 0.01° north of the shop, about 1.1 km away, beyond the 500 m range.
		locateAt(39.9471, 116.4034);
		logIn();
		MerchantInfoActivity shop = openShop(HUTONG);
		click(shop, R.id.qiandao_bottom);
		assertEquals("超出签到范围,500m内可以签到!", toast());
		// The refusal starts no screen.
		assertNull(shadowOf(shop).getNextStartedActivity());
		// the list's own button opens the check-in screen, which refuses the post
		click(shop, R.id.qiandao_netfriend);
		QianDaoListActivity list = follow(shop, QianDaoListActivity.class);
		click(list, R.id.btn_clickToqiandao);
		QianDaoActivity post = follow(list, QianDaoActivity.class);
		((EditText) post.findViewById(R.id.add_comment)).setText("路过看看");
		// Clears the earlier refusal toast, so the next assertion can only pass on a new one.
		ShadowToast.reset();
		click(post, R.id.fabu);
		assertEquals("超出签到范围,500m内可以签到!", toast());
		// The refused post leaves the screen open.
		assertFalse(post.isFinishing());
	}
}

/** Steps shared by the merchant and review job tests. */
abstract class ShopSteps extends AppTest {
	/**
	 * The Chinese name of shop 1, as the share link's shop_id shows.
	 */
	static final String HUTONG = "老胡同饺子馆";

	/**
	 * Set by `openHome` and reused by `myTab`; null until a test opens home.
	 */
	protected HomeIndexActivity home;

	/** Launcher (city already chosen once) → Recommend tab → the shop's row → its page, loaded. */
	protected MerchantInfoActivity openShop(final String name) {
		openHome();
		RecommendActivity rec = (RecommendActivity) currentTab(home);
		final ListView list = (ListView) rec.findViewById(R.id.tuijian_pulllistview);
		// The row appears once the server's list has loaded.
		waitUntil("recommended shops", () -> row(list, name) >= 0);
		// `row` counts adapter positions, headers included, so its index serves directly as the
		// click position.
		list.performItemClick(null, row(list, name), 0);
		final MerchantInfoActivity shop = follow(rec, MerchantInfoActivity.class);
		waitUntil("shop page", () -> name.equals(text(shop, R.id.name_CN)));
		return shop;
	}

	protected HomeIndexActivity openHome() {
		// Marks the first run as done, so home does not ask for a city; `commit` writes it before
		// the activity reads it.
		app().getSharedPreferences("isFirst", 0).edit().putBoolean("first", false).commit();
		return home = open(HomeIndexActivity.class);
	}

	/** The launcher's "my" tab (opened first if need be). */
	protected JiaYeActivity myTab() {
		if (home == null) {
			openHome();
		}
		// Tab 4 is the "my" tab, the fifth in the launcher's order.
		home.getTabHost().setCurrentTab(4);
		return (JiaYeActivity) currentTab(home);
	}

	static int row(ListView list, String name) {
		Adapter a = list.getAdapter();
		// Headers and footers are not `MerchantBean`s and are skipped. A null adapter gives -1, so
		// callers can poll before the list loads.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof MerchantBean && name.equals(((MerchantBean) o).getCnName())) {
				return i;
			}
		}
		return -1;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shows(Activity a, String s) {
		return texts(a.getWindow().getDecorView()).contains(s);
	}

	/** The device reports this position, as the location service would. */
	static void locateAt(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// The shadow delivers the location to registered listeners and makes it the provider's
		// last known location.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(l);
	}

	/** Whether the server keeps shop 1 as a favourite of the logged-in user. */
	protected int favourite() throws Exception {
		// Reads `data.isFav` from the server's shop info; the tests expect 1 for a favourite and 0
		// otherwise.
		return new LogicProxy().requestMerchant("shop_info", 1, 2, 2).getJSONObject("data").getInt("isFav");
	}

	/** A tap on one button of a star row, as DianPingActivity's row listeners read it. */
	protected static void tap(Activity a, int parentId, int keyId, int buttonId) {
		View parent = a.findViewById(parentId);
		View key = a.findViewById(keyId);
		View b = a.findViewById(buttonId);
		// x is the button's centre as measured from its own parent.
		float x = b.getLeft() + b.getWidth() / 2f;
		// y is moved into the outer parent's coordinates by adding the key row's top.
		float y = key.getTop() + b.getTop() + b.getHeight() / 2f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Down, then up, at the same point; each event is recycled once it has been
			// dispatched.
			MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
			parent.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** A small JPEG file. */
	protected static File picture(File dir, String name) throws IOException {
		// `mkdirs` also succeeds when the directory already exists.
		dir.mkdirs();
		File f = new File(dir, name);
		// A 40x30 solid red image, stored as a JPEG at quality 90.
		Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** Posts a review as the logged-in user, with the request the review screen builds. */
	static void postReview(int shopId, int stars, String text, File... photos) throws Exception {
		// All four star ratings take the one value.
		postReview(shopId, stars, stars, stars, stars, text, photos);
	}

	/** The same with overall, taste, environment and service stars of their own. */
	static void postReview(int shopId, int avg, int taste, int env, int sev, String text, File... photos)
			throws Exception {
		List<ImageBean> imgs = new ArrayList<ImageBean>();
		// Each photo file becomes an `ImageBean` holding only its path.
		for (File f : photos) {
			ImageBean b = new ImageBean();
			b.setPicPath(f.getPath());
			imgs.add(b);
		}
		RequestParams p = new LogicProxy().requestComment("shopComment", shopId, avg, taste, env, sev, text,
				"50", "X", "X", 0, 0, imgs);
		// The parameters that the app's request builder made are sent over HttpClient with their
		// own headers and body, so the server receives the same form the review screen sends.
		HttpPost post = new HttpPost(StaticString.DIANPING_HOST);
		for (Header h : p.getHeaders()) {
			post.addHeader(h);
		}
		post.setEntity(p.getEntity());
		String body = EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity(), "UTF-8");
		// A result of 1 means the review was stored; on failure the message is the server's body.
		assertEquals(body, 1, new JSONObject(body).getInt("result"));
	}

	static List<String> list(String... s) {
		return Arrays.asList(s);
	}
}
