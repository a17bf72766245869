/*
 * Robolectric tests drive the launcher's Recommend tab: the first-run city choice, the city picker
 * with its filter, side index and located city, the merchant list and its refresh, the category
 * tiles, QR scanning and the update offer. `Places.here` is a static list that answers every
 * geocoder lookup, so a test sets it before the app asks for an address. `forgetPlace` clears
 * `StaticString.LocationCITY` after each test. `start` prepares a returning user and then builds
 * the home activity. `names` and `cities` read the rows back from the adapters, so `waitUntil` can
 * poll them while the data loads.
 */
package com.talmeria.test;

import static com.talmeria.test.PersonalJobsTest.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.comment.CitySearchActivity;
import com.talmeria.main.zmit2.comment.IconSearchActivity;
import com.talmeria.main.zmit2.comment.MerchantInfoActivity;
import com.talmeria.main.zmit2.comment.RecommendActivity;
import com.talmeria.main.zmit2.manager.HomeIndexActivity;
import com.talmeria.main.zmit2.sortListview.SideBar;
import com.talmeria.main.zmit2.zxing.CaptureActivity;
import com.talmeria.model.StaticString;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The start, the city picker and the recommend tab. */
@Config(shadows = HomeJobsTest.Places.class)
public class HomeJobsTest extends AppTest {

