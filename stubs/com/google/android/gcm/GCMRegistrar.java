// Stand-in for the GCM client's GCMRegistrar: no push service is reachable, so register and
// unregister send nothing; the registered-on-server flag is kept in shared preferences.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
	}

	public static void unregister(Context context) {
	}

	public static void onDestroy(Context context) {
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("onServer", flag).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean("onServer", false);
	}
}
