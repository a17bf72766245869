// Stand-in for an AMap camera change: its target, or null for a zoom alone (the stand-in map keeps no zoom). Not the vendor's code.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
	final LatLng target;

	CameraUpdate(LatLng target) {
		this.target = target;
	}
}