	/** The device's geocoder, answering both lookups with the place a test names (Robolectric's is set per instance). */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Static, so every `Geocoder` the app creates sees the same answer; a test replaces the
		 * whole list, and the empty default makes each lookup find no address.
		 */
		static List<Address> here = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// The coordinates and `max` are ignored: any position yields this list.
			return here;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			// The place name is ignored as well, so a name lookup returns the same list as a
			// position lookup.
			return here;
		}
	}

	@After
	public void forgetPlace() {
		// Without this reset, the "定位失败" marker that a test writes into this static field would
		// still be set when the next test starts.
		StaticString.LocationCITY = "";
	}

	/** A later start: the first run has passed and left its city in the preferences. */
	static ActivityController<HomeIndexActivity> start(Context app, String cn, String en) {
		SearchJobsTest.returningUserIn(app, cn, en);
		// `setup()` creates, starts, resumes and shows the activity; the controller is returned so
		// a test can pause and resume it later.
		return Robolectric.buildActivity(HomeIndexActivity.class).setup();
	}

	/** The merchants a list shows, in order, each checked against the row its adapter draws. */
	static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// Header rows are skipped and footer rows excluded; for example, 1 header, 3 merchants and
		// 1 footer give a count of 5, so i runs from 1 to 3. A null adapter yields an empty list,
		// which lets `waitUntil` call this before the list has loaded.
		for (int i = list.getHeaderViewsCount(); a != null && i < a.getCount() - list.getFooterViewsCount(); i++) {
			// Every row between the headers and the footers must hold a `MerchantBean`; any other
			// item fails the cast.
			String name = ((MerchantBean) a.getItem(i)).getCnName();
			// The name doubles as the failure message, so a row whose drawn texts lack its own
			// merchant name is reported by that name.
			assertTrue(name, texts(a.getView(i, null, list)).contains(name));
			out.add(name);
		}
		return out;
	}

	/** The city names a picker list shows (a row's letter, when shown, comes before its name). */
	private static List<String> cities(ListView list) {
		List<String> out = new ArrayList<>();
		// Unlike `names`, footers are not subtracted and the adapter must already be set; callers
		// wait for the adapter first.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			List<String> t = texts(list.getAdapter().getView(i, null, list));
			out.add(t.get(t.size() - 1));
		}
		return out;
	}

	private static ListView shops(Activity a) {
		return (ListView) a.findViewById(R.id.tuijian_pulllistview);
	}

	@Test
	public void firstStartAsksForTheCityAndLaterStartsKeepIt() {
		HomeIndexActivity home = open(HomeIndexActivity.class);
		CitySearchActivity picker = follow(home, CitySearchActivity.class);
		ListView hot = (ListView) picker.findViewById(R.id.listview);
		// The hot cities arrive asynchronously, so the adapter is polled until it has rows.
		waitUntil("hot cities", () -> hot.getAdapter().getCount() > 0);
		assertEquals(asList("北京", "上海", "温哥华"), cities(hot));
		// Position 1 is the second hot city, 上海, which is the city the later start shows.
		hot.performItemClick(null, 1, 1);
		// Choosing a city finishes the picker.
		assertTrue(picker.isFinishing());

		// Clearing the in-memory city means the next start can only find 上海 in what the pick
		// stored.
		StaticString.CITY = "";
		HomeIndexActivity again = open(HomeIndexActivity.class);
		// Null: the later start asks for no city.
		assertNull(shadowOf((Activity) again).getNextStartedActivity());
		Activity rec = currentTab(again);
		assertEquals("上海", text(rec, R.id.address_tv));
		// 上海 has no merchants yet
		waitUntil("the no-data view", () -> rec.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
	}

	@Test
	public void cityLabelOpensThePickerAndTheChosenCityReachesRecommend() {
		Address vancouver = new Address(Locale.ENGLISH);
		vancouver.setLocality("Vancouver");
		vancouver.setAddressLine(0, "1120 Granville St, Vancouver");
		// Both geocoder lookups will now answer with this address, whose locality is "Vancouver".
		Places.here = asList(vancouver);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(49.2780);
		here.setLongitude(-123.1250);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The position only has to exist; `Places` ignores its coordinates.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		StaticString.LocationCITY = "定位失败"; // the start found no location

		ActivityController<HomeIndexActivity> home = start(app(), "北京", "Beijing");
		RecommendActivity rec = (RecommendActivity) currentTab(home.get());
		// 北京 has three merchants.
		waitUntil("Beijing's merchants", () -> names(shops(rec)).size() == 3);
		click(rec, R.id.address_linera);
		// The intent is kept, so the picker's result can be delivered to this same request later.
		Intent asked = shadowOf(rec).getNextStartedActivity();
		CitySearchActivity picker = open(CitySearchActivity.class, asked);
		// Only an `ACTION_DOWN` at (0,0) is dispatched, with no up; the test expects that to
		// switch the picker to all cities.
		picker.findViewById(R.id.all).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The full list's view and its adapter may both be missing until the switch has run, so
		// both are checked.
		waitUntil("all cities", () -> picker.findViewById(R.id.country_lvcountry) != null
				&& ((ListView) picker.findViewById(R.id.country_lvcountry)).getAdapter() != null);
		ListView all = (ListView) picker.findViewById(R.id.country_lvcountry);
		// each city under the initial of its Chinese name, and again under its English name's when that differs
		assertEquals(asList("北京", "多伦多", "广州", "纽约", "上海", "多伦多", "温哥华", "温哥华"), cities(all));

		EditText filter = (EditText) picker.findViewById(R.id.filter_edit);
		filter.setText("guang");
		// The filter matches romanized text: "guang" leaves only 广州.
		assertEquals(asList("广州"), cities(all));
		filter.setText("zzz");
		// With no match, the list is hidden and the empty-result layout shows.
		assertEquals(View.GONE, all.getVisibility());
		assertEquals(View.VISIBLE, picker.findViewById(R.id.title_layout_no_friends).getVisibility());
		// The empty filter restores the full list before the side bar is touched.
		filter.setText("");
		SideBar bar = (SideBar) picker.findViewById(R.id.sidrbar);
		// The centre of slot 18 of 27 equal slots (numbered 0 to 26); on a 270-pixel bar, each
		// slot is 10 px and this gives y = 185.
		float s = bar.getHeight() * (18 + 0.5f) / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, s, 0));
		// Lets the jump that the side bar asked for run before the first visible row is read.
		idle();
		// The first visible position, less the headers, indexes the `cities` list; 上海's row must
		// now be at the top.
		assertEquals("上海", cities(all).get(all.getFirstVisiblePosition() - all.getHeaderViewsCount()));

		// the located city: retried by a tap, then picked while a filter shows another city
		TextView located = (TextView) picker.findViewById(R.id.address);
		assertEquals("定位失败", located.getText().toString());
		// The tap retries the location; the geocoder answers with Vancouver, and the label changes
		// to its Chinese name.
		located.performClick();
		waitUntil("the located city", () -> located.getText().toString().equals("温哥华"));
		filter.setText("guang");
		// The located city is picked even though the filter shows 广州, so the pick does not depend
		// on the filtered rows.
		located.performClick();
		assertTrue(picker.isFinishing());
		assertEquals("Vancouver", StaticString.ENNAME);

		// The result is delivered as cancelled with no data; the new city reaches Recommend
		// through the pause and resume that follow.
		shadowOf(rec).receiveResult(asked, Activity.RESULT_CANCELED, null);
		home.pause().resume();
		assertEquals("温哥华", text(rec, R.id.address_tv));
		// Vancouver's two merchants, in this order.
		waitUntil("Vancouver's merchants", () -> names(shops(rec)).equals(asList("港湾烧腊", "枫叶自助餐")));
	}

	@Test
	public void recommendListsTheCitysMerchantsRefreshesAndOpensOne() {
		ActivityController<HomeIndexActivity> home = start(app(), "北京", "Beijing");
		RecommendActivity rec = (RecommendActivity) currentTab(home.get());
		ListView list = shops(rec);
		waitUntil("Beijing's merchants", () -> names(list).size() == 3);
		// The no-data view stays hidden while rows exist.
		assertEquals(View.GONE, rec.findViewById(R.id.no_data).getVisibility());
		String last = names(list).get(2);
		// The position counts the headers, so the third merchant is at `getHeaderViewsCount() +
		// 2`.
		list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
		MerchantInfoActivity info = follow(rec, MerchantInfoActivity.class);
		// The page counts as loaded once any of its texts contains the merchant's name.
		waitUntil("the merchant's page", () -> texts(info.getWindow().getDecorView()).contains(last));
		// its visit makes it the most recommended
		pull(list);
		// After the refresh, the visited merchant heads the list.
		waitUntil("the refreshed list", () -> names(list).get(0).equals(last));
	}

	/** Scrolls a list to its top, pulls it down past its header and lets go, as a finger does. */
	static void pull(ListView list) {
		// back to the top first: one scroll moves a long list by a screen at most
		for (int i = 0; i == 0 || i < 20 && list.getFirstVisiblePosition() > 0; i++) {
			// Each pass scrolls up by at most 10000 px. The loop always runs once, runs at most 20
			// times, and stops once the first visible position is 0.
			list.scrollListBy(-10000);
			// 100 ms on the main looper lets the scroll and its layout finish before the position
			// is read again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The events go straight to `onTouchEvent`, bypassing intercept. The drag runs from y 10
		// to y 1500 (1490 px) over 20 ms, which the test expects to pass the header's refresh
		// point.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 1500, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 1500, 0));
	}

	@Test
	public void recommendTilesOpenTheirCategoryResults() {
		ActivityController<HomeIndexActivity> home = start(app(), "北京", "Beijing");
		RecommendActivity rec = (RecommendActivity) currentTab(home.get());
		int[] tiles = { R.id.sub_chinesefood, R.id.sub_waimai, R.id.sub_huoguo, R.id.sub_shaokao, R.id.sub_buffet,
				R.id.sub_fastfood, R.id.sub_sweet, R.id.sub_other };
		// These parallel the tiles: tile i must send code i as the "type" extra.
		String[] codes = { "zc", "wm", "hg", "sk", "zzc", "kc", "tp", "qt" };
		for (int i = 0; i < tiles.length; i++) {
			// The tiles are looked up inside the list view itself.
			View tile = shops(rec).findViewById(tiles[i]);
			tile.performClick();
			// Taking the intent consumes it, so each pass checks only the intent that its own tile
			// started.
			Intent next = shadowOf(rec).getNextStartedActivity();
			assertEquals(IconSearchActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(codes[i], next.getStringExtra("type"));
		}
	}

	/** An NV21 preview frame holding a QR code of the text. */
	private static byte[] frame(String text, Camera.Size size) throws Exception {
		// The code is a square that fits the shorter side; for a 640x480 preview, this is 480.
		int side = Math.min(size.width, size.height);
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes;
		// 640x480 gives 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// Everything starts white; only the luma plane carries the code.
		Arrays.fill(nv21, (byte) 255);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (code.get(x, y)) {
					// Dark modules become luma 0. Rows are `width` bytes apart, so the code fills
					// the top-left square of the frame.
					nv21[y * size.width + x] = 0;
				}
			}
		}
		return nv21;
	}

	private Intent scan(RecommendActivity rec, String text) throws Exception {
		click(rec, R.id.setting_scan);
		Intent asked = shadowOf(rec).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), asked.getComponent().getClassName());
		CaptureActivity capture = open(CaptureActivity.class, asked);
		// The activity's camera is read by reflection from its private field `camera`, because the
		// frame must be fed to that exact instance.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// The frame matches the camera's own preview size, so its byte count matches what the
		// capture code expects.
		shadowOf(camera).invokePreviewCallback(frame(text, camera.getParameters().getPreviewSize()));
		assertTrue(capture.isFinishing());
		// The capture's result code and data are handed back to the request that started it.
		shadowOf(rec).receiveResult(asked, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		// Whatever Recommend started in answer to the scan, or null if it started nothing.
		return shadowOf(rec).getNextStartedActivity();
	}

	@Test
	public void scanningAMerchantCodeOpensThatMerchant() throws Exception {
		ActivityController<HomeIndexActivity> home = start(app(), "北京", "Beijing");
		RecommendActivity rec = (RecommendActivity) currentTab(home.get());
		// The text is a shop link for shop_id 3.
		Intent opened = scan(rec, "dianping/user/shopcontent/shop_id/3/location/Beijing");
		assertEquals(MerchantInfoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(3, opened.getIntExtra("shop_id", 0));
		// Text that is not a shop link starts nothing and is shown as a toast.
		assertNull(scan(rec, "hello world"));
		assertEquals("hello world", toast());
	}

	@Test
	public void updateIsOfferedOnlyWhenTheServersVersionIsNewer() {
		ActivityController<HomeIndexActivity> home = start(app(), "北京", "Beijing");
		RecommendActivity same = (RecommendActivity) currentTab(home.get());
		// The `version` field turns non-empty once the server's reply has arrived.
		waitUntil("the version reply", () -> !"".equals(ReflectionHelpers.getField(same, "version")));
		// Lets any dialog that the reply triggers be shown before the check.
		idle();
		assertNull(ShadowDialog.getLatestDialog());

		// an older install: the server's 1.0 is newer
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
		// A new start reads the lowered version name.
		HomeIndexActivity older = start(app(), "北京", "Beijing").get();
		waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
		// Exactly one dialog was shown: the first start, with the same version, offered none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("已推出新版本V1.0", ((TextView) offer.findViewById(R.id.tv_version)).getText().toString());
		offer.findViewById(R.id.update_yes).performClick();
		Intent store = shadowOf((Activity) older).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link names the app's package.
		assertTrue(store.getDataString().contains("com.talmeria.dianping"));
	}
}
