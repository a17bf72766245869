// Stand-in for the AMap geocoder: no AMap service here, so both lookups are handed on to the
// device's own android.location.Geocoder on a worker thread. Its answer comes with code 0 (no
// match: an empty result); a failure of the device's geocoder gives 27, AMap's network error.
// Results are posted to the main looper and go to the listener set by then. Not the vendor's code.
package com.amap.api.services.geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Geocoder geocoder;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		geocoder = new Geocoder(context);
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
				int code = 0;
				try {
					String city = query.city == null ? "" : query.city;
					List<Address> found = geocoder.getFromLocationName(city + query.name, 10);
					for (int i = 0; found != null && i < found.size(); i++) {
						Address a = found.get(i);
						list.add(new GeocodeAddress(new LatLonPoint(a.getLatitude(), a.getLongitude()),
								a.getAddressLine(0)));
					}
				} catch (IOException e) {
					code = 27;
				}
				final int rCode = code;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGeocodeSearched(new GeocodeResult(list), rCode);
						}
					}
				});
			}
		}).start();
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RegeocodeAddress address = null;
				int code = 0;
				try {
					List<Address> list = geocoder.getFromLocation(query.point.getLatitude(),
							query.point.getLongitude(), 1);
					if (list != null && !list.isEmpty()) {
						address = new RegeocodeAddress(list.get(0).getAddressLine(0));
					}
				} catch (IOException e) {
					code = 27;
				}
				final RegeocodeResult result = new RegeocodeResult(address);
				final int rCode = code;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onRegeocodeSearched(result, rCode);
						}
					}
				});
			}
		}).start();
	}
}
