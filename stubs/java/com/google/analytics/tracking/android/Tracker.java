// Stand-in for the Google Analytics v3 tracker: the service is not rebuilt, so fields and hits are dropped. Not the vendor's code.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {
	Tracker() {
	}

	public void set(String key, String value) {
	}

	public void send(Map<String, String> hit) {
	}
}
