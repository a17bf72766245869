// Stand-in for AMap marker options; the stand-in map draws nothing, so anchor and icon are not kept. Not the vendor's code.
package com.amap.api.maps.model;

public class MarkerOptions {
	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
