/*
 * Lets the user pick a shop location on an AMap map and returns its formatted address to the
 * calling activity. onCreate reads the "address" and "flag" extras and builds the views and
 * markers through initView. It then starts either a forward geocode of the given address or a
 * reverse geocode of the current coordinates held in StaticString. Results arrive asynchronously
 * in onGeocodeSearched or onRegeocodeSearched. A long press reverse-geocodes the pressed spot, the
 * submit button sends addressStr back with result code 3, and the activity lifecycle calls are
 * forwarded to the MapView.
 */
package com.talmeria.main.zmit2.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapLongClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.talmeria.dianping.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.AMapUtil;
import com.talmeria.util.ToastUtil;

/**
 * 高德添加商铺
 * 
 */

public class GaoDeAddMerchantActivity extends Activity implements
		OnClickListener, OnGeocodeSearchListener {

	private MapView mapView;
	private AMap map;
	private Activity activity;
	private ImageView titleBack;
	private TextView titleInfo;
	private RelativeLayout title, bottom_real;
	private Button submit;
	private TextView addressTv;
	/**
	 * Address sent back on submit; it starts as the incoming extra and is overwritten by each
	 * successful geocode, reverse geocode or long-press lookup.
	 */
	private String addressStr;
	/**
	 * geoMarker shows forward-geocode results, regeoMarker the initial reverse-geocode point, and
	 * longMarker the long-pressed spot.
	 */
	private Marker regeoMarker, geoMarker, longMarker;
	/**
	 * Position for the initial reverse geocode; onRegeocodeSearched reads this field to move the
	 * camera, so it is set before getAddress is called.
	 */
	private LatLonPoint point;
	private GeocodeSearch search;
	/**
	 * When true the activity only shows a shop's location: another layout is used, and the address
	 * view and submit button are never looked up.
	 */
	private boolean flag = false;

	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		addressStr = intent.getStringExtra("address");
		flag = intent.getBooleanExtra("flag", false);
		if (!flag) {
			setContentView(R.layout.activity_gaodeadd);
			initView();
			// With no incoming address, start from the current coordinates in StaticString and
			// look up their address; otherwise geocode the given address to coordinates.
			if (addressStr.equals("")) {
				point = new LatLonPoint(StaticString.lat, StaticString.lng);
				getAddress(point);
			} else {
				getLatlon(addressStr);
			}
		} else {
			setContentView(R.layout.merchant_address);
			initView();
			// View-only mode always geocodes the incoming address to place the marker, then
			// overrides the title that initView set.
			getLatlon(addressStr);
			titleInfo.setText("店铺位置");
		}
		// The saved state is forwarded to the MapView here, after initView has already fetched its
		// AMap and added the markers.
		mapView.onCreate(savedInstanceState);

	}

	/**
	 * 初始化
	 */
	public void initView() {
		title = (RelativeLayout) this.findViewById(R.id.title);
		title.setBackgroundColor(Color.parseColor("#ffffff"));
		titleBack = (ImageView) this.findViewById(R.id.mit_id_title_change_back);
		titleBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the activity field, which initView assigns further down, before any click
				// can arrive.
				activity.finish();
			}
		});
		titleInfo = (TextView) this.findViewById(R.id.mit_id_title_change_info);
		titleInfo.setText("选择位置");
		Button right = (Button) this
				.findViewById(R.id.mit_id_title_change_right);
		right.setVisibility(View.GONE);
		// The dialog and the GeocodeSearch must exist before getLatlon or getAddress run, because
		// both show the dialog and send a query through search.
		dialog = new ProgressDialog(this);
		search = new GeocodeSearch(this);
		search.setOnGeocodeSearchListener(this);

		activity = this;
		mapView = (MapView) this.findViewById(R.id.gaode_map);
		// The address text and submit button exist only in the selection layout; in view-only mode
		// addressTv stays null, which the long-press handler checks.
		if (!flag) {
			addressTv = (TextView) this.findViewById(R.id.gaode_address);
			submit = (Button) this.findViewById(R.id.gaode_submit);
			submit.setOnClickListener(this);
		}
		// Markers are added once with no position; hue 0 (red) is used for the two geocode markers
		// and 240 (blue) for the long-press marker, each placed later by setPosition.
		if (map == null) {
			map = mapView.getMap();
			map.moveCamera(CameraUpdateFactory.zoomTo(17));
			geoMarker = map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.defaultMarker(0)));
			regeoMarker = map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.defaultMarker(0)));
			longMarker = map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.defaultMarker(240)));
		}
		// On a long press, the spot goes into StaticString.merchantLat and merchantLng at once,
		// before the lookup finishes, and is then reverse-geocoded within 200 metres.
		map.setOnMapLongClickListener(new OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng latLng) {
				LatLonPoint point = new LatLonPoint(latLng.latitude,
						latLng.longitude);
				StaticString.merchantLat = point.getLatitude();
				StaticString.merchantLng = point.getLongitude();
				RegeocodeQuery query = new RegeocodeQuery(point, 200,
						GeocodeSearch.AMAP);
				search.getFromLocationAsyn(query);
				// This replaces the activity as the search listener, so from the first long press
				// on, all results go to this inner listener, whose onGeocodeSearched does nothing;
				// no progress dialog is shown or dismissed on this path.
				search.setOnGeocodeSearchListener(new OnGeocodeSearchListener() {
					@Override
					public void onRegeocodeSearched(RegeocodeResult result,
							int rCode) {
						// rCode 0 is the success path; 27 shows the network-error string, 32 the
						// key-error string, and any other code is appended to the generic error
						// text.
						if (rCode == 0) {
							if (result != null
									&& result.getRegeocodeAddress() != null
									&& result.getRegeocodeAddress()
											.getFormatAddress() != null) {
								// Unlike onRegeocodeSearched, no "附近" suffix is added, and the
								// text view is updated instead of showing a toast.
								addressStr = result.getRegeocodeAddress()
										.getFormatAddress();
								map.animateCamera(CameraUpdateFactory
										.newLatLngZoom(AMapUtil
												.convertToLatLng(point), 17));
								longMarker.setPosition(AMapUtil
										.convertToLatLng(point));
								map.moveCamera(CameraUpdateFactory.zoomTo(17));
								if (addressTv != null) {
									addressTv.setText(addressStr);
								}
							} else {
								ToastUtil.show(GaoDeAddMerchantActivity.this,
										R.string.no_result);
							}
						} else if (rCode == 27) {
							ToastUtil.show(GaoDeAddMerchantActivity.this,
									R.string.error_network);
						} else if (rCode == 32) {
							ToastUtil.show(GaoDeAddMerchantActivity.this,
									R.string.error_key);
						} else {
							ToastUtil
									.showShortToast(
											GaoDeAddMerchantActivity.this,
											getString(R.string.error_other)
													+ rCode);
						}
					}

					@Override
					public void onGeocodeSearched(GeocodeResult result, int rCode) {
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns whatever addressStr holds at the moment of the click, with result code 3; if no
		// lookup has succeeded yet, that is still the incoming extra.
		case R.id.gaode_submit:
			Intent intent = new Intent();
			intent.putExtra("address", addressStr);
			this.setResult(3, intent);
			finish();
			break;
		default:
			break;
		}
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

	/**
	 * 显示进度条
	 */
	public void showDialog() {
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		dialog.setMessage("正在获取地址");
		dialog.show();
	}

	/**
	 * 隐藏进度条
	 */
	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 响应地理编码
	 */
	public void getLatlon(final String name) {
		// The spinner stays up until the geocode callback dismisses it.
		showDialog();
		GeocodeQuery query = new GeocodeQuery(name, StaticString.CITY);// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
		search.getFromLocationNameAsyn(query);// 设置异步地理编码请求
	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		showDialog();
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng(经纬度)，第二个参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		search.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		dismissDialog();
		// Only the first match is used: the camera moves to it at zoom 17, its coordinates go to
		// StaticString.merchantLat and merchantLng, and its formatted address replaces addressStr.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtil.convertToLatLng(address.getLatLonPoint()), 17));
				LatLonPoint point = address.getLatLonPoint();
				StaticString.merchantLat = point.getLatitude();
				StaticString.merchantLng = point.getLongitude();
				geoMarker.setPosition(AMapUtil.convertToLatLng(address
						.getLatLonPoint()));
				addressStr = address.getFormatAddress();
			} else {

				ToastUtil.showShortToast(this, "error");
			}
		} else if (rCode == 27) {
			ToastUtil.show(this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(this, R.string.error_key);
		} else {
			ToastUtil
					.showShortToast(this, getString(R.string.error_other)
							+ rCode);
		}

	}

	/**
	 * 地理编码逆查询回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		dismissDialog();
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// The address gets the suffix "附近" and is shown only as a toast; addressTv is not
				// updated, and the camera centres on the stored point field rather than on the
				// result.
				addressStr = result.getRegeocodeAddress().getFormatAddress()
						+ "附近";
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtil.convertToLatLng(point), 17));
				regeoMarker.setPosition(AMapUtil.convertToLatLng(point));
				ToastUtil.showShortToast(this, addressStr);
			} else {
				ToastUtil.show(this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.show(this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(this, R.string.error_key);
		} else {
			ToastUtil
					.showShortToast(this, getString(R.string.error_other)
							+ rCode);
		}
	}

}
