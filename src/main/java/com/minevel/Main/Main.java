/*
 * Boots the app from bundled configuration. onCreate resets process-wide state in GlobalSettings,
 * starts or refreshes the music service and records the screen size. loadMain_ then reads
 * main.xml, fills GlobalSettings from its cfg entry, hands a config map to ACoreServices and shows
 * a splash image. startApp picks the next activity from the e entry, then either reuses parameters
 * cached in shared preferences or requests them, with dataLoaded or failed receiving the result.
 * configureStuff, reached from either path, sets up users, social sessions, colours, ads and
 * reminders, then starts the intent that startApp built and finishes this activity.
 */
package com.minevel.Main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.CoreGlobalSettings;
import com.minevel.DataManagement.DataRequest;
import com.minevel.DataManagement.DataSource;
import com.minevel.DataManagement.DataSourceDelegate;
import com.minevel.DataManagement.RequestResponse;
import com.minevel.DataManagement.XMLGetter;
import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.GenericViews.TabBarViewController;
import com.minevel.PushNotifications.APCPushNotifications;
import com.minevel.UserManager.FacebookUserManagerAdapter;
import com.minevel.UserManager.FacebookUtils;
import com.minevel.UserManager.TwitterUserManagerAdapter;
import com.minevel.UserManager.UserManager;
import com.minevel.UserManager.UserManagerAdapter;
import com.minevel.Utilities.MinevelSession;
import com.minevel.Utilities.DeepLink;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.MusicService;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.ViewsCustomFont.CheckSpecialCharacters;
import com.minevel.ViewsCustomFont.TextViewCustomFont;
import com.facebook.AccessToken;
import com.facebook.Session;
import com.makeramen.RoundedImageView;
import com.twitter.android.Twitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

/**
 * Launcher activity that also serves as the DataSourceDelegate for its own parameter request, so
 * the data layer's result comes back to dataLoaded or failed.
 */
public class Main extends FragmentActivity implements DataSourceDelegate {

    /**
     * Full-screen splash view created in loadMain_ only when startApp is true, and cleared in
     * finish after a delay; it stays null otherwise.
     */
    private RoundedImageView splashScreen;
    /**
     * Intent for the next activity, built in startApp and started by configureStuff; it is null
     * until startApp has run.
     */
    private Intent intent;
    /**
     * First cfg entry of main.xml; most app-wide settings come from it, as do the pars and rpars
     * locations that startApp reads later.
     */
    private HashMap<String, Object> parsedInfo;
    /**
     * First e entry of main.xml; its px and vt values choose the next screen and the XML it
     * receives.
     */
    private HashMap<String, Object> parsedElement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ACoreServices.setDebugMode(CoreGlobalSettings.DebugType.Live);
        ACoreServices.setLocalFileBasePath("XML/");

        APCPushNotifications.setDebugEnabled(false);

        GlobalSettings.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        GlobalSettings.display = getWindowManager().getDefaultDisplay();

        // These shared collections and the session are replaced with new empty ones on every
        // creation of this activity.
        GlobalSettings.queuedActions = new HashMap<>();
        GlobalSettings.activeViews = new TreeMap<>();

        GlobalSettings.currentSession = new MinevelSession();

        // This activity runs loadMain_ and the delayed actions for the ActionManager.
        GlobalSettings.mainStart = this;

        // With no media controller yet, the music service is started; otherwise, if it is loading
        // or playing, its notification is refreshed with the current artist, song and state name.
        if (GlobalSettings.mediaController == null) {
            GlobalSettings.musicServiceIntent = new Intent(Main.this, MusicService.class);
            startService(GlobalSettings.musicServiceIntent);
        } else if (GlobalSettings.mediaController.mState == MusicService.State.Loading ||
                GlobalSettings.mediaController.mState == MusicService.State.Playing) {
            GlobalSettings.mediaController.updateNotification(GlobalSettings.mediaController.artist, GlobalSettings.mediaController.song, GlobalSettings.mediaController.mState.name());
        }

        PackageManager packageManager = getPackageManager();
        GlobalSettings.hasMultitouch = packageManager.hasSystemFeature("android.hardware.touchscreen.multitouch");

