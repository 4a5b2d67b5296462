package com.minevel.CoreServices;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class APSUtilities {
	// A random id made on first use and kept in the app's preferences, so it stays the same
	public static String deviceIdentifier(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("APSUtilities", Context.MODE_PRIVATE);
		String id = prefs.getString("deviceIdentifier", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("deviceIdentifier", id).commit();
		}
		return id;
	}
}
