package com.talmeria.model;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Finds the device location once and writes it to StaticString.lat/lng, LocationCITY (English
 * city name, "定位失败" on failure) and address. The last known position is used when there is
 * one, else the first update of the GPS or network provider. Must be created on a thread with a
 * Looper; when that is not the main thread, its Looper is quit once the location is known or has
 * failed.
 */
public class MyLocation implements LocationListener {

	private static final long TIMEOUT = 15000;

	private Context context;
	private LocationManager lm;
	private Handler handler;
	private boolean done;

	public MyLocation(Context context) {
		this.context = context;
		handler = new Handler();
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last == null) {
				last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (last != null) {
			onLocationChanged(last);
			return;
		}
		boolean listening = false;
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				if (lm.isProviderEnabled(provider)) {
					lm.requestLocationUpdates(provider, 0, 0, this);
					listening = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!listening) {
			finish(false);
			return;
		}
		handler.postDelayed(new Runnable() {
			public void run() {
				finish(false);
			}
		}, TIMEOUT);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (done) {
			return;
		}
		StaticString.lat = location.getLatitude();
		StaticString.lng = location.getLongitude();
		boolean found = false;
		try {
			List<Address> list = new Geocoder(context, Locale.ENGLISH).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (list != null && list.size() > 0 && list.get(0).getLocality() != null) {
				StaticString.LocationCITY = list.get(0).getLocality();
				String line = list.get(0).getAddressLine(0);
				StaticString.address = line == null ? "" : line;
				found = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish(found);
	}

	private void finish(boolean found) {
		if (done) {
			return;
		}
		done = true;
		if (!found) {
			StaticString.LocationCITY = "定位失败";
		}
		lm.removeUpdates(this);
		handler.removeCallbacksAndMessages(null);
		Looper looper = handler.getLooper();
		if (looper != Looper.getMainLooper()) {
			looper.quit();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
