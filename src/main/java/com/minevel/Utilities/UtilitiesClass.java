package com.minevel.Utilities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.CoreGlobalSettings;
import com.minevel.GenericViews.CameraViewController;
import com.minevel.GenericViews.CoverFlowController;
import com.minevel.GenericViews.FormViewController;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.GenericViews.GridViewController;
import com.minevel.GenericViews.ListViewController;
import com.minevel.GenericViews.MapViewController;
import com.minevel.GenericViews.MediaPlayerViewController;
import com.minevel.GenericViews.WebViewController;
import com.minevel.GenericViews.WidgetViewController;
import com.minevel.LocalContentSources.LCSContact;
import com.minevel.LocalContentSources.LCSFavorites;
import com.minevel.LocalContentSources.LCSNotifications;
import com.minevel.LocalContentSources.LocalContentSource;
import com.minevel.LocalPushNotifications.AlarmReceiver;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers of the app: screen units, parsed XML, colours, forms, reminders, window, location.
 */
public class UtilitiesClass {

	public static class Coordinates {
		double latitude, longitude;

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}
	}

	/* Views */

	// Builds the view controller of a page's "vt"; "wd" and any unknown type give a widget
	public static GenericViewController getViewControllerOfType(MainActivity activity, String type, Intent intent) {
		switch (type == null ? "" : type) {
			case "l":
				return new ListViewController(activity, intent);
			case "g":
				return new GridViewController(activity, intent);
			case "mp":
				return new MediaPlayerViewController(activity, intent);
			case "web":
				return new WebViewController(activity, intent);
			case "f":
				return new FormViewController(activity, intent);
			case "map":
				return new MapViewController(activity, intent);
			case "cam":
				return new CameraViewController(activity, intent);
			case "cf":
				return new CoverFlowController(activity, intent);
			default:
				return new WidgetViewController(activity, intent);
		}
	}

	// The local content source of a page's "lcst": c contacts, f favorites, n notifications
	public static LocalContentSource getLocalCSOfType(String type) {
		if ("c".equals(type))
			return new LCSContact();
		if ("f".equals(type))
			return new LCSFavorites();
		if ("n".equals(type))
			return new LCSNotifications();
		return null;
	}

	public static AlertDialog generateAlertDialog(Context context) {
		return new AlertDialog.Builder(context).create();
	}

	public static int generateResourceID() {
		return View.generateViewId();
	}

	/* Screen: the pages give sizes in iPhone points, 320x480 on phones and 768x1024 on tablets */

	public static int getWidth() {
		return ACoreServices.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeight() {
		return ACoreServices.getContext().getResources().getDisplayMetrics().heightPixels;
	}

	// Points across the screen's width (horizontal) or height in the current orientation
	private static int points(boolean horizontal) {
		boolean longSide = horizontal == (getWidth() > getHeight());
		if (GlobalSettings.deviceIsTablet)
			return longSide ? 1024 : 768;
		return longSide ? 480 : 320;
	}

	// Pixels per point: a scaled axis fills the screen, an unscaled one takes the other axis' ratio
	private static float ratio(boolean horizontal, boolean scale) {
		boolean axis = scale ? horizontal : !horizontal;
		return (axis ? getWidth() : getHeight()) / (float) points(axis);
	}

	// Where the page sits on an unscaled axis: l/t at the start, c centred, r/b at the end
	private static int offset(boolean horizontal, boolean scale, String align) {
		if (align == null)
			return 0;
		int left = (horizontal ? getWidth() : getHeight()) - Math.round(points(horizontal) * ratio(horizontal, scale));
		if (align.equals("c"))
			return left / 2;
		if (align.equals("r") || align.equals("b"))
			return left;
		return 0;
	}

	public static int iPhoneXToAndroid(int x, boolean scale) {
		return Math.round(x * ratio(true, scale));
	}

	public static int iPhoneXToAndroid(int x, boolean scale, String align) {
		return iPhoneXToAndroid(x, scale) + offset(true, scale, align);
	}

	public static int iPhoneYToAndroid(int y, boolean scale) {
		return Math.round(y * ratio(false, scale));
	}

	public static int iPhoneYToAndroid(int y, boolean scale, String align) {
		return iPhoneYToAndroid(y, scale) + offset(false, scale, align);
	}

	public static int androidXToiPhone(int x, boolean scale) {
		return Math.round(x / ratio(true, scale));
	}

	public static int androidYToiPhone(int y, boolean scale) {
		return Math.round(y / ratio(false, scale));
	}

	// A font size in points, in pixels for the view
	public static float getFontSize(GenericViewController view, int size) {
		return size * ratio(true, view.scaleHorizontally);
	}

	// 0 any, 1 landscape, 2 portrait
	public static void setOrientation(Activity activity, int orientation) {
		if (orientation == 1)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (orientation == 2)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	public static void statusBar(Activity activity, boolean show) {
		statusBar(activity.getWindow(), show);
	}

	public static void statusBar(Dialog dialog, boolean show) {
		statusBar(dialog.getWindow(), show);
	}

	// A shown bar is black when the start page asks for it ("sbb")
	private static void statusBar(Window window, boolean show) {
		if (show) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (GlobalSettings.blackStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				window.setStatusBarColor(Color.BLACK);
		} else {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	// l, c or r as a text gravity
	public static int getTextAlignment(String align) {
		if ("l".equals(align))
			return Gravity.LEFT;
		if ("r".equals(align))
			return Gravity.RIGHT;
		return Gravity.CENTER_HORIZONTAL;
	}

	// l, c or r as a rule of a RelativeLayout
	public static int getAlignmentList(String align) {
		if ("l".equals(align))
			return RelativeLayout.ALIGN_PARENT_LEFT;
		if ("r".equals(align))
			return RelativeLayout.ALIGN_PARENT_RIGHT;
		return RelativeLayout.CENTER_IN_PARENT;
	}

	/* Parsed XML */

	// The maps parsed under one tag, or null
	@SuppressWarnings("unchecked")
	public static ArrayList<HashMap<String, Object>> getWrapper(HashMap<String, Object> parsed, String tag) {
		if (parsed == null)
			return null;
		return (ArrayList<HashMap<String, Object>>) parsed.get(tag);
	}

	// The value under key, "" when absent
	public static String grabValue(HashMap<String, Object> element, String key) {
		if (element == null || element.get(key) == null)
			return "";
		return element.get(key).toString();
	}

	public static String implode(ArrayList<String> pieces, String glue) {
		return TextUtils.join(glue, pieces);
	}

	/* Colours */

	// Hex RRGGBB, or RRGGBBAA with the alpha last; "transparent" is the default of several keys
	public static int getColorFromString(String color) {
		if (color.equals("transparent"))
			return Color.TRANSPARENT;
		long value = Long.parseLong(color, 16);
		if (color.length() == 8)
			return Color.argb((int) (value & 0xff), (int) (value >> 24 & 0xff), (int) (value >> 16 & 0xff), (int) (value >> 8 & 0xff));
		return Color.rgb((int) (value >> 16 & 0xff), (int) (value >> 8 & 0xff), (int) (value & 0xff));
	}

	private static int brightness(int color) {
		return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
	}

	// True when first is brighter than second
	public static boolean CompareBrightnessColor(int first, int second) {
		return brightness(first) > brightness(second);
	}

	// A darker shade of a bright colour, a lighter one of a dark colour
	public static int ContrastBrightnessColor(int color) {
		float f = brightness(color) > 127 ? 0.7f : 1.3f;
		return Color.argb(Color.alpha(color), Math.min(255, Math.round(Color.red(color) * f + (f > 1 ? 40 : 0))),
				Math.min(255, Math.round(Color.green(color) * f + (f > 1 ? 40 : 0))), Math.min(255, Math.round(Color.blue(color) * f + (f > 1 ? 40 : 0))));
	}

	// Black on bright colours, white on dark ones
	public static int ContrastColor(int color) {
		return brightness(color) > 127 ? Color.BLACK : Color.WHITE;
	}

	/* Device */

	public static boolean internetConnected() {
		return ACoreServices.internetConnected();
	}

	// Whole hours from UTC, e.g. "2" or "-5"
	public static String getTimezone() {
		return String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000);
	}

	// The app's language, kept as "appc_locale" and sent with the next requests
	public static void setLanguage(String language) {
		ACoreServices.addToSharedPreferences("appc_locale", language);
		ACoreServices.updateConfigs("locale", language);
	}

	// 1 fine (Criteria.ACCURACY_FINE), 2 coarse
	public static int getAccuracy(String accuracy) {
		return "1".equals(accuracy) ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE;
	}

	// The device position; off the main thread it waits up to 10 s for a fix when none is known
	public static Coordinates getGPS(int accuracy) {
		final Coordinates coords = new Coordinates();
		LocationManager lm = (LocationManager) ACoreServices.getContext().getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(accuracy == Criteria.ACCURACY_FINE ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
		try {
			String provider = lm.getBestProvider(criteria, true);
			if (provider == null)
				return coords;
			Location location = lm.getLastKnownLocation(provider);
			if (location == null && Looper.myLooper() != Looper.getMainLooper()) {
				final CountDownLatch latch = new CountDownLatch(1);
				final Location[] fix = new Location[1];
				lm.requestSingleUpdate(provider, new LocationListener() {
					public void onLocationChanged(Location l) {
						fix[0] = l;
						latch.countDown();
					}

					public void onStatusChanged(String p, int status, Bundle extras) {
					}

					public void onProviderEnabled(String p) {
					}

					public void onProviderDisabled(String p) {
					}
				}, Looper.getMainLooper());
				latch.await(10, TimeUnit.SECONDS);
				location = fix[0];
			}
			if (location != null) {
				coords.latitude = location.getLatitude();
				coords.longitude = location.getLongitude();
			}
		} catch (SecurityException e) {
		} catch (InterruptedException e) {
		}
		return coords;
	}

	/* Forms: values kept per gid; an image is "&A-IMG&" with its file at form-<gid>/<key>.jpg */

	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> getAllDataFromGID(String gid) {
		return (HashMap<String, Object>) ACoreServices.getFromSharedPreferences("appc_gid_" + gid, new HashMap<String, Object>());
	}

	public static HashMap<String, Object> dataForFormOriginal(String gid) {
		return getAllDataFromGID(gid);
	}

	// The form's values with each image as its bytes
	public static HashMap<String, Object> dataForForm(String gid) {
		HashMap<String, Object> data = getAllDataFromGID(gid);
		for (Map.Entry<String, Object> entry : new HashMap<String, Object>(data).entrySet()) {
			if ("&A-IMG&".equals(entry.getValue())) {
				File file = imageFile(gid, entry.getKey());
				try {
					byte[] bytes = new byte[(int) file.length()];
					FileInputStream in = new FileInputStream(file);
					in.read(bytes);
					in.close();
					data.put(entry.getKey(), bytes);
				} catch (Exception e) {
					data.remove(entry.getKey());
				}
			}
		}
		return data;
	}

	public static void putDataToGID(String gid, String key, String value) {
		HashMap<String, Object> data = getAllDataFromGID(gid);
		data.put(key, value);
		ACoreServices.addToSharedPreferences("appc_gid_" + gid, data);
	}

	public static void removeKeyFromGid(String key, String gid) {
		HashMap<String, Object> data = getAllDataFromGID(gid);
		data.remove(key);
		ACoreServices.addToSharedPreferences("appc_gid_" + gid, data);
		imageFile(gid, key).delete();
	}

	public static void removeAllDataFromGid(String gid) {
		for (String key : getAllDataFromGID(gid).keySet())
			imageFile(gid, key).delete();
		ACoreServices.removeFromSharedPreferences(Arrays.asList("appc_gid_" + gid));
	}

	private static File imageFile(String gid, String key) {
		return new File(CoreGlobalSettings.getIntFilesDir() + "form-" + gid + "/" + key + ".jpg");
	}

	/* Local reminders: "lrn" texts shown "lrd" days after the last launch */

	private static PendingIntent reminder(Context context, int index, String text, int flags) {
		Intent intent = new Intent(context, AlarmReceiver.class).setAction("localReminder");
		if (text != null)
			intent.putExtra("alarm_message", text);
		return PendingIntent.getBroadcast(context, index, intent, flags | PendingIntent.FLAG_IMMUTABLE);
	}

	public static void addLocalReminder(Context context, ArrayList<String> texts, ArrayList<String> delays) {
		if (texts == null || delays == null)
			return;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < texts.size() && i < delays.size(); i++) {
			long when = System.currentTimeMillis() + (long) (Float.parseFloat(delays.get(i)) * AlarmManager.INTERVAL_DAY);
			am.set(AlarmManager.RTC_WAKEUP, when, reminder(context, i, texts.get(i), PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	public static void removeLocalReminder(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi;
		for (int i = 0; (pi = reminder(context, i, null, PendingIntent.FLAG_NO_CREATE)) != null; i++) {
			am.cancel(pi);
			pi.cancel();
		}
	}
}
