// Stand-in for an AMap marker; the stand-in map draws nothing, so its position is not kept. Not the vendor's code.
package com.amap.api.maps.model;

public class Marker {
	public void setPosition(LatLng position) {
	}
}
