package com.minevel.AdManager;

import android.app.Activity;

/**
 * Adapter for the providers that have no network code here: it leaves adView null, so AdManager
 * places and starts nothing.
 */
public class CustomAdAdapter extends GenericAdAdapter {

	public CustomAdAdapter(Activity parentActivity) {
		this.parentActivity = parentActivity;
	}
}
