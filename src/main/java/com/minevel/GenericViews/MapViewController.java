package com.minevel.GenericViews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.minevel.Main.MainActivity;

import java.util.Arrays;

/**
 * The map screen. No map renderer can be had, so the map itself is a plain stand-in that shows
 * the device's position; the location updates are the device's own, started by
 * startRequestLocation when the map is built and on every resume, and stopped on pause.
 */
public class MapViewController extends GenericViewController {

	private TextView map = null;
	private LocationManager locationManager = null;

	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			showLocation(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {}

		public void onProviderEnabled(String provider) {}

		public void onProviderDisabled(String provider) {}
	};

	public MapViewController(MainActivity parent, Intent dataIntent) {
		super(parent, dataIntent);
	}

	@Override
	public View initializeChild() {
		map = new TextView(parentActivity);
		map.setBackgroundColor(Color.rgb(0xd8, 0xe8, 0xd0));
		map.setTextColor(Color.BLACK);
		map.setGravity(Gravity.CENTER);
		return map;
	}

	@Override
	public void configureChild() {
		startRequestLocation();
	}

	public void startRequestLocation() {
		if (locationManager == null)
			locationManager = (LocationManager) parentActivity.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
			try {
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);
					showLocation(locationManager.getLastKnownLocation(provider));
				}
			} catch (Exception e) {
			}
		}
	}

	private void showLocation(Location location) {
		if (location != null && map != null)
			map.setText(location.getLatitude() + ", " + location.getLongitude());
	}

	@Override
	public void onPause(boolean modal) {
		super.onPause(modal);
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
	}
}
