/*
 * Robolectric tests for the add-merchant form reached from the launcher's search tab. Each form
 * field is filled on its own input or type screen opened for a result, and that result is handed
 * back to the form by hand. A submission is checked against the shop the server stored. Two map
 * pickers are covered, each placing the shop at a long-pressed point, along with a map screen that
 * toasts a tapped point. The field pending carries the last sub-screen's start intent from openFor
 * to backTo, so each sub-screen must be returned before the next one is opened.
 */
package com.talmeria.test;

import static com.talmeria.test.PersonalJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.amap.api.maps.MapView;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.comment.AddMerchantActivity;
import com.talmeria.main.zmit2.comment.AddMerchantSuccessActivity;
import com.talmeria.main.zmit2.comment.InputActivity;
import com.talmeria.main.zmit2.comment.MerchantInfoActivity;
import com.talmeria.main.zmit2.comment.MyMapActivity;
import com.talmeria.main.zmit2.comment.TypeActivity;
import com.talmeria.main.zmit2.manager.HomeIndexActivity;
import com.talmeria.main.zmit2.map.GaoDeAddMerchantActivity;
import com.talmeria.main.zmit2.map.GoogleAddMerchantMapActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Adding a merchant, its sub-screens and the map pickers. */
public class AddMerchantJobsTest extends AppTest {

	/**
	 * Holds only the latest start-for-result, so openFor and backTo calls must pair up one
	 * sub-screen at a time.
	 */
	private IntentForResult pending;

	/** The launcher's search tab, with its list (and the "add merchant" header) shown. */
	Activity searchTab() {
		HomeIndexActivity home = open(HomeIndexActivity.class);
		home.getTabHost().setCurrentTab(2);
		Activity search = currentTab(home);
		// Waits until the list header exists, so the add click has a view to hit.
		waitUntil("search tab list", () -> search.findViewById(R.id.add_linear) != null);
		return search;
	}

	AddMerchantActivity openForm(Activity search) {
		search.findViewById(R.id.add_linear).performClick();
		return follow(search, AddMerchantActivity.class);
	}

	/** Opens the sub-screen that a view of the form starts for a result. */
	<T extends Activity> T openFor(Activity form, int id, Class<T> cls) {
		click(form, id);
		// Takes the next start-for-result and checks that it targets cls, then opens the screen
		// with that same intent so it sees the extras the form sent.
		pending = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(cls.getName(), pending.intent.getComponent().getClassName());
		return open(cls, pending.intent);
	}

