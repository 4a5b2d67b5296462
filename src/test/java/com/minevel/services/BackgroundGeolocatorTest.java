/*
 * Checks that BackgroundGeolocator turns device fixes into local broadcasts carrying a distance,
 * and that stopping the tracker releases the GPS listener. The first test feeds four GPS fixes
 * 0.001° of latitude apart through the LocationManager shadow, stopping the tracker before the
 * last fix. It then checks the distances that a LocalBroadcastManager receiver collected. The
 * second test counts registered location listeners across start, stop and start.
 */
package com.minevel.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

// The application start has handed the geolocator its context.
@RunWith(RobolectricTestRunner.class)
public class BackgroundGeolocatorTest {

	@Test
	public void deviceLocationsAreBroadcastWithTheDistanceUntilStopped() {
		Application app = RuntimeEnvironment.getApplication();
		// Tracking needs fine location permission, which the shadow grants here.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		final List<Double> distances = new ArrayList<Double>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// -1 is recorded if a broadcast lacks the distance extra.
				distances.add(intent.getDoubleExtra("distance", -1));
			}
		}, new IntentFilter(BackgroundGeolocator.LOCATION_UPDATED_EVENT));

		BackgroundGeolocator.getInstance().startTracking();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (int i = 0; i < 4; i++) {
			// stopTracking() runs before the fourth fix, so only the first three are sent while
			// tracking.
			if (i == 3)
				BackgroundGeolocator.getInstance().stopTracking();
			// 0.001 degrees of latitude at the equator are about 110.6 m
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(0.001 * i);
			// Each fix is 10 s later than the last, in both wall time and elapsed realtime.
			location.setTime(1000000 + 10000 * i);
			location.setElapsedRealtimeNanos(10000000000L * (i + 1));
			shadowOf(lm).simulateLocation(location);
			// Delivers the fix and any broadcast it causes before the next fix is sent.
			shadowOf(Looper.getMainLooper()).idle();
		}

		// The three tracked fixes produce two broadcasts, so the fix at latitude 0 carries no
		// distance. The fix after stopTracking() adds none.
		assertEquals(2, distances.size());
		assertEquals(110.6, distances.get(0), 0.5);
		// At latitude 0.002, the distance from latitude 0 is about 2 × 110.6 m, which is 221.1 m
		// within 1 m.
		assertEquals(221.1, distances.get(1), 1);
	}

	@Test
	public void stoppedTrackingLetsGoOfTheGpsUntilStartedAgain() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		BackgroundGeolocator.getInstance().startTracking();
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		BackgroundGeolocator.getInstance().stopTracking();
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
		BackgroundGeolocator.getInstance().startTracking();
		// Starting again registers one listener anew, not a second one beside an old one.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
	}
}
