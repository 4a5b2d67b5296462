package com.minevel.generic;

import android.app.Application;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.services.BackgroundGeolocator;

/**
 * The application start: runs ACoreServices.init on the main thread before any activity.
 */
public class GenericApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ACoreServices.init(this);
		BackgroundGeolocator.getInstance().init(this);
	}
}
