/*
 * Displays an AMap map built in code and shows the latitude and longitude of each tapped point in
 * a short toast. Each activity lifecycle callback is forwarded to the MapView so the map follows
 * the activity's state.
 */
package com.talmeria.main.zmit2.comment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

public class MyMapActivity extends Activity {
	private MapView mapView;
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = new MapView(this);
		// The saved state is passed on so the map can restore itself.
		mapView.onCreate(savedInstanceState);
		
		aMap = mapView.getMap();
		// 点击地图时显示经纬度
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng latLng) {
				// Latitude first, then longitude, separated by two spaces.
				Toast.makeText(MyMapActivity.this, latLng.latitude+"  "+latLng.longitude, Toast.LENGTH_SHORT).show();
				
			}
		});
		
		setContentView(mapView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

}