	void backTo(Activity form, Activity sub) {
		assertTrue(sub.isFinishing());
		// Delivers the sub-screen's result code and data to the form as the reply to the saved
		// intent, and idle lets the form update its views.
		shadowOf(form).receiveResult(pending.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		idle();
	}

	/** Types a field on its input screen and confirms; null confirms the field untouched. */
	void type(Activity form, int row, String text) {
		InputActivity input = openFor(form, row, InputActivity.class);
		// Null skips setText, so the field's current text is confirmed as it is.
		if (text != null) {
			((EditText) input.findViewById(R.id.filter_edit)).setText(text);
		}
		click(input, R.id.yes);
		backTo(form, input);
	}

	void chooseType(Activity form, int cell) {
		TypeActivity types = openFor(form, R.id.add_item, TypeActivity.class);
		GridView grid = (GridView) types.findViewById(R.id.type);
		// Builds the cell's view from the grid's adapter and clicks its name view; in these tests,
		// cell 4 gives the type asserted in the first test.
		grid.getAdapter().getView(cell, null, grid).findViewById(R.id.typeitem_name).performClick();
		backTo(form, types);
	}

	AddMerchantSuccessActivity submit(AddMerchantActivity form) {
		click(form, R.id.yes);
		waitUntil("merchant added", () -> form.isFinishing());
		return follow(form, AddMerchantSuccessActivity.class);
	}

	JSONObject shopOf(AddMerchantSuccessActivity done) throws Exception {
		// 0 is the value used when the success screen got no shop_id.
		int id = done.getIntent().getIntExtra("shop_id", 0);
		return new LogicProxy().requestMerchant("shop_info", id, 2, 2).getJSONObject("data");
	}

	@Test
	public void addedMerchantsReachServerWithTheirOwnPlaceAndOpen() throws Exception {
		SearchJobsTest.returningUserIn(app(), "北京", "Beijing");
		logIn();
		Activity search = searchTab();
		AddMerchantActivity form = openForm(search);
		type(form, R.id.cnName_real, "老胡同饺子馆");
		type(form, R.id.enName_rela, "Hutong Noodles");
		type(form, R.id.tell_real, "010-66001234");
		type(form, R.id.time_real, "10:00-21:00");
		type(form, R.id.address_real, "北京市东城区南锣鼓巷18号");
		chooseType(form, 4);
		assertEquals("快餐", text(form, R.id.add_type));
		click(form, R.id.yes);
		// The first name matches a known shop, so the server refuses it and the form stays open;
		// renaming it then lets the submission through.
		waitUntil("already there", () -> "对应商户已经存在".equals(toast()));
		type(form, R.id.cnName_real, "南锣面馆");
		AddMerchantSuccessActivity done = submit(form);
		assertEquals("添加商户成功，积分+10", toast());
		assertEquals("南锣面馆", text(done, R.id.succ_name));
		// The address was geocoded: the known shop at that address gives the place.
		JSONObject shop = shopOf(done);
		// The stored coordinates come from geocoding the typed address, compared within 1e-6.
		assertEquals(39.9371, shop.getDouble("lat"), 1e-6);
		assertEquals(116.4034, shop.getDouble("lng"), 1e-6);
		click(done, R.id.yes);
		MerchantInfoActivity info = follow(done, MerchantInfoActivity.class);
		waitUntil("shop page", () -> texts(info.getWindow().getDecorView())
				.containsAll(Arrays.asList("南锣面馆", "Hutong Noodles", "北京市东城区南锣鼓巷18号", "10:00-21:00")));

		// The next merchant's address is one the geocoder doesn't know: it goes without a place, and the
		// server puts it at the city's, not at the last merchant's.
		form = openForm(search);
		type(form, R.id.cnName_real, "某路小店");
		type(form, R.id.address_real, "某路1号");
		chooseType(form, 7);
		shop = shopOf(submit(form));
		// The unknown address leaves the shop at the city's coordinates rather than the previous
		// shop's.
		assertEquals(39.9042, shop.getDouble("lat"), 1e-6);
		assertEquals(116.4074, shop.getDouble("lng"), 1e-6);
	}

	@Test
	public void merchantPlacedByMapPinGetsThePinsPlace() throws Exception {
		SearchJobsTest.returningUserIn(app(), "北京", "Beijing");
		logIn();
		AddMerchantActivity form = openForm(searchTab());
		type(form, R.id.cnName_real, "港湾茶餐厅");
		chooseType(form, 0);
		GoogleAddMerchantMapActivity map = openFor(form, R.id.add_iv, GoogleAddMerchantMapActivity.class);
		MapFragment fragment = (MapFragment) map.getFragmentManager().findFragmentById(R.id.map);
		// Waits for the map's single starting marker before the long press.
		waitUntil("map ready", () -> fragment.getMap().getMarkers().size() == 1);
		fragment.getMap().performLongClick(new LatLng(49.2781, -123.1252));
		assertEquals("1120 Granville St, Vancouver", text(map, R.id.google_address));
		// The long press moves the marker instead of adding one, so exactly one remains.
		assertEquals(1, fragment.getMap().getMarkers().size());
		click(map, R.id.google_submit);
		backTo(form, map);
		assertEquals("1120 Granville St, Vancouver", text(form, R.id.add_addredd));
		JSONObject shop = shopOf(submit(form));
		// The stored place is the pin's 49.2781, -123.1252 at three decimal places.
		assertEquals(49.278, shop.getDouble("lat"), 1e-6);
		assertEquals(-123.125, shop.getDouble("lng"), 1e-6);
	}

	@Test
	public void formChecksItsFields() {
		SearchJobsTest.returningUserIn(app(), null, null);
		logIn();
		AddMerchantActivity form = openForm(searchTab());
		// Confirming the Chinese name untouched keeps its "required" tip.
		type(form, R.id.cnName_real, null);
		// The required tip stays visible after an untouched confirm.
		assertEquals(View.VISIBLE, form.findViewById(R.id.tip_left).getVisibility());
		click(form, R.id.yes);
		assertEquals("请编辑必选信息,否则不能添加", toast());
		type(form, R.id.cnName_real, "无城小店");
		type(form, R.id.address_real, "某路1号");
		chooseType(form, 7);
		// No city chosen yet.
		click(form, R.id.yes);
		// Polled, because the city check answers only after a wait.
		waitUntil("city toast", () -> "请输入商户城市".equals(toast()));
		click(form, R.id.cancel);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		// Confirming the cancel dialog finishes the form without submitting it.
		confirm.findViewById(R.id.dialog_ok).performClick();
		assertTrue(form.isFinishing());
	}

	@Test
	@Config(shadows = HomeJobsTest.Places.class)
	public void gaoDePickerReturnsTheLongPressedPlace() {
		// the device's geocoder knows no place yet: the screen says so
		open(GaoDeAddMerchantActivity.class, new Intent(app(), GaoDeAddMerchantActivity.class).putExtra("address", ""));
		waitUntil("no result", () -> app().getString(R.string.no_result).equals(toast()));
		Address place = new Address(Locale.CHINA);
		place.setAddressLine(0, "北京市东城区南锣鼓巷18号");
		place.setLatitude(39.9371);
		place.setLongitude(116.4034);
		// Gives the geocoder one address before a new picker opens, and that picker then announces
		// it as its starting place.
		HomeJobsTest.Places.here = Arrays.asList(place);
		GaoDeAddMerchantActivity picker = open(GaoDeAddMerchantActivity.class,
				new Intent(app(), GaoDeAddMerchantActivity.class).putExtra("address", ""));
		waitUntil("start address", () -> "北京市东城区南锣鼓巷18号附近".equals(toast()));
		MapView mapView = (MapView) picker.findViewById(R.id.gaode_map);
		mapView.getMap().performLongClick(new com.amap.api.maps.model.LatLng(39.95, 116.41));
		waitUntil("pressed address", () -> text(picker, R.id.gaode_address).equals("北京市东城区南锣鼓巷18号"));
		// The long press stores its exact coordinates in the static merchantLat and merchantLng,
		// hence the zero delta, while the shown address comes from the geocoder's single entry.
		assertEquals(39.95, StaticString.merchantLat, 0);
		assertEquals(116.41, StaticString.merchantLng, 0);
		click(picker, R.id.gaode_submit);
		assertEquals(3, shadowOf(picker).getResultCode());
		assertEquals("北京市东城区南锣鼓巷18号", shadowOf(picker).getResultIntent().getStringExtra("address"));
		// Opened to show an address: the map and the shop's place go to where the geocoder puts it.
		GaoDeAddMerchantActivity shown = open(GaoDeAddMerchantActivity.class, new Intent(app(),
				GaoDeAddMerchantActivity.class).putExtra("address", "南锣鼓巷18号").putExtra("flag", true));
		MapView shownMap = (MapView) shown.findViewById(R.id.gaode_map);
		// Opened with an address and flag true, the map centres on the geocoded place once the
		// lookup finishes; the test waits on the camera target for that.
		waitUntil("shop's place", () -> shownMap.getMap().getCameraTarget() != null);
		assertEquals("店铺位置", text(shown, R.id.mit_id_title_change_info));
		assertEquals(39.9371, shownMap.getMap().getCameraTarget().latitude, 0);
		assertEquals(116.4034, shownMap.getMap().getCameraTarget().longitude, 0);
		assertEquals(39.9371, StaticString.merchantLat, 0);
	}

	@Test
	public void myMapToastsTheTappedPoint() {
		MyMapActivity screen = open(MyMapActivity.class);
		// The MapView is taken as the content view's first child.
		MapView mapView = (MapView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		mapView.getMap().performClick(new com.amap.api.maps.model.LatLng(1.5, 2.25));
		// The toast joins latitude and longitude with two spaces.
		assertEquals("1.5  2.25", toast());
	}
}
