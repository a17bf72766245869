// Stand-in for the AMap map: records the camera's target; tests fire clicks with performClick
// and performLongClick. Not the vendor's code.
package com.amap.api.maps;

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

	private LatLng cameraTarget;
	private OnMapClickListener clickListener;
	private OnMapLongClickListener longClickListener;

	AMap() {
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			cameraTarget = update.target;
		}
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	/** Test hook: the camera's target, null until one is set. */
	public LatLng getCameraTarget() {
		return cameraTarget;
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
