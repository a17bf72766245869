// Stand-in for an AMap marker image. Not the vendor's code.
package com.amap.api.maps.model;

public class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