        // Both sizes are -1 only before the first pass in this process, so originalOrientation is
        // set once: 0 when the screen is wider than tall, 90 otherwise. Later creations only
        // update mainWidth and mainHeight.
        if (GlobalSettings.mainWidth == -1 && GlobalSettings.mainHeight == -1) {
            if (UtilitiesClass.getWidth() > UtilitiesClass.getHeight())
                GlobalSettings.originalOrientation = 0;
            else GlobalSettings.originalOrientation = 90;
        }

        GlobalSettings.mainWidth = UtilitiesClass.getWidth();
        GlobalSettings.mainHeight = UtilitiesClass.getHeight();

        // Device class as ACoreServices reports it; loadMain_ may turn it off through the andpad
        // setting.
        GlobalSettings.deviceIsTablet = ACoreServices.deviceIsTablet();

        // With testMode false, loadMain_ uses the fixed splash names and startApp keeps any cached
        // parameters.
        GlobalSettings.testMode = false;

        // Runs synchronously on this thread; by the time it returns, the splash is shown and
        // startApp has either launched or requested parameters.
        loadMain_(null);
    }

    public void loadMain_(ArrayList<String> url) {

        XMLGetter xmlg = new XMLGetter();

        // main.xml is first fetched with the named second argument, and if that yields no bytes a
        // second lookup is made without it. If both fail, the parser gets an empty string.
        byte[] response = xmlg.FileGrab(new DataRequest("main.xml", null, null), "IgniteXML").response;

        if (response == null) {
            response = xmlg.FileGrab(new DataRequest("main.xml", null, null), null).response;
        }

        String XMLContents = "";

        if (response != null) {
            XMLContents = new String(response);
        }

        // Only cfg, e and deeplink elements are collected from the document.
        ArrayList<String> elementsList = new ArrayList<String>(Arrays.asList(new String[]{"cfg", "e", "deeplink"}));

        HashMap<String, Object> contents = xmlg.XMLParser("main.xml", XMLContents, elementsList).responseHashMap;

        xmlg.cleanup();

        // main.xml must contain at least one cfg and one e element, because get(0) on a missing or
        // empty list throws here; only the first of each is used.
        parsedInfo = UtilitiesClass.getWrapper(contents, "cfg").get(0);
        parsedElement = UtilitiesClass.getWrapper(contents, "e").get(0);

        ArrayList<HashMap<String, Object>> parsedDeepLinks = UtilitiesClass.getWrapper(contents, "deeplink");

        // Deep links are optional. Each entry is wrapped in a DeepLink, and only those marked
        // valid are appended to GlobalSettings.deepLinks, which this method does not clear.
        if (parsedDeepLinks != null) {
            for (HashMap<String, Object> parsedDeepLink : parsedDeepLinks) {
                DeepLink dpl = new DeepLink(parsedDeepLink);
                if (dpl.isValidDeepLink)
                    GlobalSettings.deepLinks.add(dpl);
            }
        }

        // tavi holds names joined by two colons, so "home::news" becomes [home, news]. When it is
        // empty, waitForViewsList keeps its earlier value.
        String waitForViews = GenericViewController.getVarValueString(parsedInfo, parsedInfo, "tavi", "");
        if (!waitForViews.equals(""))
            GlobalSettings.waitForViewsList = new ArrayList<String>(Arrays.asList(waitForViews.split("::")));

        GlobalSettings.currentView = null;

        // apn is on only when its value is exactly yes, which is also the default. Posting stays
        // on unless apnurlpost is exactly no.
        GlobalSettings.apn = GenericViewController.getVarValueString(parsedInfo, parsedInfo, "apn", "yes").equals("yes");
        APCPushNotifications.setPNUrl(UtilitiesClass.grabValue(parsedInfo, "apnurl"));
        APCPushNotifications.setPNUrlConfirmationString(UtilitiesClass.grabValue(parsedInfo, "apnurls"));
        APCPushNotifications.setDoPostRequest(!(GenericViewController.getVarValueString(parsedInfo, parsedInfo, "apnurlpost", "yes").equals("no")));

        // The app id must be set here, before getAppID is read below for preferences, the push id
        // and the config map.
        ACoreServices.setAppId(UtilitiesClass.grabValue(parsedInfo, "id"));

        ACoreServices.addToSharedPreferences("databackupappid", ACoreServices.getAppID());

        GlobalSettings.userApiEndpoint = UtilitiesClass.grabValue(parsedInfo, "uapi");
        GlobalSettings.commentsApiEndpoint = UtilitiesClass.grabValue(parsedInfo, "capi");

        GlobalSettings.appName = UtilitiesClass.grabValue(parsedInfo, "name");
        ACoreServices.addToSharedPreferences("appName", GlobalSettings.appName);

        GlobalSettings.appUrl = UtilitiesClass.grabValue(parsedInfo, "andurl");
        GlobalSettings.appVersion = GenericViewController.getVarValueString(parsedInfo, parsedInfo, "ver", "1");

        GlobalSettings.appDescription = UtilitiesClass.grabValue(parsedInfo, "desc");

        GlobalSettings.imageSentinel = UtilitiesClass.grabValue(parsedInfo, "isent");
        GlobalSettings.remoteSentinel = UtilitiesClass.grabValue(parsedInfo, "rsent");

        GlobalSettings.splashTimeout = GenericViewController.getVarValueInteger(parsedInfo, parsedInfo, "t", 0);

        String currentLocale;
        // The locale is chosen in this order: a value saved under appc_locale, then the cfg
        // locale, then the device language. With nothing saved and no cfg locale on a French
        // device, the result is fr.
        if (!ACoreServices.getFromSharedPreferences("appc_locale", "").equals("")) {
            currentLocale = (String) ACoreServices.getFromSharedPreferences("appc_locale", "");
        } else if (!UtilitiesClass.grabValue(parsedInfo, "locale").equals(""))
            currentLocale = UtilitiesClass.grabValue(parsedInfo, "locale");
        else currentLocale = Locale.getDefault().getLanguage();

        UtilitiesClass.setLanguage(currentLocale);

        // When the locale is Arabic on releases before Honeycomb, special-character checking is
        // turned on for the custom-font views.
        if (currentLocale.equals("ar") && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            CheckSpecialCharacters.getInstance().setCheckSpecialCharacters(true);
        }

        // Setting andpad to no makes a tablet be treated as a phone for all the sizing and splash
        // choices below. The platform value in configData still comes from
        // ACoreServices.deviceIsTablet().
        if (GlobalSettings.deviceIsTablet && UtilitiesClass.grabValue(parsedInfo, "andpad").equals("no"))
            GlobalSettings.deviceIsTablet = false;

        // Image scale factors are the short side over 320 (768 on tablets) and the long side over
        // 480 (1024 on tablets). A 720x1280 phone gives 2.25 and about 2.67.
        GlobalSettings.ratioForImages = Math.min(GlobalSettings.mainWidth, GlobalSettings.mainHeight) / (float) ((GlobalSettings.deviceIsTablet) ? 768 : 320);
        GlobalSettings.ratioForImagesLandscape = Math.max(GlobalSettings.mainWidth, GlobalSettings.mainHeight) / (float) ((GlobalSettings.deviceIsTablet) ? 1024 : 480);

        String portraitAllowed;
        // Tablets use padpaa and padlaa when they are set, and otherwise the shared paa and laa.
        // Only the exact value yes allows an orientation.
        if (GlobalSettings.deviceIsTablet && !UtilitiesClass.grabValue(parsedInfo, "padpaa").equals(""))
            portraitAllowed = UtilitiesClass.grabValue(parsedInfo, "padpaa");
        else portraitAllowed = UtilitiesClass.grabValue(parsedInfo, "paa");

        if (portraitAllowed.equals("yes"))
            GlobalSettings.portraitAllowed = true;
        else GlobalSettings.portraitAllowed = false;

        String landscapeAllowed;
        if (GlobalSettings.deviceIsTablet && !UtilitiesClass.grabValue(parsedInfo, "padlaa").equals(""))
            landscapeAllowed = UtilitiesClass.grabValue(parsedInfo, "padlaa");
        else landscapeAllowed = UtilitiesClass.grabValue(parsedInfo, "laa");

        if (landscapeAllowed.equals("yes"))
            GlobalSettings.landscapeAllowed = true;
        else GlobalSettings.landscapeAllowed = false;

        // At least one orientation always stays allowed: if neither is allowed, portrait is forced
        // on.
        if (!GlobalSettings.landscapeAllowed && !GlobalSettings.portraitAllowed)
            GlobalSettings.portraitAllowed = true;

        // When both orientations are allowed, the current screen shape decides; when only one is
        // allowed, that one is used. For example, paa yes and laa no gives
        // currentOrientationIsLandscape false whatever the screen shape.
        if (GlobalSettings.portraitAllowed && GlobalSettings.landscapeAllowed) {
            if (UtilitiesClass.getHeight() < UtilitiesClass.getWidth())
                GlobalSettings.currentOrientationIsLandscape = true;
            else GlobalSettings.currentOrientationIsLandscape = false;
        } else if (GlobalSettings.portraitAllowed == false)
            GlobalSettings.currentOrientationIsLandscape = true;
        else if (GlobalSettings.portraitAllowed == true && GlobalSettings.landscapeAllowed == false)
            GlobalSettings.currentOrientationIsLandscape = false;

        // getIdentifier returns 0 when the system resource is absent, and in that case the stored
        // height is left unchanged.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            GlobalSettings.statusBarHeight = getResources().getDimensionPixelSize(resId);
        }

        resId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resId > 0) {
            GlobalSettings.navigationBarHeight = getResources().getDimensionPixelSize(resId);
        }

        // The status bar is on only when sb is yes, and blackStatusBar is updated from sbb only in
        // that case.
        if (!UtilitiesClass.grabValue(parsedInfo, "sb").equals("yes")) {
            GlobalSettings.statusBar = false;
        } else {
            if (UtilitiesClass.grabValue(parsedInfo, "sbb").equals("yes"))
                GlobalSettings.blackStatusBar = true;
            else GlobalSettings.blackStatusBar = false;
            GlobalSettings.statusBar = true;
        }

        // Tablets pick the portrait or landscape splash name from the current screen shape. In
        // test mode the names come from cfg instead, with padsplil falling back to padspli.
        if (GlobalSettings.deviceIsTablet) {
            if (UtilitiesClass.getHeight() > UtilitiesClass.getWidth()) {

                if (GlobalSettings.testMode)
                    GlobalSettings.spli = GenericViewController.getVarValueString(parsedInfo, parsedInfo, "padspli", "Default~ipad.png");
                else
                    GlobalSettings.spli = "Default~ipad.png";

            } else {

                if (GlobalSettings.testMode)
                    GlobalSettings.spli = GenericViewController.getVarValueString(parsedInfo, parsedInfo, "padsplil", GenericViewController.getVarValueString(parsedInfo, parsedInfo, "padspli", "Default-Landscape~ipad.png"));
                else GlobalSettings.spli = "Default-Landscape~ipad.png";

            }
        } else {
            if (GlobalSettings.testMode)
                GlobalSettings.spli = UtilitiesClass.grabValue(parsedInfo, "spli");
            else {
                int dif = 960;
                int difRetina = Math.abs(UtilitiesClass.getHeight() - dif);

                dif = 1136;
                int difRetina5 = Math.abs(UtilitiesClass.getHeight() - dif);

                if (difRetina5 < difRetina)
                    dif = 1136;
                else dif = 960;

                if (dif == 960) {
                    GlobalSettings.spli = "Default.png";
                } else {
                    GlobalSettings.spli = "Default-568h@2x.png";

                }
            }

        }

        // spli can be empty only through the test-mode cfg lookup. In that case no splash is
        // built, but startApp() is still called at the end.
        GlobalSettings.startApp = !GlobalSettings.spli.equals("");

        // The push id reuses the app id.
        ACoreServices.setPNId(ACoreServices.getAppID());

        // All values passed to ACoreServices.setConfigs are strings; forceGetRequests defaults to
        // no and cacheTimeout to 10.
        HashMap<String, Object> configData = new HashMap<String, Object>();

        configData.put("forceGetRequests", GenericViewController.getVarValueString(parsedInfo, parsedInfo, "isiml", "no"));

        if (GlobalSettings.testMode)
            configData.put("testmode", "1");

        configData.put("timestamp", "yes");
        configData.put("dispatchUrl", UtilitiesClass.grabValue(parsedInfo, "durl"));

        configData.put("xUrl", UtilitiesClass.grabValue(parsedInfo, "xurl"));

        configData.put("cacheTimeout", GenericViewController.getVarValueString(parsedInfo, parsedInfo, "ct", "10"));

        // udata is sent only when a user manager exists from an earlier pass and returns non-null
        // data. On a first launch configureStuff has not yet created the manager.
        if (GlobalSettings.userManager != null) {
            String udata = GlobalSettings.userManager.getUserData();
            if (udata != null)
                configData.put("udata", udata);
        }

        configData.put("appId", ACoreServices.getAppID());
        configData.put("ver", GlobalSettings.appVersion);
        configData.put("udid", ACoreServices.getUDID());
        // pntoken is -1 when no push id has been stored.
        configData.put("pntoken", ACoreServices.getFromSharedPreferences("pushID", "-1"));

        // platform is 3 for phones and 4 for tablets, judged by ACoreServices and not by the
        // andpad-adjusted flag.
        configData.put("platform", (!ACoreServices.deviceIsTablet()) ? "3" : "4");
        configData.put("locale", CoreGlobalSettings.getLocale());

        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        if (model.contains(manufacturer)) {
            // If device model(HTC) contains manufacturer, then just return device model
            configData.put("device", Build.MODEL);
        } else {
            // Else combine manufacturer + model
            configData.put("device", manufacturer + " " + model);
        }

        String os = android.os.Build.VERSION.RELEASE;
        configData.put("os", os);

        // topSb comes from the has_top_statusbar boolean resource and is sent as the text true or
        // false.
        String topStatusbarPosition = "true";
        boolean topSbTrue = getResources().getBoolean(R.bool.has_top_statusbar);
        if (!topSbTrue) {
            topStatusbarPosition = "false";
        }
        configData.put("topSb", topStatusbarPosition);

        TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
        String operatorName = telephonyManager.getNetworkOperatorName();
        // carrier is left out when the operator name is null or empty.
        if (operatorName != null && operatorName.length() > 0) {
            configData.put("carrier", operatorName);
        }

        // The configs are set before the splash image loads and before startApp issues its
        // parameter request.
        ACoreServices.setConfigs(configData);

        // Register for PNs
        if (ACoreServices.getFromSharedPreferences("pushNotificationsActivated", "false").equals("true")) {
            APCPushNotifications.register();
        }

        if (GlobalSettings.startApp) {

            // The splash has a black background, which shows around the image wherever the content
            // mode leaves space.
            splashScreen = new RoundedImageView(Main.this);
            splashScreen.setClickable(false);
            splashScreen.setBackgroundColor(Color.BLACK);

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            splashScreen.setLayoutParams(lp);

            try {
                // The image loads in an AsyncTask, but get() blocks until the task ends, so this
                // thread waits for the bitmap.
                Bitmap bmp = new ImageUtilities().new imageNamed().execute(new ImageManager.ImageRequest(GlobalSettings.spli)).get();

                // When a fixed name yields no image, one fallback is tried: the 1136-height phone
                // name falls back to Default.png, and the landscape tablet name to the portrait
                // one. Any other name has no fallback, so the view may receive a null bitmap.
                if (bmp == null) {
                    if (GlobalSettings.spli.equals("Default-568h@2x.png")) {
                        GlobalSettings.spli = "Default.png";
                        bmp = new ImageUtilities().new imageNamed().execute(new ImageManager.ImageRequest(GlobalSettings.spli)).get();
                    } else if (GlobalSettings.spli.equals("Default-Landscape~ipad.png")) {
                        GlobalSettings.spli = "Default~ipad.png";
                        bmp = new ImageUtilities().new imageNamed().execute(new ImageManager.ImageRequest(GlobalSettings.spli)).get();
                    }
                }

                splashScreen.setImageBitmap(bmp);

                // The splicm content mode is applied only when the setting and a bitmap both
                // exist, and it uses the bitmap's own width and height.
                if (parsedInfo.get("splicm") != null && bmp != null) {

                    GlobalSettings.splicm = parsedInfo.get("splicm").toString();
                    ImageUtilities.setContentMode(GlobalSettings.splicm, splashScreen, bmp.getWidth(), bmp.getHeight());

                }
            } catch (InterruptedException e) {
                // On interruption or task failure, the error is printed and the splash is still
                // set as content, possibly with no image.
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            setContentView(splashScreen);
        }

        // Configure and launch the app itself
        startApp();
    }

    /**
     * Builds the intent for the next screen, then gets the shared parameters from shared
     * preferences or through a request whose result arrives in dataLoaded or failed. Whichever way
     * they arrive, configureStuff launches the screen. RParsService is also started when online
     * and rpars is set.
     */
    private void startApp() {
        String px;

        // px is looked up along a chain: tablets try andpadpx, then padpx, then px, and phones try
        // andpx, then px. vt uses the same chain.
        if (GlobalSettings.deviceIsTablet)
            px = GenericViewController.getVarValueString(parsedElement, parsedElement, "andpadpx", GenericViewController.getVarValueString(parsedElement, parsedElement, "padpx", UtilitiesClass.grabValue(parsedElement, "px")));
        else
            px = GenericViewController.getVarValueString(parsedElement, parsedElement, "andpx", UtilitiesClass.grabValue(parsedElement, "px"));

        String vt;

        if (GlobalSettings.deviceIsTablet)
            vt = GenericViewController.getVarValueString(parsedElement, parsedElement, "andpadvt", GenericViewController.getVarValueString(parsedElement, parsedElement, "padvt", UtilitiesClass.grabValue(parsedElement, "vt")));
        else
            vt = GenericViewController.getVarValueString(parsedElement, parsedElement, "andvt", UtilitiesClass.grabValue(parsedElement, "vt"));

        // A vt of t opens the tab bar controller. Any other value opens MainActivity, which also
        // receives vt as viewType; both get px as paramXml.
        if (vt.equals("t")) {
            intent = new Intent(Main.this, TabBarViewController.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("paramXml", px);
        } else {
            intent = new Intent(Main.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("viewType", vt);
            intent.putExtra("paramXml", px);
        }

        // An action on the launching intent, together with its parameters, is passed on unchanged
        // to the next activity.
        Intent launchIntent = getIntent();
        if (launchIntent.hasExtra("action")) {
            intent.putExtra("action", launchIntent.getStringExtra("action"));
            intent.putExtra("parameters", launchIntent.getStringExtra("parameters"));
        }

        // In test mode cached parameters are discarded first, so a fresh request is always made.
        if (GlobalSettings.testMode)
            ACoreServices.removeFromSharedPreferences(Arrays.asList("appc_params"));

        // With no cached appc_params, the pars location is requested with hud type none. This
        // activity is passed in the request and receives the outcome in dataLoaded or failed.
        if (ACoreServices.getFromSharedPreferences("appc_params", "").equals("")) {

            DataRequest dr = new DataRequest(UtilitiesClass.grabValue(parsedInfo, "pars"), Main.this, GenericViewController.localizedString("Loading"));
            dr.hud = DataRequest.APSHudType.kAPSHudTypeNone;

            DataSource.getInstance().GetData(dr);

        } else {
            // will use saved params and launch
            GlobalSettings.shareParams = (HashMap<String, Object>) ACoreServices.getFromSharedPreferences("appc_params", new HashMap<String, Object>());
            // With cached parameters the launch happens at once, without waiting for the network.
            configureStuff();

        }

        // This runs after either branch. When configureStuff has already run, it has called
        // finish, which does not stop this method, so the service still starts.
        if (UtilitiesClass.internetConnected() && !UtilitiesClass.grabValue(parsedInfo, "rpars").equals("")) {
            // Update parameters from online XML
            Intent i = new Intent(this, RParsService.class);
            i.putExtra("rpars", UtilitiesClass.grabValue(parsedInfo, "rpars"));
            startService(i);
        }
    }

    /**
     * Parses the pars response and takes its first cfg entry as shareParams. It caches that entry
     * under appc_params so later launches skip the request, then launches through configureStuff.
     */
    @Override
    public void dataLoaded(String XMLContents) {
        ArrayList<String> elementsList = new ArrayList<String>(Arrays.asList(new String[]{"cfg"}));

        HashMap<String, Object> responseHashMap = new XMLGetter().XMLParser("pars.xml", XMLContents, elementsList).responseHashMap;

        // A response with no cfg element throws here, on the null list or on get(0), and is
        // treated like a failed request, so the offline screen is shown.
        try {
            GlobalSettings.shareParams = UtilitiesClass.getWrapper(responseHashMap, "cfg").get(0);
        } catch (Exception e) {
            failed(null);
            return;
        }

        ACoreServices.addToSharedPreferences("appc_params", GlobalSettings.shareParams);

        configureStuff();

    }

    /**
     * Reads GlobalSettings.shareParams, so it may run only after dataLoaded or startApp has set
     * them. It ends by starting intent and finishing, so startApp must already have built the
     * intent.
     */
    public void configureStuff() {
        // social
        GlobalSettings.userManager = new UserManager();

        FacebookUtils.getInstance()
                .registerAdapter((FacebookUserManagerAdapter) GlobalSettings.userManager.registerUserAdapter("FacebookUserManagerAdapter"));

        Session session = null;

        try {
            session = Session.openActiveSessionFromCache(getApplicationContext());
        } catch (NullPointerException e) {
            // No cached session; a new one is built below
        }

        // A fresh session uses the fid app id from shareParams. A token saved under
        // FBAccessTokenKey is removed from preferences together with its expiry key, then used to
        // open that session, so it moves out of preferences on this pass.
        if (session == null) {

            session = new Session.Builder(getApplicationContext())
                    .setApplicationId(GenericViewController.getString(GlobalSettings.shareParams, "fid")).build();

            String FBAccessTokenKey = (String) ACoreServices.getFromSharedPreferences("FBAccessTokenKey", "");
            if (!FBAccessTokenKey.equals("")) {

                ACoreServices.removeFromSharedPreferences(Arrays.asList("FBAccessTokenKey", "FBExpirationDateKey"));

                AccessToken accessToken = AccessToken.createFromExistingAccessToken(FBAccessTokenKey,
                        null, null, null, null);
                session.open(accessToken, FacebookUtils.getInstance().facebookStatusCallback);
            }

        }

        // Holding the email permission is what marks the Facebook adapter as logged in.
        if (session.getPermissions().contains("email")) {
            FacebookUtils.getInstance().getAdapter().isLogged = true;
        }

        // Both cached and new sessions get the status callback and become the active session.
        session.addCallback(FacebookUtils.getInstance().facebookStatusCallback);
        Session.setActiveSession(session);

        // The Twitter adapter is registered before the client is built from tk and ts. The stored
        // access tokens default to empty strings.
        GlobalSettings.userManager.registerUserAdapter("TwitterUserManagerAdapter");

        GlobalSettings.userManager.twitter = new Twitter(GenericViewController.getString(GlobalSettings.shareParams, "tk"), GenericViewController.getString(GlobalSettings.shareParams, "ts"));

        GlobalSettings.userManager.twitter.setAccessToken((String) ACoreServices.getFromSharedPreferences("TWAccessTokenKey", ""), (String) ACoreServices.getFromSharedPreferences("TWSecretTokenKey", ""));

        // Only when an access token exists is the configuration loaded and a Twitter adapter
        // marked as logged in; the loop stops at the first TwitterUserManagerAdapter in the list.
        if (GlobalSettings.userManager.twitter.hasAccessToken()) {

            GlobalSettings.userManager.twitter.setConfiguration();

            for (int i = 0; i < GlobalSettings.userManager.adapters.size(); i++) {

                UserManagerAdapter adp = GlobalSettings.userManager.adapters.get(i);

                if (adp instanceof TwitterUserManagerAdapter) {
                    adp.isLogged = true;
                    break;
                }
            }

        }

        // The colours are parsed from eight-character strings, and the defaults apply when mpc or
        // mppc is absent.
        GlobalSettings.mpc = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "mpc", "666666E6"));
        GlobalSettings.mppc = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "mppc", "333333E6"));

        GlobalSettings.mbak = GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "mbak", "");

        // ads
        GlobalSettings.adk = GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "andadk", "");

        // Tablets try padadn and padadspace first and fall back to adn and adspace, while phones
        // read only the plain keys. andadk is shared by both.
        if (!GlobalSettings.deviceIsTablet) {
            GlobalSettings.adn = GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "adn", "");
            GlobalSettings.adspace = GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "adspace", "");
        } else {
            GlobalSettings.adn = GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "padadn", GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "adn", ""));
            GlobalSettings.adspace = GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "padadspace", GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "adspace", ""));
        }

        // Local Reminders
        UtilitiesClass.removeLocalReminder(Main.this);
        // Existing reminders are removed, then new ones are added from the lrn and lrd arrays,
        // each of which defaults to null.
        UtilitiesClass.addLocalReminder(Main.this, GenericViewController.getVarArrayString(GlobalSettings.shareParams, GlobalSettings.shareParams, "lrn", null), GenericViewController.getVarArrayString(GlobalSettings.shareParams, GlobalSettings.shareParams, "lrd", null));

        // The intent carries FLAG_ACTIVITY_NO_ANIMATION and overridePendingTransition(0, 0) drops
        // this activity's exit animation, so the switch shows no transition. Finishing keeps Main
        // off the back stack.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The splash keeps its image for one second after finishing. Then its background drawable is
     * detached and removed and its bitmap cleared, so the view no longer references them.
     */
    @Override
    public void finish() {
        super.finish();
        if (splashScreen != null) {
            splashScreen.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // The drawable's callback is cleared before it is removed, so the drawable no
                    // longer points back at the view.
                    if (splashScreen.getBackground() != null) {
                        splashScreen.getBackground().setCallback(null);
                        splashScreen.setBackgroundDrawable(null);
                    }
                    splashScreen.setImageBitmap(null);

                }
            }, 1000);
        }
    }

    /**
     * Also called from dataLoaded with a null argument when the response lacks a cfg entry.
     */
    @Override
    public void failed(RequestResponse error) {
        // Clearing startApp records that launch did not complete. The offline view is swapped in
        // when the fade of the shown screen ends.
        GlobalSettings.startApp = false;
        // The offline screen is a white scrolling column holding clock.png and two centred black
        // messages; fillViewport lets the column fill the whole screen height.
        final ScrollView sv = new ScrollView(Main.this);
        sv.setFillViewport(true);

        LinearLayout ll = new LinearLayout(Main.this);
        ll.setBackgroundColor(Color.WHITE);
        ll.setOrientation(LinearLayout.VERTICAL);

        // Set image
        RoundedImageView iv = new RoundedImageView(Main.this);
        iv.setImageBitmap(ImageUtilities.getBitmapFromAssets(new ImageManager.ImageRequest("clock.png")));

        TextViewCustomFont tv1 = new TextViewCustomFont(Main.this);
        tv1.setCustomText("Network unavailable");
        tv1.setGravity(Gravity.CENTER_HORIZONTAL);
        tv1.setTypeface(Typeface.DEFAULT_BOLD);
        tv1.setTextColor(Color.BLACK);

        TextViewCustomFont tv2 = new TextViewCustomFont(Main.this);
        tv2.setCustomText("Please connect to the internet");
        tv2.setGravity(Gravity.CENTER_HORIZONTAL);
        tv2.setTextColor(Color.BLACK);

        ll.addView(iv);
        ll.addView(tv1);
        ll.addView(tv2);
        sv.addView(ll);

        // The fade-out plays on the current content view. setContentView then replaces it, and
        // UtilitiesClass.statusBar applies the sb setting again for the new view.
        Animation myFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeoutanimation);

        myFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation arg0) {
                setContentView(sv);

                UtilitiesClass.statusBar(Main.this, GlobalSettings.statusBar);
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {
            }

        });

        findViewById(android.R.id.content).startAnimation(myFadeOutAnimation);
    }

    /**
     * Back ends the whole process at once rather than finishing this activity, so the normal
     * finish and destroy callbacks do not run.
     */
    @Override
    public void onBackPressed() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
