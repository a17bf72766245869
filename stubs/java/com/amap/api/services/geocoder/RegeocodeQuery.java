// Stand-in for an AMap reverse geocoding query; radius and coordinate type do not change the stand-in's answer. Not the vendor's code.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}
}
