// Stand-in for the Google Maps options type (the app only declares a field of it). Not the vendor's code.
package com.google.android.gms.maps;

public class GoogleMapOptions {
}
