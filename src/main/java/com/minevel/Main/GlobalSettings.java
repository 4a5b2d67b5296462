package com.minevel.Main;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Display;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.minevel.CoreServices.ACoreServices;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.GenericViews.NavigatorController;
import com.minevel.GenericViews.TabBarView;
import com.minevel.UserManager.UserManager;
import com.minevel.Utilities.Action;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.AudioManager;
import com.minevel.Utilities.Collection;
import com.minevel.Utilities.DeepLink;
import com.minevel.Utilities.MinevelSession;
import com.minevel.Utilities.MusicService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * App-wide state, set by Main at start and read by the views and actions.
 */
public class GlobalSettings {

	// null until Main runs: MainActivity restarts the app when it finds them null
	public static TreeMap<String, GenericViewController> activeViews;
	public static HashMap<String, ArrayList<Action>> queuedActions;

	public static ArrayList<DeepLink> deepLinks = new ArrayList<DeepLink>();
	public static HashMap<String, Collection> collections = new HashMap<String, Collection>();
	public static HashMap<String, Object> localeStrings = new HashMap<String, Object>();
	public static ArrayList<Action> actionsWaitingForViewsToLoad = new ArrayList<Action>();
	// avis of the views that must load before the waiting actions run
	public static ArrayList<String> waitForViewsList;

	// app
	public static String appName, appUrl, appVersion, appDescription;
	public static String imageSentinel, remoteSentinel, userApiEndpoint, commentsApiEndpoint, urlSuffix;
	public static HashMap<String, Object> shareParams;
	public static boolean apn, testMode, startApp, pushRequested;

	// screen
	public static ConnectivityManager connectivityManager;
	public static Display display;
	public static int mainWidth = -1, mainHeight = -1;
	public static int originalOrientation, statusBarHeight, navigationBarHeight;
	public static boolean deviceIsTablet, hasMultitouch;
	public static boolean portraitAllowed, landscapeAllowed, currentOrientationIsLandscape;
	public static boolean statusBar, blackStatusBar;
	public static float ratioForImages, ratioForImagesLandscape;

	// splash: image name, content mode, seconds shown
	public static String spli, splicm;
	public static int splashTimeout;

	// views
	public static GenericViewController currentView;
	public static TabBarView tabBarView;
	public static MinevelSession currentSession;
	public static NavigatorController aviaryEditSend;
	// gid, key and largest side of the image being picked
	public static ArrayList<String> imagePickerControllerSettings;
	public static ImagePickerAdapter imagePickerAdapter;
	public static CodeScanActivity codeScanActivity;
	public static Object editshareService;
	// an Activity whose action methods the ActionManager may call
	public static Object mainStart;

	// media player colours and background
	public static int mpc, mppc;
	public static String mbak;
	public static MusicService mediaController;
	public static Intent musicServiceIntent;
	public static AudioManager audioManager;

	// social, store, ads, analytics
	public static UserManager userManager;
	public static boolean billingEnabled, subscriptionBillingEnabled, directBuy;
	public static Action storeAction;
	public static String adk, adn, adspace;
	public static Object analytics;
	public static GoogleAnalytics googleAnalytics;
	private static Tracker tracker;

	// interstitials: -1 means no limit
	private static int maxInterstitialsNumber = -1;
	private static int maxInterstitialsInterval = -1;
	private static int interstitialsPlayed = 0;
	private static long lastInterstitialPlayed = 0;

	public static void addCollectorToStore(GenericViewController collector, String store) {
		collections.get(store).collectors.add(collector);
	}

	public static void removeCollectorFromStore(GenericViewController collector, String store) {
		if (collections.get(store) != null)
			collections.get(store).collectors.remove(collector);
	}

	// Appends the elements to the store and lets every view bound to it reload
	public static void addElementsToStore(ArrayList<HashMap<String, Object>> elements, String store) {
		Collection collection = collections.get(store);
		collection.elements.addAll(elements);
		for (GenericViewController collector : new ArrayList<GenericViewController>(collection.collectors))
			collector.loadStore();
	}

	public static boolean waitForViewsExist() {
		return waitForViewsList != null && waitForViewsList.size() > 0;
	}

	// Once the last awaited view has loaded, the waiting actions run
	public static void notifyAviLoaded(String avi) {
		waitForViewsList.remove(avi);
		if (waitForViewsList.size() == 0) {
			ArrayList<Action> actions = new ArrayList<Action>(actionsWaitingForViewsToLoad);
			actionsWaitingForViewsToLoad.clear();
			for (Action action : actions)
				ActionManager.getInstance().performAction(action);
		}
	}

	public static void setMaxInterstitialsNumber(int number) {
		maxInterstitialsNumber = number;
	}

	// seconds between two interstitials
	public static void setMaxInterstitialsInterval(int seconds) {
		maxInterstitialsInterval = seconds;
	}

	public static boolean isInterstitialAllowed() {
		if (maxInterstitialsNumber != -1 && interstitialsPlayed >= maxInterstitialsNumber)
			return false;
		return maxInterstitialsInterval == -1 || lastInterstitialPlayed == 0
				|| System.currentTimeMillis() - lastInterstitialPlayed >= maxInterstitialsInterval * 1000L;
	}

	public static void setInterstitialPlayed() {
		interstitialsPlayed++;
		lastInterstitialPlayed = System.currentTimeMillis();
	}

	// A view without "gan" keeps the tracker that is set
	public static void setTrackingId(String trackingId) {
		if (trackingId != null) {
			googleAnalytics = GoogleAnalytics.getInstance(ACoreServices.getContext());
			tracker = googleAnalytics.newTracker(trackingId);
		}
	}

	public static Tracker getTracker() {
		return tracker;
	}
}
