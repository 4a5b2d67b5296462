// Stand-in for the Play services LocationRequest.
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	int priority;
	long interval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		// Ignored here; Play services keeps this fastest rate.
		return this;
	}
}
