/*
 * Picks an ad adapter by provider name, copies the placement settings into it and lets it build
 * its view. If a view results, the view is placed in the given RelativeLayout at the top or bottom
 * and loading starts. The view stays hidden until the adapter reports back through didReceiveAd,
 * and adFailed hides it again. pauseAds, resumeAds and stop pass straight through to the adapter.
 */
package com.minevel.AdManager;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.minevel.Dolphin.R;
import com.minevel.Main.MainActivity;

public class AdManager {
	private GenericAdAdapter adAdapter;
    private boolean isTop;

	@SuppressLint("InlinedApi")
	public AdManager(MainActivity parentActivity, RelativeLayout backgroundLayout, String provider, String key, String space, String position, final int size, int width, int height, int refreshInterval, boolean hasToolbar, boolean hasTabbar) {
        // Any value other than exactly "top", including "Top", puts the ad at the bottom; position
        // must not be null.
        if (position.equals("top")) {
            isTop = true;
        } else {
            isTop = false;
        }
        
		// Every provider string other than "admob" and "google", including an unknown one, falls
		// through to CustomAdAdapter.
		if (provider.equals("admob")) {
			adAdapter = new AdMobAdAdapter(parentActivity);
		} else if (provider.equals("google")) {
			adAdapter = new GoogleAdAdapter(parentActivity);
		} else { // others
			adAdapter = new CustomAdAdapter(parentActivity);
		}
		adAdapter.key = key;
		adAdapter.space = space;
        adAdapter.isTop = isTop;
        adAdapter.size = size;
        adAdapter.width = width;
        adAdapter.height = height;
		// Intervals below 20 are raised to 20, so 5 becomes 20 while 30 stays 30.
		adAdapter.refreshInterval = (refreshInterval < 20) ? 20 : refreshInterval;
        // The adapter reports load results back to this manager through delegate.
        adAdapter.delegate = this;
		
		adAdapter.initialize();
        
        // If initialize leaves adView null, the view is never laid out and start is never called;
        // adFailed and didReceiveAd assume adView is set.
        if (adAdapter.adView != null) {
            // Add the ad to the main view
            adAdapter.adView.setId(R.id.adwhirl_layout);
            RelativeLayout.LayoutParams lp;
            // If an adapter sets its own params, they must be RelativeLayout.LayoutParams for this
            // cast to succeed.
            if (adAdapter.adView.getLayoutParams() != null) {
                lp = (RelativeLayout.LayoutParams)adAdapter.adView.getLayoutParams();
            } else {
                lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            
            if (isTop) {
                // A top ad sits under the title bar when the layout contains one, and otherwise
                // against the parent's top edge.
                if (backgroundLayout.findViewById(R.id.myTitleBarLayout) != null) {
                    lp.addRule(RelativeLayout.BELOW, R.id.myTitleBarLayout);
                } else {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
            } else {
                // When both flags are set the toolbar wins over the tab bar; with neither, the ad
                // sits on the parent's bottom edge.
                if (hasToolbar) {
                    lp.addRule(RelativeLayout.ABOVE, R.id.toolbar_layout);
                } else if (hasTabbar) {
                    lp.addRule(RelativeLayout.ABOVE, R.id.tabbar_layout);
                } else {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
            }
            
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            adAdapter.adView.setLayoutParams(lp);
            adAdapter.adView.setBackgroundColor(Color.TRANSPARENT);
            backgroundLayout.addView(adAdapter.adView);
            // Hidden right after adding, so nothing shows until didReceiveAd makes it visible.
            adAdapter.adView.setVisibility(View.GONE);
            
            // Start the ad loading
            adAdapter.start();
        }		
	}
	
	public void pauseAds() {
		adAdapter.pause();
	}
	
	public void resumeAds() {
		adAdapter.resume();
	}
	
	public void adFailed() {
        adAdapter.adView.setVisibility(View.GONE);
	}
	
	public void didReceiveAd() {
        adAdapter.adView.setVisibility(View.VISIBLE);
	}
	
	public void stop() {
		if (adAdapter != null) {
			adAdapter.stop();
		}
	}
}
