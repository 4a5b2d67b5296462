/*
 * Holds app-wide settings as public static fields that other classes read and write directly. The
 * getters return the same fields, except getLocale, which reads the shared preferences on each
 * call. Strings without a declared default stay null until assigned.
 */
package com.minevel.CoreServices;

import android.support.v4.app.FragmentManager;

import java.util.HashMap;

/**
 * App-wide settings of the core services, set by ACoreServices and the app's start.
 */
public class CoreGlobalSettings {
	public enum DebugType { Testing, Live }

	/**
	 * Log.d writes only while this is Testing.
	 */
	public static DebugType DEBUG = DebugType.Live;
	public static String packageName;
	public static String deviceIdentifier;
	/**
	 * XMLGetter and MultiFileDataSource add folder names to this by plain concatenation, so it
	 * must end with a path separator.
	 */
	public static String intFilesDir = "";
	public static String dbFilesDir;
	public static String dispatchUrl;
	public static String xUrl;
	public static String mAppId;
	public static String mPNId;
	/**
	 * FileGrab puts this before each asset name.
	 */
	public static String localFileBasePath = "";
	/**
	 * DataSource.fetch sends these with every request. The request's own data overrides equal
	 * keys, and null sends none.
	 */
	public static HashMap<String, Object> configs;
	/**
	 * When true, DataSource sends requests without pictures as a GET query.
	 */
	public static boolean forceGetRequests;
	public static boolean timestamp;
	// Minutes a fetched response is kept
	public static int cacheTimeout = 10;
	private static FragmentManager fragmentManager;

	public static String getIntFilesDir() {
		return intFilesDir;
	}

	public static boolean getForceGetRequests() {
		return forceGetRequests;
	}

	public static int getCacheTimeout() {
		return cacheTimeout;
	}

	// The language chosen with UtilitiesClass.setLanguage, stored as "appc_locale"
	public static String getLocale() {
		// Falls back to the system language when nothing is stored.
		return (String) ACoreServices.getFromSharedPreferences("appc_locale", java.util.Locale.getDefault().getLanguage());
	}

	public static void setFragmentManager(FragmentManager manager) {
		fragmentManager = manager;
	}

	public static FragmentManager getFragmentManager() {
		return fragmentManager;
	}
}
