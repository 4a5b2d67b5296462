/*
 * Static service hub. init stores the application context, a Handler and derived paths, and
 * setConfigs fills the remaining global flags in CoreGlobalSettings from a config map. The
 * preference helpers store serialized, encrypted values in the "GlobalSettings" file. postBuilder
 * uses buildAttachedData to add device and app fields to request data and turns it into multipart
 * byte chunks. Smaller helpers report network state, task state, fonts and hashes. init must run
 * before any method that uses applicationContext, or those calls throw NullPointerException.
 */
package com.minevel.CoreServices;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.minevel.CoreServices.CoreGlobalSettings.DebugType;

import java.io.File;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class ACoreServices {
	/**
	 * Set only by init and null until then.
	 */
	protected static Context applicationContext;
	protected static Handler mMainThreadHandler;

	public static void init(Context context) {
		applicationContext = context;
		CoreGlobalSettings.deviceIdentifier = APSUtilities.deviceIdentifier(context);
		// new Handler() binds to the calling thread's Looper, so init has to run on the main
		// thread for this handler to post there.
		mMainThreadHandler = new Handler();
		
		CoreGlobalSettings.packageName = context.getPackageName();
		
	    // A null files directory leaves intFilesDir empty; otherwise the path is stored with a
	    // trailing slash.
	    if (context.getFilesDir() == null) {
	    	CoreGlobalSettings.intFilesDir = "";
	    } else {
	    	File imagesdir = new File(context.getFilesDir() + "/");
	    	imagesdir.mkdirs();
	    	if (context.getFilesDir() == null || context.getFilesDir().getAbsolutePath() == null) {
	    		CoreGlobalSettings.intFilesDir = "";
	    	} else {
	    		CoreGlobalSettings.intFilesDir = context.getFilesDir().getAbsolutePath() + "/";
	    	}
		}
		
		// Only the parent of the database path for the name "test" is used, which gives the app's
		// database directory; getDatabasePath does not create that file.
		CoreGlobalSettings.dbFilesDir = context.getDatabasePath("test").getParent() + "/";
	}

	// Sets the default configs
	public static void setConfigs(HashMap<String, Object> configs) {
		// Only the value "1" turns testing on; a missing testmode gives Live.
		CoreGlobalSettings.DEBUG = HashMapUtilities.getVarValueString(configs, configs, "testmode", "0").equals("1") ? DebugType.Testing : DebugType.Live;
		// Traced: a missing key or "no" gives true, and any other value gives false.
		CoreGlobalSettings.forceGetRequests = HashMapUtilities.getVarValueString(configs, configs, "forceGetRequests", "no").equals("no");
		// True only when the value is exactly "yes".
		CoreGlobalSettings.timestamp = HashMapUtilities.getVarValueString(configs, configs, "timestamp", "no").equals("yes");
		CoreGlobalSettings.dispatchUrl = HashMapUtilities.getVarValueString(configs, configs, "dispatchUrl", null);
		CoreGlobalSettings.xUrl = HashMapUtilities.getVarValueString(configs, configs, "xUrl", null);
		CoreGlobalSettings.cacheTimeout = HashMapUtilities.getVarValueInteger(configs, configs, "cacheTimeout", 10);
		// Keys copied into their own settings are removed before the map is stored, so configs
		// keeps testmode and every other key. The caller's map itself is changed.
		configs.remove("forceGetRequests");
		configs.remove("timestamp");
		configs.remove("dispatchUrl");
		configs.remove("xUrl");
		configs.remove("cacheTimeout");
		CoreGlobalSettings.configs = configs;
	}
	
	// Updates the default configs
	public static void updateConfigs(String key, Object value) {
		// Created lazily, so updateConfigs also works before setConfigs has run.
		if (CoreGlobalSettings.configs == null) {
			CoreGlobalSettings.configs = new HashMap<String, Object>();
		}
		CoreGlobalSettings.configs.put(key, value);
	}

	public static void enableTestMode() {
		CoreGlobalSettings.DEBUG = DebugType.Testing;
	}

	public static Context getContext() {
		return applicationContext;
	}

	// Set appId
	public static void setAppId(String appId) {
		CoreGlobalSettings.mAppId = appId;
	}

	// Get appId
	public static String getAppID() {
		return CoreGlobalSettings.mAppId;
	}

	// Set pnId
	public static void setPNId(String pnId) {
		CoreGlobalSettings.mPNId = pnId;
	}

	// Get pnId
	public static String getPNId() {
		return CoreGlobalSettings.mPNId;
	}
	
	// Get MainThreadHandler
	public static Handler getMainThreadHandler() {
		return mMainThreadHandler;
	}

	// Gets UDID
	public static String getUDID() {
		return CoreGlobalSettings.deviceIdentifier;
	}
	
	// Common Flags
	
	public static void setDebugMode(DebugType debugType) {
		CoreGlobalSettings.DEBUG = debugType;
	}
	
	public static DebugType getDebugMode() {
		return CoreGlobalSettings.DEBUG;
	}
	
	public static void setLocalFileBasePath(String mLocalFileBasePath) {
		CoreGlobalSettings.localFileBasePath = mLocalFileBasePath;
	}
	
	// App ID for Data Backup
	public static String getDataBackupAppId(Context context, String defValue) {
		try {
			// An empty or absent entry leaves defValue. Any failure to decrypt or deserialize
			// deletes the entry, and the default is returned.
			String retVal = context.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).getString("databackupappid", "");
			if (!retVal.equals("")) {
				defValue = (String) ObjectSerializer.deserialize(SecuredStorage.doEncrypt(false, retVal));
			}
		} catch (Exception e) {
			context.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).edit().remove("databackupappid").commit();
	    }
		return defValue;
	}
	
	// Returns true if the device is a tablet
	public static boolean deviceIsTablet() {
		// The answer comes from a boolean resource, so it follows whichever resource set the
		// device configuration selects.
		return applicationContext.getResources().getBoolean(R.bool.isTablet);
	}
	
	// Returns all keys in the shared prefs
	public static Set<String> getKeysSharedPreferences() {
		return applicationContext.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).getAll().keySet();
	}
	
	// Clears all keys from shared prefs
	public static void clearSharedPreferences() {
		applicationContext.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).edit().clear().commit();
	}
	
	/**
	 * Null objects are skipped silently, and so is any serialization or storage error.
	 */
	public static void addToSharedPreferences(String key, Serializable object) {
		if (object != null) {
			try {
				// The value is serialized, then encrypted, and commit writes it synchronously;
				// getFromSharedPreferences reverses these steps.
				applicationContext.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).edit().putString(key, SecuredStorage.doEncrypt(true, ObjectSerializer.serialize(object))).commit();
			} catch (Exception e) {
				// Do nothing
			}
		}
	}
	
	public static Object getFromSharedPreferences(String key, Object defValue) {
	    try {
	    	String retVal = applicationContext.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).getString(key, "");
	    	if (!retVal.equals("")) {
	    		defValue = ObjectSerializer.deserialize(SecuredStorage.doEncrypt(false, retVal));
	    	}
	    } catch (Exception e) {
	    	// A value that cannot be decrypted or deserialized is removed, so later reads return
	    	// the default without failing again.
	    	applicationContext.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).edit().remove(key).commit();
	    }
	    return defValue;
	}
	
	/**
	 * All removals go through one editor and are written by a single commit.
	 */
	public static void removeFromSharedPreferences(List<String> keysToBeRemoved) {
	    SharedPreferences.Editor editor = applicationContext.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).edit();
	    
	    for (String key : keysToBeRemoved) {
	    	editor.remove(key);
	    }
	    
	    editor.commit();
	}
	
	/**
	 * With non-null input the list holds at least the opening boundary, so null means either null
	 * input or a failure. Each field adds three chunks: a header, the value and a boundary. One
	 * field gives 1 + 3 = 4 byte arrays.
	 */
	public static ArrayList<Object> postBuilder(HashMap<String, Object> attachedData) {
		ArrayList<Object> urlParameters = new ArrayList<Object>();
		
		if (attachedData != null) {
			try {
				urlParameters.add("--0xKhTmLbOuNdArY\r\n".getBytes("UTF-8"));
				HashMap<String, Object> attachedDataFinal = buildAttachedData(attachedData);
				for (String key : attachedDataFinal.keySet()) {
					// Every value must be a String. A number value throws ClassCastException and a
					// null value throws at getBytes; both are caught and make the method return
					// null.
					String value = (String) attachedDataFinal.get(key);
					
					// Each field is written as a multipart form-data part
					urlParameters.add(("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n").getBytes("UTF-8"));
					urlParameters.add(value.getBytes("UTF-8"));
					urlParameters.add("\r\n--0xKhTmLbOuNdArY\r\n".getBytes("UTF-8"));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		return urlParameters.size() > 0 ? urlParameters : null;
	}
	
	/**
	 * Adds fields to the same map it is given and returns it, so the caller's map is changed. The
	 * presence of "pushid" selects the push id instead of the app id.
	 */
	public static HashMap<String, Object> buildAttachedData(HashMap<String, Object> originalData) {
		if (originalData.containsKey("pushid")) {
			originalData.put("appId", CoreGlobalSettings.mPNId);
		} else {
			originalData.put("appId", CoreGlobalSettings.mAppId);
		}
		originalData.put("udid", CoreGlobalSettings.deviceIdentifier);
		// Milliseconds are divided down to whole seconds, so 12345678 becomes "12345".
		originalData.put("timestamp", "" + System.currentTimeMillis() / 1000);
		originalData.put("timezone", getTimezone());
		// "3" marks a phone and "4" a tablet.
		originalData.put("platform", !deviceIsTablet() ? "3" : "4");
		// The manufacturer is prefixed only when the model string does not already contain it.
		originalData.put("device", Build.MODEL.contains(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL);
		originalData.put("os", Build.VERSION.RELEASE);
		
		// The carrier field is left out when the operator name is null or empty.
		String carrierName = ((TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
		if (carrierName != null && carrierName.length() > 0) {
			originalData.put("carrier", carrierName);
		}
		return originalData;
	}
	
	// Return the current timezone
	public static String getTimezone() {
		// SimpleDateFormat formats in the default time zone, so the GMT calendar only supplies the
		// instant and "Z" yields the local offset, such as "+0100".
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = cal.getTime();
        DateFormat date = new SimpleDateFormat("Z", Locale.getDefault());
        return date.format(currentLocalTime);
	}
	
	// Check for Internet connection
	public static boolean internetConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnected()) ? true : false;
	}
	
	// Check for Internet connection for the Internet only
	public static boolean isHostReachable(String linkToCheck) {
		// Returns false only for links starting with "http" while offline, so a local path is
		// always reported reachable.
		return (linkToCheck.startsWith("http") && !internetConnected()) ? false : true;
	}
	
	// Check which state the app is in
	public static AppState checkAppState(Context ctx) {
		// 0 if in foreground, 1 if background, 2 if killed
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
	    
	    // Get the list of running tasks
	    List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
	    
	    // Codes carried in AppState: 0 for foreground, 1 for background, 2 for killed.
	    final int FOREGROUND = 0;
	    final int BACKGROUND = 1;
	    final int KILLED = 2;
	    
	    int result = KILLED;
	    ComponentName topActivity = null;
	    int objIndex = 0;
	    
	    // Tasks are checked in the order returned, and the first one from this package decides. At
	    // index 0 the app is in the foreground, and at a later index it is in the background. If
	    // no task matches, the result stays KILLED with a null top activity.
	    while (objIndex < runningTasks.size()) {
	    	// Get the top activity
		    ActivityManager.RunningTaskInfo top = runningTasks.get(objIndex);
		    String topActivityPackageName = top.topActivity.getPackageName().toString();
		    
		    // Get the application main package name
		    String mainActivityPackageName = ctx.getPackageName().toString();
	
		    if (topActivityPackageName.equalsIgnoreCase(mainActivityPackageName)) {
		    	// Check if the top activity is in the foreground
		    	result = (objIndex == 0) ? FOREGROUND : BACKGROUND;
		    	topActivity = top.topActivity;
		        break;
		    }
		    objIndex++;
	    }
	    
	    return new AppState(result, topActivity);
	}
	
	// Typefaces
	public static Typeface fontNamed(String fontname) {
		// A name containing "bold" in any case selects the bold Ubuntu face; null and every other
		// name select the regular one.
		if (fontname != null && fontname.toLowerCase(Locale.US).contains("bold")) {
			return TypeFaces.get(getContext(), "fonts/Ubuntu-B.ttf");
		} else {
			return TypeFaces.get(getContext(), "fonts/Ubuntu-R.ttf");
		}
	}
	
	/**
	 * Hashes key followed by thevalues with SHA-512, using the platform default charset for the
	 * bytes. The result is 128 lowercase hex characters, two per byte through %02x, so the byte -1
	 * becomes "ff". If the algorithm is unavailable, an empty string is returned.
	 */
	public static String generateToken(String key, String thevalues) {
		StringBuffer sb = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			md.reset();
			md.update((key + thevalues).getBytes());
			byte hex[] = md.digest();
			for( int i = 0; i < hex.length; i++) {
				sb.append(String.format("%02x", hex[i]));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
