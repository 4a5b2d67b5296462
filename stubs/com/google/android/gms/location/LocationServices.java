// Stand-in for the Play services LocationServices: the fused location comes from the device's own
// android.location.LocationManager (GPS at high accuracy, else the network).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {

	public static final Api API = new Api();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static final class FusedLocationProviderApi {
		// The device listener that stands for each listener
		private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
			LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
			String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
			android.location.LocationListener deviceListener = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}
			};
			listeners.put(listener, deviceListener);
			// Updates always arrive on the main thread here, whichever thread asked; Play services
			// calls back on the asking thread's looper.
			lm.requestLocationUpdates(provider, request.interval, 0, deviceListener, Looper.getMainLooper());
		}

		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			android.location.LocationListener deviceListener = listeners.remove(listener);
			if (deviceListener != null)
				((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(deviceListener);
		}
	}
}
