/*
 * Lets the user pick a shop location on a Google map and returns the address to the caller.
 * onCreate takes the starting coordinates from StaticString. initView polls the MapFragment until
 * its GoogleMap is available, then adds a marker and a long-press handler that replaces the marker
 * and looks up the pressed spot's address. The submit button sends that address back with result
 * code 3, and the back area just finishes.
 */
package com.talmeria.main.zmit2.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talmeria.dianping.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;

/**
 * 谷歌添加商家
 * 
 */
public class GoogleAddMerchantMapActivity extends Activity implements
		OnClickListener {

	private GoogleMap map;
	private MapFragment fragment;
	private GoogleMapOptions options;
	/**
	 * Starting position, taken from StaticString.lat and lng in onCreate; it is set before
	 * initView schedules the map setup that reads it.
	 */
	private LatLng SYDNEY = null;
	private Handler handler;
	/**
	 * Address from the last long press; it stays null until one happens and is returned as is on
	 * submit.
	 */
	private String address;

	private Button submit;
	private TextView addressTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_googleadd);
		SYDNEY = new LatLng(StaticString.lat, StaticString.lng);
		ToastUtil.showShortToast(getApplicationContext(), "--->经纬度："
				+ StaticString.lat + "," + StaticString.lng);
		Log.i("GoogleAddMErChant", "--->当前经纬度:" + StaticString.lat + ","
				+ StaticString.lng);
		handler = new Handler();
		initView();

	}

	@SuppressLint("NewApi")
	public void initView() {

		LinearLayout backLin = (LinearLayout) findViewById(R.id.title_back);
		backLin.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title_content);
		title.setText("店铺位置");

		fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		addressTv = (TextView) findViewById(R.id.google_address);

		// The map is fetched 500 ms later. If it is still null then, the fetch is tried
		// again 500 ms later until the map is ready.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				map = fragment.getMap();
				if (map != null) {
					// Setup runs once, on the first fetch that returns a map; no further runnable
					// is posted after that.
					map.addMarker(new MarkerOptions().position(SYDNEY));
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(SYDNEY, 15));
					map.setOnMapLongClickListener(new OnMapLongClickListener() {

						@Override
						public void onMapLongClick(LatLng latLng) {
							double lat = latLng.latitude;
							double lng = latLng.longitude;
							// clear removes every marker, including the starting one, so only the
							// pressed spot stays marked.
							map.clear();
							map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)));
							// The lookup is called synchronously inside the long-press callback,
							// and its result both updates the label and becomes the value
							// submitted.
							address = StaticString.getGoogleAddress(
									GoogleAddMerchantMapActivity.this, lat, lng);
							addressTv.setText(address);
						}
					});
				} else {
					handler.postDelayed(this, 500);
				}
			}
		}, 500);
		submit = (Button) findViewById(R.id.google_submit);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.google_submit:
			Intent intent = new Intent();
			// Result code 3 with the "address" extra, the same shape the AMap picker returns.
			intent.putExtra("address", address);
			Log.e("content", "back" + address);
			this.setResult(3, intent);
			finish();
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the queued runnables stops the retry loop, so it cannot touch the fragment
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		if (map != null) {
			map.clear();
		}
		super.onDestroy();
	}

}
