// Stand-in for an AMap marker: holds its position (null until set). Not the vendor's code.
package com.amap.api.maps.model;

public class Marker {
	private LatLng position;

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
