/*
 * Builds an AdMob banner view in initialize, loads an ad into it in start and destroys it in stop.
 * start and stop use adView, so initialize must run first. Load results go to delegate: a failure
 * to adFailed, a success to didReceiveAd.
 */
package com.minevel.AdManager;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * AdMob banner of the size that the size code names, with key as its unit id.
 */
public class AdMobAdAdapter extends GenericAdAdapter {

	public AdMobAdAdapter(Activity parentActivity) {
		this.parentActivity = parentActivity;
	}

	@Override
	public void initialize() {
		AdView admobView = new AdView(parentActivity);
		admobView.setAdSize(adSize());
		admobView.setAdUnitId(key);
		admobView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				delegate.adFailed();
			}

			@Override
			public void onAdLoaded() {
				delegate.didReceiveAd();
			}
		});
		// Stored only once size, unit id and listener are set; start and stop cast it back to
		// AdView.
		adView = admobView;
	}

	// An unknown code takes the given width and height
	private AdSize adSize() {
		switch (size) {
		case apsAdSize320_50:
			return new AdSize(320, 50);
		case apsAdSize320_250:
			return new AdSize(320, 250);
		case apsAdSize728_90:
			return new AdSize(728, 90);
		case apsAdSize120_600:
			return new AdSize(120, 600);
		case apsAdSize468_60:
			return new AdSize(468, 60);
		default:
			// For example, an unlisted code with width 300 and height 100 gives a 300 by 100
			// banner.
			return new AdSize(width, height);
		}
	}

	/**
	 * Each call builds a new empty request for the same view.
	 */
	@Override
	public void start() {
		((AdView) adView).loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void stop() {
		((AdView) adView).destroy();
	}
}
