/*
 * Tracks the device through the fused location provider of Google Play services and broadcasts the
 * running distance travelled. getInstance hands out one shared instance, and init must run before
 * the other methods because it stores the context and builds the API client that startTracking and
 * stopTracking use. startTracking connects the client, onConnected then requests updates, and each
 * fix after the first adds its distance from the previous fix. The new total goes out in a local
 * broadcast named LOCATION_UPDATED_EVENT. stopTracking removes the updates and disconnects.
 */
package com.minevel.services;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.minevel.CoreServices.DebugClass;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class BackgroundGeolocator implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Action of the local broadcast sent by onLocationChanged; receivers read the total in metres
     * from its Double extra "distance".
     */
    public static final String LOCATION_UPDATED_EVENT = "aps-events-background-location-updated";
    
	private static BackgroundGeolocator instance = null;
	/**
	 * Static, so it is shared by every instance; init sets it, and the API client, the Play
	 * services check and the broadcast manager all use it.
	 */
	private static Context targetContext;
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	/**
	 * Set by startTracking and cleared by stopTracking; onLocationChanged drops fixes while it is
	 * false.
	 */
	private boolean mUpdatesRequested;
	private static final int MILLISECONDS_PER_SECOND = 1000;
	private static final int UPDATE_INTERVAL_IN_SECONDS = 5;
	private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND
			* UPDATE_INTERVAL_IN_SECONDS;
	private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
	private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND
			* FASTEST_INTERVAL_IN_SECONDS;

    /**
     * Last fix counted; null until the first fix arrives, which only sets it and adds no distance.
     */
    private Location previousLocation = null;
	/**
	 * Running total in metres, reset to 0.0 by init and startTracking but not by stopTracking, so
	 * the last total stays until the next start.
	 */
	private Double currentDistance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static BackgroundGeolocator getInstance() {
		if (instance == null) {
			instance = new BackgroundGeolocator();
			return instance;
		}
		return instance;

	}

	public void init(Context ctx) {
		targetContext = ctx;
		currentDistance = 0.0;
		// Without Play services the client and request stay null; startTracking and stopTracking
		// repeat the same check and then do nothing.
		if (this.playServicesAvailable() == true) {
			mGoogleApiClient = new GoogleApiClient.Builder(targetContext)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();

			// Create the LocationRequest object
			mLocationRequest = LocationRequest.create();
			// Use high accuracy
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			// Set the update interval to 5 seconds
			mLocationRequest.setInterval(UPDATE_INTERVAL);
			// Set the fastest update interval to 1 second
			mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
		}

	}

	private boolean playServicesAvailable() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(targetContext);
		if (resultCode == ConnectionResult.SUCCESS) {

			return true;
		} else {
			return false;
		}
	}

	public void startTracking() {

        DebugClass.Log("requested stop background locator");
        
		// Connecting is asynchronous, so updates begin only in onConnected; a client that is
		// already connected is not reconnected, and onConnected does not run again.
		if (this.playServicesAvailable()) {
			currentDistance = 0.0;
			mUpdatesRequested = true;
			if (!mGoogleApiClient.isConnected()) {
				mGoogleApiClient.connect();
			}
		}
	}
	public void stopTracking() {
        DebugClass.Log("requested stop background locator");
		if (this.playServicesAvailable()) {
			mUpdatesRequested = false;
			// Updates are removed while the client is still connected, and only then is it
			// disconnected.
			if (mGoogleApiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
				mGoogleApiClient.disconnect();
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Updates are requested once per connection, at high accuracy every 5000 ms, at most
		// every 1000 ms.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onLocationChanged(Location location) {
        // A fix still on its way when stopTracking runs is ignored
        if (!mUpdatesRequested)
            return;

        if (previousLocation==null)
        {
            previousLocation = location;
        }
        else {

            try {
                Intent locationUpdatedIntent = new Intent(LOCATION_UPDATED_EVENT);

                float[] results = new float[3];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), previousLocation.getLatitude(), previousLocation.getLongitude(), results);
                // results[0] is the distance in metres between the two fixes; for example, fixes
                // 12 m and then 20 m apart broadcast 12.0 and then 32.0.
                currentDistance = currentDistance + results[0];
                locationUpdatedIntent.putExtra("distance", currentDistance);

                LocalBroadcastManager.getInstance(targetContext).sendBroadcast(locationUpdatedIntent);
                // Moved only after the broadcast has gone out; if anything above throws, the next
                // fix is measured from the older fix.
                previousLocation = location;

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
	}

}
