package com.minevel.utilities;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Stand-in for the player maker's usage reporting (an analytics service that can't be had):
 * it logs the kind of item played and the package.
 */
public class APSUsageTracker extends AsyncTask<String, Void, Void> {
	@Override
	protected Void doInBackground(String... params) {
		Log.d("APSUsageTracker", params[0] + " " + params[1]);
		return null;
	}
}
