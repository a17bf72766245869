// Stand-in for a Google map: records markers (not the camera); tests fire a long press with performLongClick. Not the vendor's code.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng latLng);
	}

	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private OnMapLongClickListener longClickListener;

	GoogleMap() {
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void moveCamera(CameraUpdate update) {
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	/** Test hook: the markers on the map, in the order added. */
	public List<MarkerOptions> getMarkers() {
		return markers;
	}

	/** Test hook: a long press on the map at this point. */
	public void performLongClick(LatLng latLng) {
		if (longClickListener != null) {
			longClickListener.onMapLongClick(latLng);
		}
	}
}
