/*
 * Builds a Google Mobile Ads banner with the configured width, height and unit key. It also turns
 * the space JSON into string extras on a request builder and forwards load failures and successes
 * to the AdManager. initialize must run before start, which loads the built request, and before
 * stop, which destroys the view.
 */
package com.minevel.AdManager;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GoogleAdAdapter extends GenericAdAdapter {
	/**
	 * Created in initialize and built again on each start call.
	 */
	private AdRequest.Builder arb;

	public GoogleAdAdapter(Activity parentActivity) {
		this.parentActivity = parentActivity;
	}

	@Override
	public void initialize() {
		AdView AdmobView = new AdView(parentActivity);
		AdmobView.setAdSize(new AdSize(width, height));
		AdmobView.setAdUnitId(key);
		Gson gson = new Gson();
		// space is a JSON object string, or empty. Gson reads numbers as Double, so a value of 5
		// reaches extras as "5.0".
		HashMap<String, Object> deserialized = gson.fromJson(space, HashMap.class);
		// an empty space (no "adspace" given) parses to null: no extras
		if (deserialized == null)
			deserialized = new HashMap<String, Object>();
		arb = new AdRequest.Builder();
		Bundle extras = new Bundle();
		Iterator<Map.Entry<String, Object>> it = deserialized.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> pairs = it.next();
			// Each value is stored as its String.valueOf text, so a nested object arrives as its
			// toString form.
			extras.putString(pairs.getKey(), String.valueOf(pairs.getValue()));
			it.remove(); // avoids a ConcurrentModificationException
		}
		// The extras are attached to the builder once here, so every later request built from arb
		// carries them.
		AdMobExtras realextras = new AdMobExtras(extras);
		arb.addNetworkExtras(realextras); 
		// The AdView is assigned to adView before the listener is set, so AdManager can lay it out
		// after initialize returns.
		adView = AdmobView;
		
		((AdView) adView).setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int error_code) {
				delegate.adFailed();
			}
			
			@Override
			public void onAdLoaded() {
				delegate.didReceiveAd();
			}
		});
	}
	
	@Override
	public void start() {
		((AdView) adView).loadAd(arb.build());
	}
	
	@Override
	public void stop() {
		((AdView) adView).destroy();
	}
}
