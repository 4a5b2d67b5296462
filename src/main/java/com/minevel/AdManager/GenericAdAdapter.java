package com.minevel.AdManager;

import android.app.Activity;
import android.view.View;

/**
 * Base ad adapter. AdManager fills the package-private fields before initialize(), which must set
 * adView.
 */
public class GenericAdAdapter {

	/**
	 * Size codes passed through the size field; none are read here.
	 */
	static final int apsAdSize320_50 = 1;
	static final int apsAdSize320_250 = 2;
	static final int apsAdSize728_90 = 3;
	static final int apsAdSize120_600 = 4;
	static final int apsAdSize468_60 = 5;
	View adView;
	Activity parentActivity;
    boolean isTop;
	int refreshInterval;
	AdManager delegate;
	String key;
	String space;
	int width;
	int height;
	int size;

	public void initialize() {
		// subclass overrides with specific network code
	}
	
	public void start() {
		// subclass overrides with specific network code
	}
	
	public void pause() {
		// subclass overrides with specific network code
	}
	
	public void resume() {
		// subclass overrides with specific network code
	}
	
	public void stop() {
		// subclass overrides with specific network code
	}
	
	public void reorientate() {
		// subclass overrides with specific network code
	}
}
