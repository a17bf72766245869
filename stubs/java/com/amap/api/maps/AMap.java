// Stand-in for the AMap map: records markers and the camera; tests fire clicks with performClick
// and performLongClick. Not the vendor's code.
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng latLng);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget;
	private float cameraZoom = 10;
	private OnMapClickListener clickListener;
	private OnMapLongClickListener longClickListener;

	AMap() {
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			cameraTarget = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			cameraZoom = update.zoom;
		}
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker();
		markers.add(marker);
		return marker;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	/** Test hook: the markers in the order added. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** Test hook: the camera's target, null until one is set. */
	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	/** Test hook: the camera's zoom level. */
	public float getCameraZoom() {
		return cameraZoom;
	}

	/** Test hook: a tap on the map at this point. */
	public void performClick(LatLng latLng) {
		if (clickListener != null) {
			clickListener.onMapClick(latLng);
		}
	}

	/** Test hook: a long press on the map at this point. */
	public void performLongClick(LatLng latLng) {
		if (longClickListener != null) {
			longClickListener.onMapLongClick(latLng);
		}
	}
}
