/*
 * Shows one merchant's position on a Google map, read-only. onCreate takes a MerchantBean from the
 * "merchant" extra and builds the target LatLng from its coordinates. initView then polls the
 * MapFragment until a GoogleMap is available and places a single marker there at zoom 15. The only
 * interaction is the back area, which finishes the activity.
 */
package com.talmeria.main.zmit2.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.MerchantBean;

/**
 * 谷歌地图店铺
 * 
 */
@SuppressLint("NewApi")
public class GoogleMerchantInfoActivity extends Activity implements
		OnClickListener {

	private GoogleMap map;
	private MapFragment fragment;
	private GoogleMapOptions options;
	private LatLng SYDNEY = null;
	private MerchantBean bean;
	private Handler handler;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wt);
		// The extra has to be present, since its coordinates are read right away to build SYDNEY.
		bean = (MerchantBean) this.getIntent().getSerializableExtra("merchant");
		SYDNEY = new LatLng(bean.getLat(), bean.getLng());
		Log.i("GoogleMerchant", "--->经纬度:" + bean.getLat() + ",," + bean.getLng());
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

		GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// The map is fetched after 1000 ms. If getMap still returns null, the fetch is retried
		// every 1000 ms until the map is ready.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Marker and camera are set only once, on the first fetch that returns a map; no
				// further runnable is posted after that.
				map = fragment.getMap();
				if (map != null) {
					map.addMarker(new MarkerOptions().position(SYDNEY));
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(SYDNEY, 15));
				} else {
					handler.postDelayed(this, 1000);
				}
			}
		}, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		// Removing every queued runnable ends the retry loop if the map never became available.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
