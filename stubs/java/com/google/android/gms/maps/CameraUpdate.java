// Stand-in for a Google Maps camera change; the stand-in map keeps no camera. Not the vendor's code.
package com.google.android.gms.maps;

public class CameraUpdate {
	CameraUpdate() {
	}
}
