// Stand-in for the AMap geocoder: no outside service, so answers are computed from the query.
// Forward: one address, its point derived from (name, city), its text city + name. Reverse: the
// text is the coordinates. Results (code 0, success) are posted to the main looper and go to the
// listener set by then. Not the vendor's code.
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import android.content.Context;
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
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		String city = query.city == null ? "" : query.city;
		Random r = new Random((city + "|" + query.name).hashCode());
		List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
		list.add(new GeocodeAddress(new LatLonPoint(r.nextDouble() * 120 - 60, r.nextDouble() * 360 - 180),
				city + query.name));
		final GeocodeResult result = new GeocodeResult(list);
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGeocodeSearched(result, 0);
				}
			}
		});
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		String text = String.format(Locale.US, "%.5f, %.5f", query.point.getLatitude(), query.point.getLongitude());
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(text));
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, 0);
				}
			}
		});
	}
}
