package com.minevel.GenericViews;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.CoreGlobalSettings;
import com.minevel.CoreServices.DebugClass;
import com.minevel.DataManagement.DataSourceDelegate;
import com.minevel.DataManagement.HudManager;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.GenericTimelineExecutor;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.CustomMenu;
import com.minevel.Views.ResizeAnimation;
import com.minevel.services.BackgroundGeolocator;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Base class that views are built on. It holds the handlers for commands
 * such as calendar, clipboard, ads, analytics, touch dragging and snapping.
 */
public abstract class GenericViewController extends RelativeLayout implements
        DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener {

	/**
	 * configures all child views
	 */
	public abstract void configureChild();

	/**
	 * initializes all child views
	 */
	public abstract View initializeChild();

	public MainActivity parentActivity;
	RelativeLayout navigationBarLayout;

	// Current X coordinate
	public int x;

	// Current Y coordinate
	public int y;

	// Minimal X coordinate
	public int minx;

	// Minimal Y coordinate
	public int miny;

	// Maximal X coordinate, -1 means the screen width
	public int maxx;

	// Maximal Y coordinate, -1 means the screen height
	public int maxy;

	// Duration of the snap animation
	public int snapd;

	// The avi of the view
	public String avi;

	// Denotes if dragging is enabled
	public boolean drag;

	// Denotes, if dragging in x-axis is active
	public boolean dragx;

	// Denotes, if dragging in y-axis is active
	public boolean dragy;

	/**
	 * Scaling flags and alignments are passed to the UtilitiesClass coordinate conversions used
	 * for drag bounds and snapping.
	 */
	public boolean scaleVertically = true;
	public boolean scaleHorizontally = true;
	public String scaleHorizontallyAlignment = "c";
	public String scaleVerticallyAlignment = "c";

	public void presentDocumentPreviewWithUrl(String filename) {
		File file = new File(filename);

		Uri targetUri = Uri.fromFile(file);
		String extension = MimeTypeMap.getFileExtensionFromUrl(targetUri
				.toString());
		String mimetype = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(extension);

		// mp4 files are played through pv_. Everything else is offered to an external viewer.
		if (extension.equals("mp4"))
			pv_(new ArrayList<String>(Arrays.asList(new String[] { filename })));
		else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// With no extension or unknown MIME type, only the URI is set and the receiving app
			// infers the type.
			if (extension.equalsIgnoreCase("") || mimetype == null) {
				intent.setData(targetUri);
			} else {
				intent.setDataAndType(targetUri, mimetype);
			}

			parentActivity.startActivity(Intent.createChooser(intent,localizedString("Choose an Application:")));
		}
	}

	@SuppressLint("ServiceCast")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void copy_(ArrayList<String> args) {
		// Below Honeycomb only the older android.text clipboard exists. From Honeycomb on, a
		// ClipData carries the text, using the text itself as its label.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) ACoreServices
					.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(args.get(0));
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ACoreServices
					.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData
					.newPlainText(args.get(0), args.get(0));
			clipboard.setPrimaryClip(clip);
		}

		// Posted to the UI thread so the toast works whatever thread called copy_.
		parentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(parentActivity, localizedString("Copied to clipboard"), Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void hideframe_(ArrayList<String> args) {
		// "yes" hides the bars and records whether each was visible. Any other value restores
		// them. A bar still at -1 was never recorded and is left alone. Two "yes" calls in a row
		// record the already hidden state, so the later restore keeps the bars hidden.
		if (args.get(0).equals("yes")) {
			if (GlobalSettings.tabBarView != null) {
				tabBarVisible = GlobalSettings.tabBarView.isVisible() ? 1 : 0;
				GlobalSettings.tabBarView.setVisibility(View.GONE);
			}
			if (mMenu != null) {
				toolbarVisible = mMenu.isVisible() ? 1 : 0;
				mMenu.setVisibility(false);
			}

			if (navigationBarLayout != null) {
				navBarVisible = navigationBarLayout.getVisibility() == View.VISIBLE ? 1
						: 0;
				navigationBarLayout.setVisibility(View.GONE);
			}
		} else {
			if (GlobalSettings.tabBarView != null && tabBarVisible != -1)
				GlobalSettings.tabBarView
						.setVisibility(tabBarVisible == 1 ? View.VISIBLE
								: View.GONE);

			if (mMenu != null && toolbarVisible != -1)
				mMenu.setVisibility(toolbarVisible == 1);

			if (navigationBarLayout != null && navBarVisible != -1)
				navigationBarLayout.setVisibility(navBarVisible == 1 ? View.VISIBLE
						: View.GONE);
		}
	}

	public void send_(ArrayList<String> args) {
	}

	public HashMap<String, Long> timelineDurations = new HashMap<String, Long>();

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void addevent_(ArrayList<String> args) {
		// Arguments in order: title, start, end, description, location, and an extra line appended
		// to the description. Dates use "yyyy-MM-dd HH:mm:ss".
		if (args.size() == 0) {
			DebugClass.Log("Call addevent with at least one parameter!");
			return;
		} else {
			Calendar cal = Calendar.getInstance();

			String title = "";
			Long startDate = null;
			Long endDate = null;
			String description = null;
			String location = null;

			if (args.get(0) != null)
				title = args.get(0);

			if (args.size() > 1 && args.get(1) != null) {
				try {
					SimpleDateFormat ds = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.US);

					Calendar newCalendar = Calendar.getInstance();

					newCalendar.setTime(ds.parse(args.get(1)));
					// Hours from UtilitiesClass.getTimezone() are added to the parsed time. Any
					// parse failure falls back to the current time.
					newCalendar.add(Calendar.HOUR_OF_DAY,
							Integer.parseInt(UtilitiesClass.getTimezone()));

					startDate = newCalendar.getTimeInMillis();
				} catch (Exception e) {
					startDate = cal.getTimeInMillis();
				}

			} else {
				startDate = cal.getTimeInMillis();
			}

			if (args.size() > 2 && args.get(2) != null) {
				try {
					SimpleDateFormat ds = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.US);

					Calendar newCalendar = Calendar.getInstance();

					newCalendar.setTime(ds.parse(args.get(2)));
					newCalendar.add(Calendar.HOUR_OF_DAY,
							Integer.parseInt(UtilitiesClass.getTimezone()));

					endDate = newCalendar.getTimeInMillis();
				} catch (Exception e) {
					// A missing or unparsable end becomes one hour after the start (1000 * 60 * 60
					// = 3,600,000 ms).
					endDate = startDate + (1000 * 60 * 60);
				}

			} else {
				endDate = startDate + (1000 * 60 * 60);
			}

			if (args.size() > 3 && args.get(3) != null)
				description = args.get(3);

			if (args.size() > 4 && args.get(4) != null)
				location = args.get(4);

			if (args.size() > 5 && args.get(5) != null)
				description += System.getProperty("line.separator")
						+ args.get(5);

			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("title", title);
			intent.putExtra("beginTime", startDate);
			intent.putExtra("endTime", endDate);

			if (description != null)
				intent.putExtra("description", description);

			if (location != null)
				intent.putExtra("eventLocation", location);

			// The CalendarContract insert screen is tried first. If it cannot be started, the
			// generic event-type intent is used, and a failure there is ignored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				try {
					Intent intent2 = new Intent(Intent.ACTION_EDIT);
					intent2.setData(CalendarContract.Events.CONTENT_URI);
					intent2.putExtra("title", title);
					intent2.putExtra("beginTime", startDate);
					intent2.putExtra("endTime", endDate);

					if (description != null)
						intent2.putExtra("description", description);

					if (location != null)
						intent2.putExtra("eventLocation", location);
					parentActivity.startActivity(intent2);
				} catch (Exception e) {
					try {
						parentActivity.startActivity(intent);
					} catch (Exception e2) {
					}
				}

			} else {
				try {
					parentActivity.startActivity(intent);
				} catch (Exception e2) {
				}
			}
		}
	}

	ArrayList<HashMap<String, Object>> timelineActions;
	GenericTimelineExecutor timelineExecutor;

	public ArrayList<HashMap<String, Object>> getTimelineActionForTimestamp(
			long timestamp, String mediaId) {
		ArrayList<HashMap<String, Object>> validActions = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < timelineActions.size(); i++) {
			int tlst = Integer.valueOf(timelineActions.get(i).get("tlst")
					.toString());
			int tlet = Integer.valueOf(timelineActions.get(i).get("tlet")
					.toString());
			String tln = timelineActions.get(i).get("tln").toString();

			// Both bounds are exclusive. Example: tlst 10 and tlet 20 match timestamps 11 to 19;
			// 10 and 20 do not match. The action's tln must also equal mediaId.
			if (tlst < timestamp && tlet > timestamp && mediaId.equals(tln)) {
				validActions.add(timelineActions.get(i));
			}
		}
		return validActions;
	}

	public void setTimelineDuration() {
		for (int i = 0; i < timelineActions.size(); i++) {
			String tln = timelineActions.get(i).get("tln").toString();
			long tlet = Long.valueOf(timelineActions.get(i).get("tlet")
					.toString());
			// Per tln this keeps the largest tlet. Example: tlet 30 and 50 under one tln store 50.
			// Values start at 0, so a negative tlet is never stored.
			if (timelineDurations.get(tln) == null)
				timelineDurations.put(tln, (long) 0);

			if (tlet > timelineDurations.get(tln)) {
				timelineDurations.put(tln, tlet);
			}
		}

	}

	public void afstart(ArrayList<String> args) {
	}

	public void afstop(ArrayList<String> args) {
		timelineExecutor = null;
	}

	public void hud_(ArrayList<String> args) {
		// hud_ shows the named HUD; hud always shows "loading".
		if (args.get(0) != null) {
			HudManager.getInstance().showHud(args.get(0));
		}
	}

	public void hud(ArrayList<String> args) {
		HudManager.getInstance().showHud("loading");
	}

	public void hhud(ArrayList<String> args) {
		HudManager.getInstance().hideHud();
	}

	public void seligid_k_s_(ArrayList<String> args) {
		// Stored globally so the activity-result handling can read them after the picker returns.
		GlobalSettings.imagePickerControllerSettings = args;

		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		photoPickerIntent.putExtra("return-data", true);

		// request code 1: image picked from the gallery
		parentActivity.startActivityForResult(photoPickerIntent, 1);
	}

	public void snapigid_k_s_(ArrayList<String> args) {
		GlobalSettings.imagePickerControllerSettings = args;

		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra("return-data", true);
		// request code 2: image captured by the camera
		parentActivity.startActivityForResult(cameraIntent, 2);
	}

	/**
	 * Copies the asset named in params[0] to aviarytemp.tmp in the internal files directory,
	 * overwriting earlier copies. The HUD is shown before and hidden after, even when the copy
	 * fails.
	 */
	public class loadLocalImageForAviary extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			HudManager.getInstance().showHud();
		}

		@Override
		protected Void doInBackground(String... params) {
			AssetManager assetManager = parentActivity.getAssets();

			InputStream in;
			OutputStream out;
			try {
				String imgdest = CoreGlobalSettings
						.getIntFilesDir() + "aviarytemp.tmp";
				in = assetManager.open(params[0]);
				out = new FileOutputStream(imgdest);

				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();

				out.flush();
				out.close();
			} catch (IOException e) {
				alert_(new ArrayList<String>(Arrays.asList(new String[] { "File "
						+ params[0] + " not found!" })));
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			HudManager.getInstance().hideHud();
		}
	}

	public void glstart(ArrayList<String> args) {
		BackgroundGeolocator.getInstance().startTracking();
	}

	public void glstop(ArrayList<String> args) {
		BackgroundGeolocator.getInstance().stopTracking();
	}

	public void gi_tg_(ArrayList<String> args) {
		if (GlobalSettings.isInterstitialAllowed()) {
			final InterstitialAd mInterstitial = new InterstitialAd(
					parentActivity);

			// args[0] is the ad unit id and args[1] a JSON object of targeting pairs. Gson reads
			// JSON numbers into an Object map as Double, so a value 5 is passed on as "5.0".
			HashMap<String, Object> targetingDictionary = new Gson().fromJson(
					args.get(1), HashMap.class);

			if (targetingDictionary == null)
				return;

			AdRequest.Builder arb = new AdRequest.Builder();

			Bundle targetingBundle = new Bundle();
			Iterator<?> iterator = targetingDictionary.entrySet().iterator();

			while (iterator.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, Object> pairs = (Map.Entry<String, Object>) iterator
						.next();

				targetingBundle.putString(pairs.getKey(),
						String.valueOf(pairs.getValue()));

				iterator.remove();
			}
			arb.addNetworkExtras(new AdMobExtras(targetingBundle));

			mInterstitial.setAdUnitId(args.get(0));
			mInterstitial.loadAd(arb.build());

			mInterstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// The interstitial is shown as soon as it loads, and is then recorded as
					// played.
					mInterstitial.show();

					GlobalSettings.setInterstitialPlayed();
				}
			});
		}
	}

	/**
	 * Argument order is action, category, label, value. At least four entries are required, and a
	 * value must parse as a long. Null fields are left out of the event.
	 */
	public void tracke_cat_l_v_(ArrayList<String> args) {
		String action = args.get(0);
		String category = args.get(1);
		String label = args.get(2);

		Long value = null;

		Tracker tracker = GlobalSettings.getTracker();

		if (args.get(3) != null)
			value = Long.valueOf(args.get(3));

		if (tracker != null) {
			HitBuilders.EventBuilder evb = new HitBuilders.EventBuilder();

			if (category != null)
				evb.setCategory(category);

			if (action != null)
				evb.setAction(action);

			if (label != null)
				evb.setLabel(label);

			if (value != null)
				evb.setValue(value);

			tracker.send(evb.build());
			DebugClass.Log("Analytics - sent event");
		}
	}

	public void tracks_(ArrayList<String> args) {
		String screenName = args.get(0);
		Tracker tracker = GlobalSettings.getTracker();

		if (screenName != null && tracker != null) {
			// The screen name is set on the tracker before sending, so the view hit carries it.
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.AppViewBuilder().build());
			DebugClass.Log("Analytics - sent track with: " + screenName);
		}
	}

	public void trackagofs_(ArrayList<String> args) {
		DebugClass.Log("AGOF tracking view appeared: " + args.get(0));

		// sendLoggedEvents dispatches this event at once. trackagofvp_ only queues its event.
		IOLSession.logEvent(IOLEventType.ViewAppeared, args.get(0), null);
		IOLSession.sendLoggedEvents();
	}

	public void trackagofvp_(ArrayList<String> args) {
		DebugClass.Log("AGOF tracking view appeared: " + args.get(0));

		IOLSession.logEvent(IOLEventType.VideoPlay, args.get(0), null);
	}

	public void trackagofe_(ArrayList<String> args) {
		// args[0] must exactly match an IOLEventType constant name, or valueOf throws
		// IllegalArgumentException.
		IOLSession.logEvent(IOLEventType.valueOf(args.get(0)), args.get(1),
				args.get(2));
	}

	public void trackagofoo(ArrayList<String> args) {
		IOLSession.terminateSession();
	}

	public void trackagofoi(ArrayList<String> args) {
		IOLSession.startSession();
	}

	public void trackoo(ArrayList<String> args) {
		GlobalSettings.googleAnalytics.setAppOptOut(true);
	}

	public void trackoi(ArrayList<String> args) {
		GlobalSettings.googleAnalytics.setAppOptOut(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (widgetParent != null && drag) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

			final int action = event.getAction();
			switch (action) {
			// touchState false is broadcast for the length of the drag and true again on release.
			case MotionEvent.ACTION_DOWN: {
				try {
					LocalBroadcastManager
							.getInstance(parentActivity)
							.sendBroadcast(
									new Intent("touchEnablerWidget")
											.putExtra("touchState", false));
				} catch (Exception e) {
				}
				mLastTouchX = event.getRawX();
				mLastTouchY = event.getRawY();
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				// Raw screen coordinates are used because the view itself moves while dragging.
				// Coordinates relative to the view would shift with each margin change.
				final float x = event.getRawX();
				final float y = event.getRawY();

				// Calculate the distance moved
				final int dx = (int) (x - mLastTouchX);
				final int dy = (int) (y - mLastTouchY);

				if (dragx) {
					// The step is applied and then undone if the margin leaves the allowed range,
					// rather than clamped. Example: leftMargin 95, upper bound 100, dx 10 gives
					// 105, which is reverted to 95, so the view stops short of the edge. The
					// bounds are given in iPhone coordinates and converted; maxx -1 means the
					// screen width.
					params.leftMargin += dx;
					if(params.leftMargin < UtilitiesClass.iPhoneXToAndroid(minx, scaleHorizontally, scaleHorizontallyAlignment) || params.leftMargin > UtilitiesClass.iPhoneXToAndroid(maxx != -1 ? maxx : UtilitiesClass.getWidth(), scaleHorizontally, scaleHorizontallyAlignment)) params.leftMargin -= dx;
				}
				if (dragy) {
					params.topMargin += dy;
					if(params.topMargin < UtilitiesClass.iPhoneYToAndroid(miny, scaleVertically, scaleVerticallyAlignment) || params.topMargin > UtilitiesClass.iPhoneYToAndroid(maxy != -1 ? maxy : UtilitiesClass.getHeight(), scaleVertically, scaleVerticallyAlignment)) params.topMargin -= dy;
				}

				setLayoutParams(params);

				// Remember this touch position for the next move event
				mLastTouchX = x;
				mLastTouchY = y;

				break;
			}

			case MotionEvent.ACTION_UP: {
				try {
					LocalBroadcastManager
							.getInstance(parentActivity)
							.sendBroadcast(
									new Intent("touchEnablerWidget")
											.putExtra("touchState", true));
				} catch (Exception e) {
				}

				// The snap lists are read from this view's element in the parent widget. The
				// landscape keys snaplx/snaply apply when the orientation is landscape.
				HashMap<String, Object> element = widgetParent.elements
						.get(widgetParent.indexOfView(this));

				ArrayList<Integer> snapx = getVarArrayInteger(
						element,
						element,
						GlobalSettings.currentOrientationIsLandscape ? "snaplx"
								: "snapx", null);

				if(snapx != null)
					Collections.sort(snapx);

				ArrayList<Integer> snapy = getVarArrayInteger(
						element,
						element,
						GlobalSettings.currentOrientationIsLandscape ? "snaply"
								: "snapy", null);

				if(snapy != null)
					Collections.sort(snapy);

				if (snapx != null) {
					// A single snap point is always taken, however far away the view was released.
					if (snapx.size() == 1) {
						x = snapx.get(0);
						element.put("x", x);
					} else {
						int closest = snapx.get(0);
						x = UtilitiesClass.androidXToiPhone(params.leftMargin, scaleHorizontally);

						for (int val : snapx) {
							// Nearest-point snap on release. Example: snapx [0, 100, 200] and x
							// 140 gives 100. On a tie the earlier, smaller value wins because only
							// a strictly closer point replaces it: x 150 stays at 100.
							if (Math.abs(x - closest) > Math.abs(val - x)) {
								closest = val;
							}
						}
						x = closest;
						// The snapped position is written back into the element in iPhone
						// coordinates.
						element.put("x", x);
					}
				}
				if (snapy != null) {
					if (snapy.size() == 1) {
						y = snapy.get(0);
						element.put("y", y);
					} else {
						int closest = snapy.get(0);
						y = UtilitiesClass.androidYToiPhone(params.topMargin, scaleVertically);

						for (int val : snapy) {
							if (Math.abs(y - closest) > Math.abs(val - y)) {
								closest = val;
							}
						}
						y = closest;
						element.put("y", y);
					}
				}
				// Animates from the current margins to the snapped position over snapd.
				if (snapx != null || snapy != null) {
					ResizeAnimation ra = new ResizeAnimation(this,
							params.leftMargin, params.topMargin, UtilitiesClass.iPhoneXToAndroid(x, scaleHorizontally, scaleHorizontallyAlignment),
							UtilitiesClass.iPhoneYToAndroid(y, scaleVertically));
					ra.setDuration(snapd);
					startAnimation(ra);
				}
				// Remember this touch position for the next move event
				mLastTouchX = event.getRawX();
				mLastTouchY = event.getRawY();
			}
			}

		} else if (widgetParent != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				try {
					LocalBroadcastManager
							.getInstance(parentActivity)
							.sendBroadcast(
									new Intent("touchEnablerWidget")
											.putExtra("touchState", false)
											.putExtra("avi", avi));
				} catch (Exception e) {
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				try {
					LocalBroadcastManager
							.getInstance(parentActivity)
							.sendBroadcast(
									new Intent("touchEnablerWidget")
											.putExtra("touchState", true)
											.putExtra("avi", avi));
				} catch (Exception e) {
				}
				break;
			}

		}
		// Always true, so every gesture is consumed here. ACTION_MOVE and ACTION_UP only arrive
		// after ACTION_DOWN was consumed.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (widgetParent != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				try {
					LocalBroadcastManager
							.getInstance(parentActivity)
							.sendBroadcast(
									new Intent("touchEnablerWidget")
											.putExtra("touchState", false)
											.putExtra("avi", avi));
				} catch (Exception e) {
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				try {
					LocalBroadcastManager
							.getInstance(parentActivity)
							.sendBroadcast(
									new Intent("touchEnablerWidget")
											.putExtra("touchState", true)
											.putExtra("avi", avi));
				} catch (Exception e) {
				}
				break;
			}
		}
		// Only broadcasts the touch state; the decision to intercept stays with the superclass, so
		// children still receive the events.
		return super.onInterceptTouchEvent(ev);
	}

	public void log_(ArrayList<String> args) {
		DebugClass.debugLog(args.get(0));
	}

	private float mLastTouchX;
	private float mLastTouchY;

	/**
	 * Static, so it holds no reference to the enclosing controller; only the activity is kept.
	 */
	private static class GetLocation extends Handler {
		public GetLocation(MainActivity parent) {
			super();
			this.parentActivity = parent;
		}

		private MainActivity parentActivity;

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is a list of the argument list and the current Coordinates. args[0] and
			// args[1] form the destination. Any failure is only logged.
			try { // ArrayList<String>, Coordinates
				HudManager.getInstance().hideHud();

				ArrayList<String> args = (ArrayList<String>) ((ArrayList<?>) msg.obj)
						.get(0);
				UtilitiesClass.Coordinates coords = (UtilitiesClass.Coordinates) ((ArrayList<?>) msg.obj)
						.get(1);

				Intent intent = new Intent(
						android.content.Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?saddr="
								+ coords.getLatitude() + 
								"," + coords.getLongitude() + 
								"&daddr=" + 
								args.get(0) + "," + args.get(1)));

				parentActivity.startActivity(intent);
			} catch (Exception e) {
				DebugClass.Log("Wrong parameters for dirl_l");
			}
		}
	}

	public String getAvi() {
		return avi;
	}

	// The widget this controller belongs to, if any
	public WidgetViewController widgetParent = null;

	// The menu of the view
	public CustomMenu mMenu = null;

	// State of navigation bar. -1: not initialized, 0: invisible, 1: visible
	public int navBarVisible = -1;
	// State of tab bar. -1: not initialized, 0: invisible, 1: visible
	public int tabBarVisible = -1;
	// State of tool bar. -1: not initialized, 0: invisible, 1: visible
	public int toolbarVisible = -1;

}
