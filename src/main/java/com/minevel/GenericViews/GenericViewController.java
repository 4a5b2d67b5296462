package com.minevel.GenericViews;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Criteria;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;
import com.minevel.AdManager.AdManager;
import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.CoreGlobalSettings;
import com.minevel.CoreServices.DebugClass;
import com.minevel.CoreServices.Log;
import com.minevel.DataManagement.DataRequest;
import com.minevel.DataManagement.DataRequest.APSCachePolicy;
import com.minevel.DataManagement.DataRequest.APSHudType;
import com.minevel.DataManagement.DataSource;
import com.minevel.DataManagement.DataSourceDelegate;
import com.minevel.DataManagement.HudManager;
import com.minevel.Dolphin.R;
import com.minevel.LocalContentSources.LocalContentSource;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.Action;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.GenericTimelineExecutor;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.xActionManager;
import com.minevel.Views.CustomMenu;
import com.minevel.Views.CustomMenuItem;
import com.minevel.Views.ResizeAnimation;
import com.minevel.ViewsCustomFont.TextViewCustomFont;
import com.etsy.android.grid.StaggeredGridView;
import com.makeramen.RoundedImageView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;
import com.minevel.CoreServices.SecuredStorage;
import com.minevel.DataManagement.XMLGetter;
import com.minevel.Utilities.Collection;
import java.util.Map;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.minevel.LocalContentSources.LCSFavorites;
import com.minevel.LocalContentSources.LCSNotifications;
import com.minevel.Utilities.ImageUtilities;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import de.infonline.lib.IOLSession;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TableLayout;
import com.minevel.DataManagement.RequestResponse;
import com.minevel.Utilities.MusicService;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import com.minevel.Utilities.ImageReceivedInterface;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import com.minevel.services.BackgroundGeolocator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;
import com.minevel.Utilities.DeepLink;
import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.telephony.SmsManager;
import android.text.Html;
import com.minevel.Utilities.AudioManager;
import com.minevel.Utilities.InternalFileProvider;
import com.minevel.Utilities.JsonVideoPlayer;
import com.minevel.Utilities.VideoPlayer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import android.app.AlarmManager;
import com.minevel.LocalPushNotifications.AlarmReceiver;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import org.json.JSONArray;
import android.view.WindowManager;
import com.minevel.UserManager.SocialLoginDialog;
import com.minevel.UserManager.UserManagerAdapter;
import com.minevel.Views.MenuDialog;
import com.minevel.Views.SearchDialog;
import com.minevel.Views.StoreWindow;
import com.google.gson.JsonSyntaxException;
import net.robotmedia.billing.BillingController;
import android.graphics.drawable.ColorDrawable;
import android.net.MailTo;
import android.os.Environment;
import android.webkit.WebViewClient;
import com.minevel.DataSources.MultiFileDataSource;
import com.minevel.Views.BGColorTransitionDrawable;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import android.content.ClipData;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.ClipboardManager;
import android.webkit.MimeTypeMap;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import de.infonline.lib.IOLEventType;
import java.util.Collections;
import java.util.Iterator;


/**
 * <p>
 * Abstract base class of every view controller built from configuration. A subclass provides the
 * actual content through its child view.
 * </p>
 * <p>
 * Every view controller is identified by its abstract view identifier ({@link #avi}), under which it is
 * registered in {@link GlobalSettings#activeViews}, and may also have a navigation name ({@link #navz}).
 * Actions queued in {@link GlobalSettings#queuedActions} under either of them are performed when the
 * view is configured.
 * </p>
 * <p>
 * The most important method is {@link #configureView()}, which reads the configs and builds the
 * background, navigation bar, toolbar, ads and child view.
 * </p>
 */
public abstract class GenericViewController extends RelativeLayout implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener {

    // Opens driving directions from the current location to the coordinates given in the message
    private static class GetLocation extends Handler {
        /**
         * Activity that starts the maps intent; it is the activity passed to dirl_l_ when the
         * handler was created there.
         */
        private MainActivity parentActivity;

        public GetLocation(MainActivity parentActivity) {
            this.parentActivity = parentActivity;
        }

        /**
         * Runs on the thread whose Looper the handler was created with, which is the thread that
         * called dirl_l_, so the intent starts there and not on the worker thread that found the
         * location.
         */
        @Override
        public void handleMessage(Message msg) {
            // Any failure here, such as a wrong cast, too few destination values or a null
            // coordinates object, falls into the catch and is only logged.
            try {
                // Hides the HUD that dirl_l_ showed before it started the location lookup.
                HudManager.getInstance().hideHud();
                // msg.obj is the two-item list that dirl_l_ builds: index 0 holds the destination
                // latitude and longitude as strings, and index 1 holds the current position.
                ArrayList<String> args = (ArrayList<String>) ((ArrayList) msg.obj).get(0);
                UtilitiesClass.Coordinates coords = (UtilitiesClass.Coordinates) ((ArrayList) msg.obj).get(1);
                // Start is the current position and destination is the first two strings. For
                // example, a position of 48.1, 11.5 and a destination of ["52.5", "13.4"] give
                // saddr=48.1,11.5 and daddr=52.5,13.4 in the query.
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("http://maps.google.com/maps?saddr=" + coords.getLatitude() + ","
                        + coords.getLongitude() + "&daddr=" + args.get(0) + "," + args.get(1)));
                parentActivity.startActivity(intent);
            } catch (Exception e) {
                DebugClass.Log("Wrong parameters for dirl_l");
            }
        }
    }

    /**
     * Replaced by every dirl_l_ call and read by its worker thread, so two lookups running at once
     * both post to the most recently created handler.
     */
    private static GetLocation getLocation = null;

    /**
     * Static, so it is shared by every controller. stringForKeyWithFavoriteAlternative and the
     * notifications receiver set it to true; once set, onResume and every favorite change call
     * reloadData(). Nothing in this class sets it back to false.
     */
    private static boolean shouldReloadOnAppear = false;


	/**
	 * <p>
	 * The {@link MainActivity} hosting this view controller.
	 * </p>
	 */
	public MainActivity parentActivity;
    //views parent
	public GenericViewController parent;
	/**
	 * Name of the configuration source that DataRequest loads. An empty string makes the first
	 * initialize() register the view and run its queued actions without requesting data, while
	 * null still goes through the request path.
	 */
	public String paramXml;
    /**
     * Read from the "allowback" config in configureView(); any value other than "yes" clears it,
     * and "yes" is the default.
     */
    public boolean allowBack = true;
	
    //navigation bar views
	LinearLayout leftNavigation;
    /**
     * Holds the "tn" buttons and is centered inside centerNavigation; configureView() removes it
     * again when no button ends up in it.
     */
    LinearLayout centerInCenterNavigation;
	/**
	 * Sits between leftNavigation and rightNavigation by RIGHT_OF and LEFT_OF rules, and holds
	 * either the centered buttons or the title.
	 */
	RelativeLayout centerNavigation;
	/**
	 * Holds the "rn" buttons and, while music is loading or playing, the animated music indicator
	 * that addNavigationbarButtons() appends.
	 */
	LinearLayout rightNavigation;
    /**
     * Gets the id R.id.myTitleBarLayout; the child view, background video and background image use
     * BELOW rules against that id.
     */
    RelativeLayout navigationBarLayout;
    //the title of the navigation bar
    TextViewCustomFont navigationBarTitle;
	/**
	 * Logo from the "nbl" config; while one is configured, no text title is added to the bar.
	 */
	RoundedImageView navigationBarLogo;
    /**
     * Background image of the bar. viewRotated() rebuilds it on every call so that it matches the
     * current orientation.
     */
    RoundedImageView navigationBarImage;
    /**
     * Brought to front by networkUnavailable() so that it stays above the offline message.
     */
    RoundedImageView splashScreen;
	//app goes in background, and resume back automatically
    VideoView vv;
    /**
     * View returned by initializeChild() on the first configureView(). It gets the id
     * R.id.childView and is placed between the bars and ads by layout rules.
     */
    View childView;
    /**
     * Local content source picked by the "lcst" config. It is the path that replaces
     * configureChild() on the first pass, and it is cleared once setElementsAndContinue() has
     * placed the child.
     */
    LocalContentSource cs;
	// webview paused and resumed together with this view
    private WebView functionsContainer;
	//URI 
    Uri uri;

	/**
	 * <p>
	 * Image requests made for the views of this controller, keyed by the image view they load into.
	 * </p>
	 */
    public HashMap<RoundedImageView, ImageManager.ImageRequest> imgsToLoad;
	
	/**
	 * Built from the first "ga" tag and passed as the third argument of performAction in select_.
	 */
	public Action genericAction;
	// Duration of the snap animation
    public int snapd;
    //the size of the view
    public int width;
    /**
     * Width and height are in the same design units that UtilitiesClass converts with
     * iPhoneXToAndroid and iPhoneYToAndroid, and they are sent as "view-width" and "view-height"
     * with data requests.
     */
    public int height;
	// Current X coordinate
    public int x;
	// Current Y coordinate
    public int y;
	// Maximal X coordinate, -1 means the screen width
    public int maxx;
	// Minimal Y coordinate
    public int miny;
	// Minimal X coordinate
    public int minx;
	// Maximal Y coordinate, -1 means the screen height
    public int maxy;

	/**
	 * <p>
	 * When <code>true</code>, {@link #performPageSelectedActions()} is run at the end of {@link #configureView()}.
	 * </p>
	 */
    public boolean shouldPerformPageSelectedActions = false;
    /**
     * Largest "tlet" per media name "tln", filled by setTimelineDuration(); media without timeline
     * actions have no entry.
     */
    public HashMap<String, Long> timelineDurations = new HashMap<String, Long>();


	/**
	 * <p>
	 * The {@link java.util.HashMap} holding the configuration of this view controller.
	 * </p>
	 */
	public HashMap<String, Object> configs = null;
	/**
	 * After each successful parse in dataLoaded(), every entry is copied over configs, so these
	 * values win over the loaded ones.
	 */
	HashMap<String, Object> configModifiers = null;
	
	//CONFIGS FOR UI ELEMENTS
	public ArrayList<HashMap<String, Object>> elements;
	/**
	 * <p>
	 * Actions performed once, when the view controller is configured for the first time.
	 * </p>
	 */
    ArrayList<HashMap<String, Object>> launchActions;
	/**
	 * From the "pgsa" tag; performPageSelectedActions() runs them, or defers them while the list
	 * is still null.
	 */
	ArrayList<HashMap<String, Object>> pageSelectedActions;
	/**
	 * From the "me" tag; menu_ picks the entries whose "mid" matches and that have a "t" title.
	 */
	ArrayList<HashMap<String, Object>> menuElements;
    /**
     * From the "tla" tag; each entry needs "tlst", "tlet" and "tln" for the timeline lookups at
     * the end of the class.
     */
    ArrayList<HashMap<String, Object>> timelineActions;
	/**
	 * From the "va" tag; they run on the first configure through refreshElements() and again on
	 * every exitBackground() after the view has been in the background once.
	 */
	ArrayList<HashMap<String, Object>> visibleActions;
    /**
     * From the "age" tag; pag_ runs every entry whose "agn" equals its argument.
     */
    ArrayList<HashMap<String, Object>> actionGroups;
    /**
     * From the "ha" tag; onPause() runs them each time the view is paused.
     */
    ArrayList<HashMap<String, Object>> hiddenActions;
    //section manage
    ArrayList<HashMap<String, Object>> sections;
	/**
	 * From the "et" tag and handed to the local content source as its template.
	 */
	ArrayList<HashMap<String, Object>> elementTemplate;
	/**
	 * From the "b" tag, plus any close or back button configureView() adds; they are split into
	 * navBarButtons and toolBarButtons by their "p" key.
	 */
	ArrayList<HashMap<String, Object>> buttons;
	/**
	 * From the "func" tag; addScripts() turns each entry into a JavaScript function in the hidden
	 * WebView.
	 */
	ArrayList<HashMap<String, Object>> functions;

	/**
	 * First "ef" entry. The favc_ family prefers it over parentElement when adding to favorites.
	 */
	HashMap<String, Object> elementFavorite;
    //data to be attached to requests
    HashMap<String, Object> attachedRequestData = null;
	/**
	 * Fallback element for the favc_ family when no "ef" tag was loaded.
	 */
	HashMap<String, Object> parentElement = null;
	HashMap<String, Object> passedData = null;
	
	/**
	 * <p>
	 * <code>true</code> until {@link GenericViewController#configureView()} has run once. Some parts of
	 * <code>configureView()</code> are only run on the first call.
	 * </p>
	 */
	public boolean firstRun = true;
	/**
	 * Set when the "lcst" config is non-empty. configureView() then starts the local content
	 * source instead of calling configureChild(), and setElementsAndContinue() does the child
	 * placement.
	 */
	boolean shouldLoadElements = false;
    /**
     * Orientation stored by onPause(); onResume() compares it with the current one to decide
     * whether the navigation bar must be rebuilt.
     */
    boolean lastSeenInLandscape;
    /**
     * True after a failed request or after a response with neither configuration nor load actions;
     * a response with configuration clears it.
     */
    boolean networkError;
	
	/**
	 * Raw screen coordinates of the last touch while a widget view is dragged; onTouchEvent()
	 * measures each move from them.
	 */
	private float mLastTouchX;
    private float mLastTouchY;

    //indicator wether or not to warp data with location
    public boolean locationRequestData = false;
    //accuracy of the location data
    public int locationRequestAccuracy = Criteria.ACCURACY_COARSE;

	/**
	 * <p>
	 * The widget this view belongs to, or <code>null</code> for a full size view.
	 * </p>
	 */
    public WidgetViewController widgetParent = null;

    //the selected item (if applicable)
    public int selectedItem = -1;
    /**
     * Index into elements of the element that share_ sends.
     */
    public int page = 0;
    /**
     * Key into widgetParent.backstackViews; configureView() uses it to tell whether the back
     * control should show.
     */
    public int namePositionOfViewInBackstack = -1;
    /**
     * When set, configureView() adds a back button while the activity stack holds more than one
     * view, and selects element 0 at the end.
     */
    public boolean isSplitMaster = false;

    /**
     * Action given to getfiles_ that resourcesDownloaded() runs once the files arrive.
     */
    private Action pendingAction = null;

	// State of navigation bar. -1: not initialized, 0: invisible, 1: visible
    public int navBarVisible = -1;
	// State of tab bar. -1: not initialized, 0: invisible, 1: visible
    public int tabBarVisible = -1;
	// State of tool bar. -1: not initialized, 0: invisible, 1: visible
    public int toolbarVisible = -1;
    /**
     * surl_ sets it to "0" before pushing the web view that it builds.
     */
    public String lastAnimation = null;

	// Denotes if dragging is enabled
    public boolean drag;
	// Denotes, if dragging in x-axis is active
    public boolean dragx;
	// Denotes, if dragging in y-axis is active
    public boolean dragy;

    String parentAvi = null;
	/**
	 * <p>
	 * Abstract view identifier, the key of this view controller in {@link GlobalSettings#activeViews}.
	 * In {@link #configureView() configureView()} it is set to the current time in millis if none is configured.
	 * </p>
	 */
    public String avi;
	/**
	 * <p>
	 * The content mode used for images (config <code>icm</code>).
	 * </p>
	 */
    public String imageContentMode;
	/**
	 * <p>
	 * Whether loaded images fade in (config <code>ifi</code>).
	 * </p>
	 */
    public boolean imageFadeIn;
	/**
	 * <p>
	 * Whether images load asynchronously (config <code>iasync</code>).
	 * </p>
	 */
    public boolean imageAsync;
	/**
	 * <p>
	 * Whether an activity indicator is shown while images load (config <code>ia</code>).
	 * </p>
	 */
    public boolean imageShowActivity;
	/**
	 * <p>
	 * When <code>true</code> the toolbar and navigation bar are not created.
	 * </p>
	 */
    public boolean ignoreNavigationConfigs = false;


    //dispatching of the object to a certain view inside of a remotelistview
    public String dispatch = null;

    /**
     * Opacity the view was last faded to by setalpha_d_ or the "oa" config, used as the start of
     * the next fade.
     */
    float currentAlpha = 1.0f;
    /**
     * relayoutView() fades from oldalpha to alpha, and an alpha of 0 hides the view with GONE.
     */
    float alpha = 1.0f;
    float oldalpha = 1.0f;

    boolean doNotInitialize = false;
    /**
     * Background image currently shown, chosen by backgroundImage() from bi and lbi.
     */
    private String currentbi;
    /**
     * Landscape background image from "lbi", only used while in landscape.
     */
    private String lbi;
    /**
     * Background image from "bi", used in portrait and as the landscape fallback.
     */
    private String bi;
    /**
     * Name of the GlobalSettings collection this view collects from. loadStore() registers under
     * it, and loadStore() and onStop() deregister.
     */
    public String storeName = null;
    /**
     * Navigation name, an alternative key for queued actions. An empty value means this view has
     * no navigation stack, so navigateWithArguments() hands the navigation to the nearest parent
     * that has one.
     */
    public String navz = "";


    /**
     * Buttons with "p" equal to "t"; their positions match toolBarMenuItems one to one.
     */
    ArrayList<HashMap<String,Object>> toolBarButtons = null;
    /**
     * Buttons with "p" equal to "ln", "tn" or "rn", in the order they were configured.
     */
    ArrayList<HashMap<String,Object>> navBarButtons = null;

    //if the view is modal
    public boolean isModal = false;
	//MENU ELEMENTS
    public CustomMenu mMenu = null;
    //toolbar menu items
    ArrayList<CustomMenuItem> toolBarMenuItems = null;
    /**
     * Time of the last enterBackground(), -1 until then; exitBackground() does its refresh and
     * visible actions only after it has been set.
     */
    long latestBackgroundEntry = -1L;
    Location foundLocation = null;
    /**
     * From the "menuBarChild" intent extra; when true, neither the toolbar nor the navigation bar
     * is built.
     */
    boolean menuBarChild = false;
    int adsHeight = 0;
    /**
     * Created on the first configure when an ad position and provider are configured and no
     * "dropads" bundle exists; enterBackground() and exitBackground() pause and resume it.
     */
    public AdManager adManager = null;
    /**
     * From the "hudlessLoad" intent extra; the request shows no HUD and a small animated image
     * sits in the middle of the view instead.
     */
    public boolean hudlessLoad = false;
    /**
     * The animated loading image for a hudless load. dataLoaded() clears it, which is why the
     * posted animation start checks it for null.
     */
    RoundedImageView hudlessLoadImageView = null;
	//ORIENTATION HANDLING
    public boolean portraitAllowed = GlobalSettings.portraitAllowed;
    public boolean landscapeAllowed = GlobalSettings.landscapeAllowed;
    public boolean ah = false;
    /**
     * Passed to every UtilitiesClass conversion between design units and pixels for this view.
     */
    public boolean scaleVertically = true;
    public boolean scaleHorizontally = true;
    /**
     * Alignment passed with the x and y conversions; "c" is the default.
     */
    public String scaleHorizontallyAlignment = "c";
    public String scaleVerticallyAlignment = "c";
    /**
     * False after onPause(false), true again after onResume(); a pause for a modal leaves it set.
     */
    public boolean activeView = true;

    public boolean ignorePadSettings = false;


	/**
	 * Re-requests this view's data from stored cache when favorites change. Only a view whose
	 * local content source is LCSFavorites registers it.
	 */
	private BroadcastReceiver favoritesChangedNotifications = new BroadcastReceiver() 
	{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	// Built like the first request in initialize(), but it prefers stored data and always
	    	// shows the spinner HUD.
	    	DataRequest dataRequest = new DataRequest(paramXml, GenericViewController.this, localizedString("Checking for new data"));
            if (dispatch != null){
                dataRequest.dispatch = dispatch;
            }
            dataRequest.hud = APSHudType.kAPSHudTypeSpinner;
            dataRequest.cache = APSCachePolicy.kAPSCachePolicyPreferStored;
            
            HashMap<String,Object> requestData = new HashMap<String, Object>();
            // Attached request data replaces the view size and referrer instead of being merged;
            // when GET requests are forced, neither is sent.
            if (attachedRequestData != null){
            	requestData.putAll(attachedRequestData);
            }
            else if(!CoreGlobalSettings.getForceGetRequests()){
        		requestData.put("view-width", width);
            	requestData.put("view-height", height);
                if(parent != null){
                    requestData.put("referrer", parent.avi);
                }
        	}
            dataRequest.data = requestData;
            dataRequest.sendLocation = locationRequestData;
            dataRequest.accuracy = locationRequestAccuracy;
	    	DataSource.getInstance().GetData(dataRequest);
	    }
	};

    /**
     * Registered only for an LCSNotifications source. It refreshes quietly, reloads the list at
     * once and sets the static reload flag so that other views reload on their next onResume().
     */
    private BroadcastReceiver notificationsChangedNotifications = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            DebugClass.Log("LCSNOTS: received event");
            qrefresh(null);
            reloadData();
            shouldReloadOnAppear = true;
        }
    };

    /**
     * Registered by smsd_b_ for the "SMS_SENT" broadcast of the PendingIntent passed to
     * SmsManager.
     */
    BroadcastReceiver smsSentReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // -1 means the message was sent, 1 to 4 are the SMS error codes
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    // Success runs the action built from the config keys with the "sms" prefix.
                    ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(configs, "sms"), GenericViewController.this);
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                case SmsManager.RESULT_ERROR_NULL_PDU:
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    // Each of the four listed failures runs the action built from the
                    // "smse"-prefixed keys and then shows the alert.
                    ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(configs, "smse"), GenericViewController.this);
                    alert_(new ArrayList<String>(Arrays.asList(new String[]{localizedString("Device can not send text messages")})));
                    break;
                default:
                    break;
            }
            // The receiver removes itself after the first result, so each smsd_b_ call pairs one
            // registration with one send.
            parentActivity.unregisterReceiver(smsSentReceiver);
        }
    };

    /**
     * Does nothing here; it is protected so that subclasses can reach it.
     */
    protected BroadcastReceiver audioMatchReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {}
    };

    /**
     * Registered in configureView() when "glda" is not "no"; it runs the "gld"-prefixed action
     * each time a background location update is broadcast.
     */
    private BroadcastReceiver backgroundLocationUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The distance extra defaults to 0.0 when the broadcast carries none.
            double distance = intent.getDoubleExtra("distance", 0.0);
            String oldGldPr = getVarValueString(configs, configs, "gldpr", "");
            if (!oldGldPr.equals("")) {
                // Fills the placeholder with the distance. For example, a "gldpr" of
                // "d=[distance]" and a distance of 120.5 give "d=120.5" for this one action run.
                String gldpr = oldGldPr.replace("[distance]", Double.toString(distance));
                configs.put("gldpr", gldpr);
            }
            new ActionManager().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(configs, "gld"), GenericViewController.this);
            // restore the unexpanded parameters for the next update
            configs.put("gldpr", oldGldPr);
        }
    };

    /**
     * Stopped and released in onStop(); afstop clears the reference.
     */
    GenericTimelineExecutor timelineExecutor;



    /**
     * Leaves parentActivity and parent null, so any method that uses them needs them set before it
     * runs.
     */
    public GenericViewController(Context context) {
        super(context);
    }

    /**
     * Makes this the global current view and takes the top of the activity's view stack at
     * construction time as parent.
     */
    public GenericViewController(MainActivity parent) {
		super(parent);
        parentActivity = parent;
		GlobalSettings.currentView = this;	
		// A size minus one of at least 0 means the stack is not empty.
		if (parentActivity.viewStack.size() - 1 >= 0){
            this.parent = parentActivity.viewStack.get(parentActivity.viewStack.size() - 1);
        }
        else{
            this.parent = null;
        }
	}
    /**
     * Reads the intent extras: the source name, optional request data, location flags,
     * menuBarChild, hudlessLoad and dispatch.
     */
    public GenericViewController(MainActivity parent, Intent dataIntent) {
        super(parent);
        parentActivity = parent;
        paramXml = dataIntent.getStringExtra("paramXml");

        if (dataIntent.getSerializableExtra("attachedRequestData") != null){
        	// The serializable extra is wrapped under the key "data", so the request body is
        	// {"data": extra}, not the extra's own entries.
        	attachedRequestData = new HashMap<String, Object>();
            attachedRequestData.put("data", dataIntent.getSerializableExtra("attachedRequestData"));
        }

        locationRequestData = dataIntent.getBooleanExtra("locationRequestData", false);
        // A missing accuracy extra keeps the default Criteria.ACCURACY_COARSE.
        if (dataIntent.getStringExtra("locationRequestAccuracy") != null){
        	locationRequestAccuracy = UtilitiesClass.getAccuracy(dataIntent.getStringExtra("locationRequestAccuracy"));
        }
        menuBarChild = dataIntent.getBooleanExtra("menuBarChild", false);
        hudlessLoad = dataIntent.getBooleanExtra("hudlessLoad", false);
        
        if (dataIntent.getStringExtra("dispatch") != null){
        	dispatch = dataIntent.getStringExtra("dispatch");
        }
        
        GlobalSettings.currentView = this;
        // This constructor also handles a null view stack, and then parent stays null.
        if (parentActivity.viewStack != null && parentActivity.viewStack.size() - 1 >= 0){
        	this.parent = parentActivity.viewStack.get(parentActivity.viewStack.size() - 1);
        }else{
        	this.parent = null;
        }
    }

	/**
	 * Moves and resizes this view to x, y, width and height, converted from design units, on the
	 * UI thread; a duration of 0 jumps and any other duration animates.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void relayoutView(final int duration){
		parentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                    int newDuration = duration;
                    // On the first layout of a list or form controller with no width or height
                    // yet, there is nothing to animate from, so it jumps to the target.
                    if(firstRun && (GenericViewController.this instanceof ListViewController || GenericViewController.this instanceof FormViewController)){
                        if (width == 0 || height == 0){
                            newDuration = 0; // no need for animation here
                        }
                    }
					// Sets the converted size and margins directly, for example width 160 with a
					// scale of 2 becomes 320 pixels, assuming the conversion multiplies.
					if (newDuration == 0) {
			    		layoutParams.width  = UtilitiesClass.iPhoneXToAndroid(GenericViewController.this.width, scaleHorizontally);
						layoutParams.height = UtilitiesClass.iPhoneYToAndroid(GenericViewController.this.height, scaleVertically);
                        layoutParams.leftMargin = UtilitiesClass.iPhoneXToAndroid(GenericViewController.this.x, scaleHorizontally, scaleHorizontallyAlignment);
                        layoutParams.topMargin  = UtilitiesClass.iPhoneYToAndroid(GenericViewController.this.y, scaleVertically, scaleVerticallyAlignment);
			
						setLayoutParams(layoutParams);	
                        // A zero-length AlphaAnimation with fillAfter holds the new opacity,
                        // because the layout change alone does not apply alpha.
                        if(oldalpha != alpha){
                            AlphaAnimation aa = new AlphaAnimation(oldalpha, alpha); // from, to
                            aa.setDuration(0);
                            aa.setFillAfter(true);
                            startAnimation(aa);
                        }
					} else {
                        // The set shares one linear interpolator and takes the duration as a
                        // whole, so the fade and the resize run together.
                        AnimationSet anims = new AnimationSet(true);
                        anims.setInterpolator(new LinearInterpolator());

                        // Animates from the current layout parameters to the converted target size
                        // and margins.
                        ResizeAnimation ra = new ResizeAnimation(GenericViewController.this,
                                layoutParams.width,
                                layoutParams.height,
                                UtilitiesClass.iPhoneXToAndroid(GenericViewController.this.width, scaleHorizontally),
                                UtilitiesClass.iPhoneYToAndroid(GenericViewController.this.height, scaleVertically),
                                layoutParams.leftMargin,
                                layoutParams.topMargin,
                                UtilitiesClass.iPhoneXToAndroid(GenericViewController.this.x, scaleHorizontally, scaleHorizontallyAlignment),
                                UtilitiesClass.iPhoneYToAndroid(GenericViewController.this.y, scaleVertically, scaleVerticallyAlignment));
                        if(oldalpha != alpha){
                            AlphaAnimation aa = new AlphaAnimation(oldalpha, alpha); // from, to
                            anims.addAnimation(aa);
                        }
                        anims.addAnimation(ra);
				        anims.setDuration(duration);
				        startAnimation(anims);
					}
                    // Visibility is set at once, not when the animation ends, so a fade to 0 ends
                    // up GONE while it starts.
                    if(GenericViewController.this.alpha == 0){
                        GenericViewController.this.setVisibility(View.GONE);
                    }
                    else{
                        GenericViewController.this.setVisibility(View.VISIBLE);
                    }
				}else{
					// Any other layout parameters are taken as StaggeredGridView cells, where only
					// the height is updated.
					StaggeredGridView.GridLayoutParams layoutParams = (StaggeredGridView.GridLayoutParams) getLayoutParams();
					layoutParams.height = UtilitiesClass.iPhoneYToAndroid(GenericViewController.this.height, scaleVertically);
					setLayoutParams(layoutParams);
				}
			}
		});
	}
	
	
	
	
	public void initialize(){
        // Delegates with doNotInitialize false.
        initialize(false);
	}

    public void initialize(boolean doNotInitialize){
        // Stored for subclasses; nothing below depends on it.
        this.doNotInitialize = doNotInitialize;

        // Until the "installsaved" preference reads "true", set by the installsaved handler, each
        // initialize outside test mode posts the "installdone" x-action again.
        if (ACoreServices.getFromSharedPreferences("installsaved", "false").equals("false") && GlobalSettings.testMode == false){
            HashMap<String, Object> xAction = new HashMap<String, Object>();
            xAction.put("act", "installdone");
            xActionManager.getInstance().postXActionWithData(xAction, this, APSHudType.kAPSHudTypeNone);
        }

        // Created fresh on every call, so images tracked before are no longer recycled or restored
        // through this map.
        imgsToLoad = new HashMap<RoundedImageView, ImageManager.ImageRequest>();

        this.setBackgroundColor(Color.WHITE);
        // Full-size by default; a view inside a widget is then moved to its own position and size
        // by relayoutView(0).
        this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if(widgetParent != null){
            relayoutView(0);
        }

        // After the first successful configure, initialize() only resets the background, size and
        // image map.
        if (firstRun){
            // An empty source name means nothing is loaded: the view only registers under its avi
            // and runs its queued actions, without calling configureView().
            if (paramXml != null && paramXml.equals("")){
                GlobalSettings.activeViews.put(avi, this);
                // Actions queued under the avi win; those queued under navz run only when none are
                // queued for the avi, and remove() takes them off the queue so they run once.
                if (GlobalSettings.queuedActions.get(avi) != null){
                    new ActionManager().performActions(GlobalSettings.queuedActions.remove(avi), this);
                }
                else if (GlobalSettings.queuedActions.get(navz) != null){
                    new ActionManager().performActions(GlobalSettings.queuedActions.remove(navz), this);
                }
            }
            else if (configs == null){
                // Shows a 20-unit animated loading image with a white rounded background in the
                // middle of the view instead of a HUD.
                if (hudlessLoad){
                    hudlessLoadImageView = new RoundedImageView(parentActivity);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getIntegerRatio(20), getIntegerRatio(20));
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    hudlessLoadImageView.setLayoutParams(lp);
                    addView(hudlessLoadImageView);

                    hudlessLoadImageView.setScaleType(ImageView.ScaleType.CENTER);
                    GradientDrawable bg = new GradientDrawable();
                    bg.setColor(Color.WHITE);
                    bg.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
                    hudlessLoadImageView.setBackgroundDrawable(bg);
                    hudlessLoadImageView.setScaleTypeForResources();
                    hudlessLoadImageView.setImageResource(R.drawable.loading);
                    // The animation starts in a posted runnable, after the view has been added and
                    // laid out, rather than right after setImageResource.
                    hudlessLoadImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            // dataLoaded() may already have removed and cleared the image before
                            // the post runs.
                            if (hudlessLoadImageView != null) {
                                AnimationDrawable loadingAnimation = (AnimationDrawable) hudlessLoadImageView.getDrawable();
                                loadingAnimation.start();
                            }
                        }
                    });
                }
                DataRequest dataRequest = new DataRequest(paramXml, this, localizedString("Loading"));
                if (dispatch != null){
                    dataRequest.dispatch = dispatch;
                }
                // At app start and for hudless loads, the request shows no HUD.
                if(GlobalSettings.startApp || hudlessLoad){
                    dataRequest.hud = APSHudType.kAPSHudTypeNone;
                }
                dataRequest.forceRefresh = false;
                // Attached data is sent as is; otherwise the view size and the parent's avi as
                // referrer are sent, unless requests are forced to GET.
                if (attachedRequestData != null){
                    dataRequest.data =  attachedRequestData;
                }
                else if (!CoreGlobalSettings.getForceGetRequests()) {
                    dataRequest.data = new HashMap<String, Object>();
                    dataRequest.data.put("view-width", width);
                    dataRequest.data.put("view-height", height);
                    if (parent != null) {
                        dataRequest.data.put("referrer", parent.avi);
                    }
                }
                dataRequest.sendLocation = locationRequestData;
                dataRequest.accuracy = locationRequestAccuracy;

                DataSource.getInstance().GetData(dataRequest);
            }
            else{
                configureView();
            }
        }
    }
	
	
	
	
    /**
     * Hook called once at the start of the first configureView(), before the avi is assigned.
     */
    public void configureStarted(){}

    public int contentHeight(){
        // Unbounded by default; subclasses return their real content height.
        return Integer.MAX_VALUE;
    }

    /**
     * Runs the visible actions only while firstRun is still true, that is from inside the first
     * configure or from setElementsAndContinue() before it ends.
     */
    public void refreshElements(){
        if(firstRun && visibleActions != null){
            for (int i = 0; i < visibleActions.size(); i ++){
                ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(visibleActions.get(i)), this);
            }
        }
    }

    /**
     * Converts a new pixel height to design units and lets the widget parent re-lay out this view;
     * a full-size view ignores it.
     */
    public void listSizeChanged(int height){
        if(widgetParent != null){
            GenericViewController.this.height = UtilitiesClass.androidYToiPhone(height, scaleVertically);
            widgetParent.widgetSizeChanged(GenericViewController.this);
        }
    }



    /**
     * Receives the loaded XML, removes the hudless loading image, parses the tags into the
     * controller's lists and configures the view.
     */
    @Override
    public void dataLoaded(String XMLContents)
    {
        if(hudlessLoad == true && hudlessLoadImageView != null)
        {
            // The drawable's callback is cleared before the drawable is dropped, so it no longer
            // refers back to the image view.
            if(hudlessLoadImageView.getBackground() != null)
            {
                hudlessLoadImageView.getBackground().setCallback(null);
                hudlessLoadImageView.setBackgroundDrawable(null);
            }
            hudlessLoadImageView.setImageBitmap(null);
            removeView(hudlessLoadImageView);
            hudlessLoadImageView = null;
        }
        
        
        // Null or empty contents leave the view as it is and call neither configureView() nor
        // failed().
        if(XMLContents != null && XMLContents.length() != 0)
        {
            XMLGetter xmlgetter = new XMLGetter();
            
            // Only these tags are gathered; each becomes a list of maps fetched with
            // UtilitiesClass.getWrapper below.
            ArrayList<String> tagsToBeGathered = new ArrayList<String>(Arrays.asList("e", "b", "cfg", "la", "ga", "s", "et", "ef", "me", "age", "func", "va", "ha", "tla", "pgsa"));
            
            HashMap<String, Object>parsedPars = xmlgetter.XMLParser(paramXml, XMLContents, tagsToBeGathered).responseHashMap;
            if(parsedPars != null)
            {
                DebugClass.Log("Interpreted received data: " + parsedPars.toString());
                // Without a configuration only the load actions run; with no load actions either,
                // a toast reports the error and the view counts as having a network error.
                if(UtilitiesClass.getWrapper(parsedPars, "cfg") == null || UtilitiesClass.getWrapper(parsedPars, "cfg").size() == 0)
                {
                    //no configuration found. try to perform load actions if any
                    ArrayList<HashMap<String, Object>> loadActions = UtilitiesClass.getWrapper(parsedPars, "la");
                    if(loadActions != null && loadActions.size() > 0)
                    {
                        for(int i = 0 ; i < loadActions.size() ; i++)
                        {
                            ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(loadActions.get(i)), this);
                        }
                    }
                    else
                    {
                        Toast.makeText(parentActivity, "Error parsing file for " + paramXml, Toast.LENGTH_LONG).show();
                        networkError = true;
                    }
                    // Returning here skips configureView(), so firstRun stays true and a later
                    // load can still build the view.
                    return;
                }
                networkError = false;
                
                elements = UtilitiesClass.getWrapper(parsedPars, "e");
                
                //list position support
                if(elements != null)
                {
                    // Records each element's index, so the third element gets "listPosition" 2.
                    for(int m = 0 ; m < elements.size() ; m++)
                    {
                        elements.get(m).put("listPosition", m);
                    }
                }
                
                buttons = UtilitiesClass.getWrapper(parsedPars, "b");
                // Only the first "cfg" entry is used as the configuration.
                configs = UtilitiesClass.getWrapper(parsedPars, "cfg").get(0);
                launchActions = UtilitiesClass.getWrapper(parsedPars, "la");
                pageSelectedActions = UtilitiesClass.getWrapper(parsedPars, "pgsa");
                visibleActions = UtilitiesClass.getWrapper(parsedPars, "va");
                hiddenActions = UtilitiesClass.getWrapper(parsedPars, "ha");
                timelineActions = UtilitiesClass.getWrapper(parsedPars, "tla");
                
                if(UtilitiesClass.getWrapper(parsedPars, "ga") != null && UtilitiesClass.getWrapper(parsedPars, "ga").size() > 0)
                    genericAction = ActionManager.actionFromDictionary(UtilitiesClass.getWrapper(parsedPars, "ga").get(0));
                else
                    genericAction = null;
                
                sections = UtilitiesClass.getWrapper(parsedPars, "s");
                menuElements = UtilitiesClass.getWrapper(parsedPars, "me");
                functions = UtilitiesClass.getWrapper(parsedPars, "func");
                actionGroups = UtilitiesClass.getWrapper(parsedPars, "age");
                elementTemplate =  UtilitiesClass.getWrapper(parsedPars, "et");
                
                if(UtilitiesClass.getWrapper(parsedPars, "ef") != null && UtilitiesClass.getWrapper(parsedPars, "ef").size() > 0)
                    elementFavorite = UtilitiesClass.getWrapper(parsedPars, "ef").get(0);
                else
                    elementFavorite = null;
                
                // A non-empty "lcst" makes configureView() retrieve elements from a local content
                // source instead of configuring the child directly.
                if(getVarValueString(configs, configs, "lcst", "").equals("") == false)
                    shouldLoadElements = true;
                
                // Modifiers are applied before configureView(), so every later config lookup sees
                // them.
                if(configModifiers != null)
                {
                    for(Map.Entry<String, Object> entry : configModifiers.entrySet())
                        configs.put(entry.getKey(), entry.getValue());
                }
                
                configureView();
            }

        }
          
    }

    /**
     * Returns the "fav_" variant of a key when the element is a favorite, else the plain key. For
     * example, key "i", element {itm: "42", i: "star.png", fav_i: "star_on.png", cat: "news"}, and
     * "appc_favsnews" holding itm "42", give "star_on.png". When itm "42" is not in that list, the
     * result is "star.png".
     */
    public static String stringForKeyWithFavoriteAlternative(HashMap<String, Object> element, HashMap<String, Object> configs, String key, String defaultValue)
    {
    	String value = null;
    	String catName = null;
    	
    	if(element.containsKey("itm") == true || configs.containsKey("itm") == true)
    	{
    		value = getVarValueString(element, configs, "fav_" + key, null);
    		
    		if(value != null)
    		{
    			// Any view that uses a "fav_" key turns on reloading for all views, so favorite
    			// changes redraw them.
    			shouldReloadOnAppear = true;
    			catName = "appc_favs" + getVarValueString(element, configs, "cat", "");
    			
    			// A missing preference gives an empty list, so the loop is skipped and the plain
    			// key is used.
    			ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>)ACoreServices.getFromSharedPreferences(catName, new ArrayList<HashMap<String, Object>>());
    			
    			if (favs.size() > 0)
    				for (int i = 0; i < favs.size(); i++)
    				{
    					HashMap<String, Object> fv = favs.get(i);
    					
    					if (fv.containsKey("itm") == true)
    					{
    						// Compared against the element's own "itm"; when only configs carry
    						// "itm", this equality cannot hold.
    						if (fv.get("itm").equals(element.get("itm")) == true)
    						{
    							return value;
    						}
    					}
    				}
    		}
    		
    		value = getVarValueString(element, configs, key, defaultValue);
    	}
    	else
    		value = getVarValueString(element, configs, key, defaultValue);
    	
    	return value;
    }

	/**
	 * Unregistering first keeps one registration even when configureView() reaches this again.
	 */
	private void registerForFavoritesChangedNotifications()
	{
		if(favoritesChangedNotifications != null)
		{
			LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(favoritesChangedNotifications);	
			LocalBroadcastManager.getInstance(parentActivity).registerReceiver(favoritesChangedNotifications, new IntentFilter("favoritesChangedNotifications"));
		}
	}

	private void registerForNotificationsChangedNotifications()
	{
		if(notificationsChangedNotifications != null)
		{
			LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(notificationsChangedNotifications);	
			LocalBroadcastManager.getInstance(parentActivity).registerReceiver(notificationsChangedNotifications, new IntentFilter("notificationsChangedNotifications"));
		}
	}

	/**
	 * Decides from an element's tags whether it is dropped. The product, favorite-category,
	 * favorite-item and datastore checks run in that order, and the first one that decides returns
	 * at once.
	 */
	private boolean shouldRemoveElement(HashMap<String, Object> element, HashMap<String, Object> dataStore) {
        
        // #nprod / #prod
        if (element.containsKey("nprod")) {
            String nprod_temp = getString(element , "nprod");
            
            String prods[];
            
            // Values are lists separated by "::". The -1 limit keeps empty parts, which the length
            // check then skips, so "a::::b" checks products "a" and "b".
            if(nprod_temp.contains("::")) {
                prods = nprod_temp.split("::",-1);
            } else {
                prods = new String[1];
                prods[0] = nprod_temp;
            }
            
            for(int i=0; i < prods.length; i++)
            {
                String prod = prods[i];
                if(prod.length()>0)
                {
                    HashMap<String, Object> bundle;
                    bundle = SecuredStorage.getSecuredBundle(prod);
                    // With "nprod", owning any listed product removes the element.
                    if (bundle != null) return true;
                }
            }
            
        } else if (element.containsKey("prod")) {
            String prod_temp = getString(element , "prod");
            
            String prods[];
            
            if(prod_temp.contains("::")) {
                prods = prod_temp.split("::",-1);
            } else {
                prods = new String[1];
                prods[0] = prod_temp;
            }
            
            for(int i=0; i < prods.length; i++)
            {
                String prod = prods[i];
                if(prod.length()>0)
                {
                    HashMap<String, Object> bundle;
                    bundle = SecuredStorage.getSecuredBundle(prod);
                    // With "prod", missing any listed product removes the element, so all of them
                    // must be owned.
                    if (bundle == null) return true;
                }
            }
            
        }
        
        // #nfavcat / #favcat
        if (element.containsKey("nfavcat")) { // remove if any
            String nfavcat_temp = getString(element , "nfavcat");
            
            String cats[];
            
            if(nfavcat_temp.contains("::")) {
                cats = nfavcat_temp.split("::",-1);
            } else {
                cats = new String[1];
                cats[0] = nfavcat_temp;
            }
            
            for(int i=0; i < cats.length; i++)
            {
                // An empty category name reads the base list "appc_favs".
                String catName = "appc_favs" + cats[i];
                ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>)ACoreServices.getFromSharedPreferences(catName, new ArrayList<HashMap<String, Object>>());
                if (favs.size() > 0) return true;
            }
            
        } else if (element.containsKey("favcat")) { // remove if not any
            // With "favcat", the answer is final: kept when any listed category has favorites,
            // removed otherwise, and the later item and datastore checks are skipped.
            String favcat_temp = getString(element , "favcat");
            
            String cats[];
            
            if(favcat_temp.contains("::")) {
                cats = favcat_temp.split("::",-1);
            } else {
                cats = new String[1];
                cats[0] = favcat_temp;
            }
            
            for(int i=0; i < cats.length; i++)
            {
                String catName = "appc_favs" + cats[i];
                ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>)ACoreServices.getFromSharedPreferences(catName, new ArrayList<HashMap<String, Object>>());
                if (favs.size() > 0) return false;
            }
            
            return true;
        }
        
        // #nfavel / #favel (item checks)
        
        if (element.containsKey("itm")) {
            
            // Removes the element when its "itm" is in the favorites of the category named by
            // "nfavel".
            if (element.containsKey("nfavel")) { // remove if any
                
                String catName = "appc_favs" + getString(element, "nfavel");
                
                ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>)ACoreServices.getFromSharedPreferences(catName, new ArrayList<HashMap<String, Object>>());
                
                if (favs.size() > 0)
                    for (int i = 0; i < favs.size(); i++)
                    {
                        HashMap<String, Object> fv = favs.get(i);
                        
                        if (fv.containsKey("itm") == true)
                        {
                            if (fv.get("itm").equals(element.get("itm")) == true)
                            {
                                return true;
                            }
                        }
                    }
                
            } else if (element.containsKey("favel")) { // remove if not any
                
                String catName = "appc_favs" + getString(element , "favel");
                
                ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>)ACoreServices.getFromSharedPreferences(catName, new ArrayList<HashMap<String, Object>>());
                
                if (favs.size() > 0)
                {
                    for (int i = 0; i < favs.size(); i++)
                    {
                        HashMap<String, Object> fv = favs.get(i);
                        
                        if (fv.containsKey("itm") == true)
                        {
                            if (fv.get("itm").equals(element.get("itm")) == true)
                            {
                                return false;
                            }
                        }
                    }
                    
                    return true;
                }
                else
                    return true; // empty
            }
        }
        
        // #sk / #nsk (datastore)
        
        if (element.containsKey("sk")) {
            String sk_temp = getString(element , "sk");
            
            String sks[];
            
            if(sk_temp.contains("::")) {
                sks = sk_temp.split("::",-1);
            } else {
                sks = new String[1];
                sks[0] = sk_temp;
            }
            
            for(int i = 0; i < sks.length; i++) {

                if (dataStore.containsKey(sks[i]) == false) {
                    return true;
                }
            }
        } else if (element.containsKey("nsk")) {
            String nsk_temp = getString(element , "nsk");
            
            String nsks[];
            
            if(nsk_temp.contains("::")) {
                nsks = nsk_temp.split("::",-1);
            } else {
                nsks = new String[1];
                nsks[0] = nsk_temp;
            }
            
            for(int i = 0; i < nsks.length; i++) {
                if (dataStore.containsKey(nsks[i])) {
                    return true;
                }
            }
        }
        
        // No rule applied, so the element stays.
        return false;
	}

	/**
	 * Filters a list by shouldRemoveElement, turns on buttons whose favorite or form state says
	 * so, and applies the "and" and, on tablets, "pad" key overrides to each entry.
	 */
	private void processTagsArray(ArrayList<HashMap<String, Object>> uelements)
	{
		if (uelements != null)
		{
            ArrayList<HashMap<String, Object>> toRemove = new ArrayList<HashMap<String, Object>>();
			
            // Read once per list; a missing datastore becomes an empty map, so "sk" rules remove
            // and "nsk" rules keep.
            HashMap<String, Object> dataStore = SecuredStorage.getSecuredBundle("datastore");
            
            if(dataStore == null) dataStore = new HashMap<String, Object>();
            
            for (int i = 0; i < uelements.size(); i++)
            {
                HashMap<String, Object> element = uelements.get(i);
                
                // Elements are only collected here and removed after the loop, so the indices used
                // by the loop and by buttons.indexOf stay valid.
                if (shouldRemoveElement(element, dataStore) == true) // asking if instance should be removed
                    toRemove.add(element);
                
                // This uses equals on the maps, so a button is also matched when another list
                // holds a map with identical content.
                if (buttons != null && buttons.contains(element))
                {
                    // afavcat - button is on if contents of fav category
                    
                    if (element.containsKey("afavcat")) {
                        String catName = "appc_favs" + getString(element , "afavcat");
                        
                        ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>)ACoreServices.getFromSharedPreferences(catName, new ArrayList<HashMap<String, Object>>());
                        
                        if (favs.size() > 0)
                            for (int j = 0; j < favs.size(); j++)
                            {
                                HashMap<String, Object> fv = favs.get(j);
                                
                                if (fv.get("itm") != null)
                                    if (element.get("afavitm") != null) {
                                        if (getString(fv, "itm").equals(getString(element, "afavitm")) == true) // check if afavitm
                                            if ((fv.get("appc_favs_key") != null && element.get("afavkey") != null && getString(fv, "appc_favs_key").equals(getString(element, "afavkey")))
                                                || fv.get("appc_favs_key") == null )
                                            { // check for key if exists
                                                toggleb_(new ArrayList<>(Arrays.asList("" + buttons.indexOf(element))));
                                            }
                                    }
                            }
                        
                    } else if (element.containsKey("aformgid") && element.containsKey("aformkey")) {
                        
                        HashMap<String, Object> gidData = UtilitiesClass.dataForForm(getString(element, "aformgid"));
                        
                        if(getVarValueString(gidData, gidData, "aformkey", "").length() > 0) {
                            toggleb_(new ArrayList<>(Arrays.asList("" + buttons.indexOf(element))));
                        }
                    }
                }
                
                // The loop runs over a copy because writing the stripped keys into the element
                // while iterating its own key set would throw ConcurrentModificationException.
                HashMap<String, Object> elementTemp = new HashMap<String, Object>(element);
                
                for (String key : elementTemp.keySet())
                {
                    // A key starting with "and" overrides the same key without the prefix, for
                    // example "andt" sets "t".
                    if (key.startsWith("and") == true)
                    {
                        String newKey = key.substring(3, key.length());
                        element.put(newKey, elementTemp.get(key));
                    }
                }
                
                // On tablets, "pad" keys then override in the same way, for example "padw" sets
                // "w"; they run after "and", so "pad" wins on tablets.
                if(GlobalSettings.deviceIsTablet)
                {
                    for (String key : elementTemp.keySet())
                    {
                        if (key.startsWith("pad") == true)
                        {
                            String newKey = key.substring(3, key.length());
                            element.put(newKey, elementTemp.get(key));
                        }
                    }
                }
                
            }
			
            // remove() drops the first map equal to each collected one.
            for (int i = 0; i < toRemove.size(); i++)
                uelements.remove(toRemove.get(i));
		}		
	}

	/**
	 * Applies the "and" and tablet "pad" overrides to configs, then runs the tag processing on
	 * every element and action list.
	 */
	private void processTags()
	{
		if (configs != null)
		{
			// Iterates over a copy for the same reason as in processTagsArray.
			HashMap<String, Object> cfgTemp = new HashMap<String, Object>(configs);
			
			for (String key : cfgTemp.keySet())
			{
				if (key.startsWith("and") == true)
				{
					String newKey = key.substring(3, key.length());
					configs.put(newKey, cfgTemp.get(key));
				}
			}

		}
        
        // Keys starting with "pad", except padvt, override the key without the prefix.
        if(GlobalSettings.deviceIsTablet)
		if (configs != null)
		{
			HashMap<String, Object> cfgTemp = new HashMap<String, Object>(configs);
			
			for (String key : cfgTemp.keySet())
			{
				if (key.startsWith("pad") == true && key.equals("padvt") == false)
				{
					String newKey = key.substring(3, key.length());
					configs.put(newKey, cfgTemp.get(key));
				}
			}
            
		}
		
		// Buttons are processed first, so the button toggling in processTagsArray sees the list
		// after the config overrides.
		processTagsArray(buttons);
		processTagsArray(elements);
		processTagsArray(menuElements);
		processTagsArray(hiddenActions);
		processTagsArray(visibleActions);
		processTagsArray(launchActions);
		processTagsArray(timelineActions);
		
		
	}

        /**
         * Replaces elements with a slice of a shared collection named by "dstore", written as
         * name::start::count, where a count of -1 means to the end. For example, "news::2::3" on a
         * 10-element collection gives elements 2, 3 and 4.
         */
        public void loadStore()
        {
            
        // Leaves the previous store first, so a reload with a new "dstore" does not stay
        // registered under the old name.
        if(storeName != null)
            GlobalSettings.removeCollectorFromStore(this, storeName);
            
        String dstore = getVarValueString(configs, configs, "dstore", null);
            
        if(dstore != null)
        {
            String[] components = dstore.split("::");
            storeName = components[0];

            
            // An unknown collection leaves elements as loaded and registers nothing.
            if(GlobalSettings.collections.get(storeName) != null)
            {                      
                Collection collection = GlobalSettings.collections.get(storeName);
                
                int startPoint = 0;
                int endPoint = collection.elements.size();
                
                if(components.length > 1)
                {
                    // Parts that are not numbers make parseInt throw NumberFormatException.
                    if(components[1] != null)
                        startPoint = Integer.parseInt(components[1]);
                    
                    if(components.length > 2 && components[2].equals("-1") == false)
                        endPoint = startPoint + Integer.parseInt(components[2]);
                }
                
                
                // Registered under the store before the range check, so even an out-of-range slice
                // stays a collector.
                GlobalSettings.addCollectorToStore(this, storeName);
                
                // An invalid range keeps the loaded elements; for example, "news::8::5" on 10
                // elements gives an end of 13, which is past the size.
                if(startPoint >= 0 && startPoint <= endPoint && endPoint <= collection.elements.size())
                {
                       
                    // The list is copied so that removals below do not touch the collection, while
                    // the element maps themselves stay shared with it.
                    elements = new ArrayList<HashMap<String, Object>>(collection.elements.subList(startPoint, endPoint));
                         
                    String dstoren = getVarValueString(configs, configs, "dstoren", null);
                        
                    if(dstoren != null)
                    {
                        // Elements whose "key" is one of the "::"-separated "dstoren" values are
                        // dropped from this view's copy.
                        ArrayList<String>excludedKeys = new ArrayList<String>(Arrays.asList(dstoren.split("::")));
                        
                        ArrayList<HashMap<String, Object>> toDelete = new ArrayList<HashMap<String, Object>>();
                        
                        for(HashMap<String, Object>element : elements)
                        {
                                if(element.get("key") != null && excludedKeys.contains(element.get("key")))
                                    toDelete.add(element);
                        }
                        
                        elements.removeAll(toDelete);
                    }
                }
            }
        }
    }

	/**
	 * Builds the screen from configs. The first run also assigns the avi, runs queued and launch
	 * actions, and creates the background, bars, menu, ads and child view; later calls only redo
	 * the tag processing, orientation, background color, scripts, tracking and image settings. It
	 * expects configs to be set.
	 */
	public void configureView() {
		if (firstRun) {
			configureStarted();

			// The avi comes from the "avi" config or else from the current time in milliseconds,
			// and it is written back so that handlers reading configs.get("avi"), such as search,
			// see the same value.
			if (this.avi == null){
				if (configs.get("avi")!=null){
					this.avi = configs.get("avi").toString();
				}else{
					this.avi = "" + System.currentTimeMillis();
					configs.put("avi", this.avi);
				}
			}
			
			GlobalSettings.activeViews.put(avi,this);
			// Load up actions if we have some
			if (GlobalSettings.queuedActions.get(avi) != null) {
				new ActionManager().performActions(GlobalSettings.queuedActions.remove(avi),this);
			}else if (GlobalSettings.queuedActions.get(navz) != null) {
				new ActionManager().performActions(GlobalSettings.queuedActions.remove(navz),this);
			}
			this.allowBack = getVarValueString(this.configs,this.configs, "allowback", "yes").equals("yes");
			// Any "glda" value other than "no" listens for background location updates; onStop()
			// unregisters and stops tracking.
			String hasGld = getVarValueString(this.configs,this.configs, "glda","no");
			if (!hasGld.equals("no")){
				LocalBroadcastManager.getInstance(parentActivity).registerReceiver(backgroundLocationUpdateReceiver,
			      new IntentFilter("aps-events-background-location-updated"));
			}
			
			// Store information
			String store = getVarValueString(this.configs,this.configs, "store",null);
			if (store != null ){
				// The first part is the store name and the rest is JSON. The rest is joined back
				// with "::", so JSON that contains "::" survives the split; for example,
				// cart::[{"n":"a::b"}] gives name "cart" and the list [{"n":"a::b"}].
				String[] storeComponents = store.split("::");

				String storeName = storeComponents[0];
				StringBuffer result = new StringBuffer();
				for (int i=1;i<storeComponents.length;i++){
					if (i != storeComponents.length -1)
						result.append(storeComponents[i] + "::");
					else
						result.append(storeComponents[i]);
				}
				String storeContents  = result.toString();

				// Gson reads JSON objects as LinkedTreeMap, so each one is copied into a HashMap
				// to match the element type used everywhere else.
				ArrayList<LinkedTreeMap<String, Object>> jsonStoreElements = new Gson().fromJson(storeContents, ArrayList.class);
				
				ArrayList<HashMap<String, Object>> elements = new ArrayList<HashMap<String,Object>>();
				for (LinkedTreeMap<String, Object> element: jsonStoreElements){
					elements.add(new HashMap<String, Object>(element));
				}
				Collection collection = new Collection();
				collection.elements = elements;
				collection.collectors = new ArrayList<>();
				// Replaces any collection of that name and starts it with no collectors.
				GlobalSettings.collections.put(storeName, collection);
			}
			// Runs after the "store" step, so a "dstore" naming the same collection reads the list
			// just stored.
			loadStore();
		}
		// If we are modal, add a close button on the left of the navigation bar
		if (isModal && getVarValueString(this.configs,this.configs, "hmcb","no").equals("no")) {
			// The button is added before processTags(), so it goes through the same tag processing
			// and is placed at the left of the navigation bar.
			HashMap<String, Object> buttonClose = new HashMap<String, Object>();
			buttonClose.put("a", "closeModal");	
			buttonClose.put("p", "ln");	
			buttonClose.put("t", localizedString("Cancel"));	
			buttonClose.put("br", "yes");	
			if (this.buttons == null)
				this.buttons = new ArrayList<HashMap<String,Object>>();
			this.buttons.add(buttonClose);
		}
		// Only a split master under another view gets the back button, and only when no other
		// button already sits at the left. It relies on widgetParent being set, as it reads its
		// avi.
		if (isSplitMaster && parentActivity.viewStack.size() > 1) { 
			boolean ok = true;
			
			if (this.buttons == null)
				this.buttons = new ArrayList<HashMap<String,Object>>();
			for (int i = 0; i < this.buttons.size(); i++) {
				HashMap<String,Object> button = this.buttons.get(i);
				if (getVarValueString(button,button,"p","").equals("ln")) {
					ok = false;
					break;
				}
			}
			if (ok) {
				HashMap<String, Object> buttonClose = new HashMap<String, Object>();
				buttonClose.put("a", "pop");	
				buttonClose.put("p", "ln");	
				buttonClose.put("t", localizedString("Back"));
				buttonClose.put("tavi", this.widgetParent.avi);
				buttonClose.put("br", "yes");	
				this.buttons.add(buttonClose);
			}
		}
		
		// Runs after the buttons are added so that they get the overrides as well.
		this.processTags();
		
		// Only full-size views outside app start decide the orientation; "paa" and "laa" default
		// to the app-wide settings.
		if (widgetParent == null && !GlobalSettings.startApp) {
			if (getVarValueString(this.configs,this.configs, "paa",GlobalSettings.portraitAllowed?"yes":"no").equals("yes")) {
				this.portraitAllowed = true;
			}else {
				this.portraitAllowed = false;
			}
			if (getVarValueString(this.configs,this.configs, "laa",GlobalSettings.landscapeAllowed?"yes":"no").equals("yes")) {
				this.landscapeAllowed = true;
			}else {
				this.landscapeAllowed = false;
			}
			// With neither orientation allowed, portrait is used.
			if (!(this.landscapeAllowed) && !(this.portraitAllowed)) {
				this.portraitAllowed = true;
			}
			if (this.portraitAllowed) {
				if (this.landscapeAllowed) {
					// Mode 0 allows both orientations, 2 portrait only and 1 landscape only, the
					// same codes that allowo_ uses.
					UtilitiesClass.setOrientation(parentActivity, 0);
					if (UtilitiesClass.getHeight() < UtilitiesClass.getWidth()) {
						GlobalSettings.currentOrientationIsLandscape = true;
					}else {
						GlobalSettings.currentOrientationIsLandscape = false;
					}
				}else {
					GlobalSettings.currentOrientationIsLandscape = false;
					UtilitiesClass.setOrientation(parentActivity, 2);
				}
			}else {
				if (this.landscapeAllowed) {
					GlobalSettings.currentOrientationIsLandscape = true;
					UtilitiesClass.setOrientation(parentActivity, 1);
				}
			}
		}


		// Sets the global image URL suffix: "@2x" on high-density screens, "@ipad" on tablets,
		// otherwise none.
		if (ImageUtilities.hasRetina()) {
			GlobalSettings.urlSuffix = "@2x";
		}else if(GlobalSettings.deviceIsTablet) {
			GlobalSettings.urlSuffix = "@ipad";
		}else {
			GlobalSettings.urlSuffix = "";
		}
		// BC -> Background Color
		if (this.configs.get("bc") != null) {
			this.setBackgroundColor(UtilitiesClass.getColorFromString(this.configs.get("bc").toString()));
		}else if (getVarValueString(this.configs,this.configs, "clear","no").equals("yes")) {
			this.setBackgroundColor(Color.TRANSPARENT);
		}else {
			if (this.widgetParent == null) {
				// A full size view gets a white background
				this.setBackgroundColor(Color.WHITE);
			}else {
				this.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		// Both image keys are read on every call; backgroundImage() then picks the one for the
		// current orientation.
		this.bi = getVarValueString(this.configs,this.configs, "bi",null);
		this.lbi = getVarValueString(this.configs,this.configs, "lbi",null);
		this.currentbi = this.backgroundImage();
		
		// Rebuilds the hidden script WebView from the "func" entries on every configure.
		this.addScripts();

		// -1 is passed when the interstitial limits are not configured.
		GlobalSettings.setMaxInterstitialsNumber(getVarValueInteger(this.configs,this.configs, "gadimc",-1));
		GlobalSettings.setMaxInterstitialsInterval(getVarValueInteger(this.configs,this.configs, "gadimt",-1));
		GlobalSettings.setTrackingId(getVarValueString(this.configs,this.configs, "gan",null));
		// Get AGOF Tracking ID
		if (getVarValueString(this.configs,this.configs, "agof",null) != null) {
			if (GlobalSettings.testMode)
                IOLSession.initIOLSession(parentActivity, getVarValueString(this.configs,this.configs, "agof",null),false);
            else
                IOLSession.initIOLSession(parentActivity, getVarValueString(this.configs,this.configs, "agof",null),false);

		}
		// AGOF screen tracking
		if (getVarValueString(this.configs,this.configs, "agofs",null) != null) {
			// Sends the "agofs" value as the screen name of a view-appeared event.
			String[] split = {getVarValueString(this.configs,this.configs, "agofs","")};
			this.trackagofs_(new ArrayList(Arrays.asList(split)));
		}
		// Google Analytics screen tracking
		if (getVarValueString(this.configs,this.configs, "gans",null) != null) {
			// Sends the "gans" value as the analytics screen name.
			String[] split = {getVarValueString(this.configs,this.configs, "gans",null)};
			this.tracks_(new ArrayList(Arrays.asList(split)));
		}
		// Google Analytics events
		if (getVarValueString(this.configs,this.configs, "gadi",null) != null) {
			// "gadi" is the interstitial ad unit and "gaditg" its targeting JSON, passed to gi_tg_
			// in that order.
			String gadi =  getVarValueString(this.configs,this.configs, "gadi","");
			String gaditg = getVarValueString(this.configs,this.configs, "gaditg","");
			String[] split = {gadi,gaditg};
			this.gi_tg_(new ArrayList(Arrays.asList(split)));
		}
		
		
		
		// Let the subclass create its child view
		if (firstRun) {
			// The subclass creates its view here, once; the fixed id lets the layout rules and
			// later lookups find it.
			this.childView = initializeChild();
			if (this.childView != null) {
				this.childView.setId(R.id.childView);
			}
			
			// LOAD UP THE LAUNCH ACTIONS
			if (this.launchActions != null) {
				// Launch actions run before the background, bars and child placement are built,
				// and only on the first configure.
				for (int i = 0; i < this.launchActions.size(); i++) {
					ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(this.launchActions.get(i)),this);
				}
			}
			
			// Background video
			if (this.configs.get("bv") != null) {
				// The view turns transparent and a cover in the "bc" color hides the video until
				// it is prepared; completion seeks to 0 and starts again, so it loops.
				this.setBackgroundColor(Color.TRANSPARENT);
				final FrameLayout cover = new FrameLayout(parentActivity);
				cover.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				cover.setBackgroundColor(UtilitiesClass.getColorFromString(getVarValueString(this.configs,this.configs, "bc","transparent")));
				this.vv = new VideoView(parentActivity);
				
				// http and https values stream from the URL; any other value is a path inside the
				// app's assets.
				if (this.configs.get("bv").toString().startsWith("http")) {
					uri = Uri.parse(this.configs.get("bv").toString());
					this.vv.setVideoURI(uri);
				}else {
					// Copy the video from the assets into the files directory if it is not there yet
					String videofile = CoreGlobalSettings.getIntFilesDir() + this.configs.get("bv");
					
					// The copy happens only once; later runs reuse the file in the files
					// directory.
					if (!(new File(videofile).exists())) {
						try {
							File parentDir = new File(videofile).getParentFile();
							if (parentDir != null)
								parentDir.mkdirs();
							InputStream myInput = parentActivity.getAssets().open(this.configs.get("bv").toString());
							OutputStream myOutput = new FileOutputStream(videofile);
							
							
							// Copies 1 KB at a time until read() returns 0 or less.
							byte[] buffer = new byte[1024];
							int length;
							while ((length = myInput.read(buffer)) > 0) {
								myOutput.write(buffer, 0, length);
							}
							//Close the streams
							myOutput.flush();
							myOutput.close();
							myInput.close();

							// Sets the file mode to rw-rw-rw- through a shell command.
							Runtime.getRuntime().exec("chmod 666 " + videofile);
							
							uri = Uri.parse(videofile);
							this.vv.setVideoURI(uri);
						} catch (Exception e) {
							DebugClass.Log("ERROR: Could not copy the video");
							Toast.makeText(parentActivity, "Video not found", Toast.LENGTH_SHORT).show();
						}
					}else {

						uri = Uri.parse(videofile);
						this.vv.setVideoURI(uri);
					
					}
				}
				
				this.vv.setHorizontalScrollBarEnabled(false);
				this.vv.setVerticalScrollBarEnabled(false);
				this.vv.setClickable(false);
				
				// Placed below the title bar and above the toolbar when "tlv" is yes, or else
				// above the tab bar when one exists and "tbv" is not "no".
				LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.addRule(RelativeLayout.BELOW,R.id.myTitleBarLayout);

				if (getVarValueString(this.configs,this.configs, "tlv","no").equals("yes")) {
					lp.addRule(RelativeLayout.ABOVE,R.id.toolbar_layout);
				}else if (getVarValueString(this.configs,this.configs, "tbv","yes").equals("yes") && GlobalSettings.tabBarView != null) {
					lp.addRule(RelativeLayout.ABOVE,R.id.tabbar_layout); 
				}
				this.vv.setLayoutParams(lp);
				this.vv.start();
				this.vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						GenericViewController.this.removeView(cover);
					}
				});
				this.vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.seekTo(0);
						mp.start();
					}
				});
				// The video goes in first and the cover on top of it, so the cover hides it until
				// onPrepared removes it.
				this.addView(this.vv);
				this.addView(cover);
				
				
			}else {
				if (this.currentbi != null) {
					// Without a video, the image from bi or lbi fills the space between the bars
					// and is requested at screen size.
					RoundedImageView imageView = new RoundedImageView(parentActivity);
					imageView.setId(R.id.backgroundImage);
					LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
					params.addRule(RelativeLayout.BELOW,R.id.myTitleBarLayout);
					if (getVarValueString(this.configs,this.configs, "tlv","no").equals("yes")) {
						params.addRule(RelativeLayout.ABOVE,R.id.toolbar_layout);
					}else if (getVarValueString(this.configs,this.configs, "tbv", "yes").equals("yes") && GlobalSettings.tabBarView != null) {
						params.addRule(RelativeLayout.ABOVE,R.id.tabbar_layout);
					}
					
					imageView.setLayoutParams(params);
					
					ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
					imgreq.width = UtilitiesClass.getWidth();
					imgreq.height = UtilitiesClass.getHeight();
					imgreq.activity = false;
					imgreq.url = this.currentbi;
					imgreq.backgroundLayout = this;
					imgreq.imageView = imageView;
					imgreq.contentMode = getVarValueString(this.configs,this.configs, "bim","afl");
					if (this.imgsToLoad == null) 
						this.imgsToLoad = new HashMap<RoundedImageView, ImageManager.ImageRequest>();
					// Tracked so that recycleImages() and restoreImages() include the background.
					this.imgsToLoad.put(imgreq.imageView, imgreq);
					ImageManager.getInstance().getImage(imgreq);
					this.addView(imageView);
				}
			}
			
			// Only full-size views that use navigation configs take over the shared tab bar and
			// set its visibility from "tbv".
			if (GlobalSettings.tabBarView != null && !this.ignoreNavigationConfigs && this.widgetParent == null) {
				GlobalSettings.tabBarView.setCurrentView(this);
				GlobalSettings.tabBarView.fitTabs();
				if (getVarValueString(this.configs,this.configs, "tbv","yes").equals("no")) {
					GlobalSettings.tabBarView.setVisibility(GONE);
				}else {
					GlobalSettings.tabBarView.setVisibility(VISIBLE);
				}
			}
			
			
			/* BUTTONS PROCESSING
			 * THIS WILL PUT BUTTONS IN TOOLBAR_LAYOUT, NAVIGATIONBAR_LEFT AND NAVIGATIONBAR_RIGHT
			 */
			
			// Split the buttons between the navigation bar and the toolbar
			this.navBarButtons = new ArrayList<HashMap<String,Object>>();
			// Every button is marked enabled. Positions "ln", "tn" and "rn" go to the navigation
			// bar, "t" goes to the toolbar, and any other position to neither.
			if (this.buttons != null && this.buttons.size() > 0) {
				this.toolBarButtons = new ArrayList<HashMap<String,Object>>();
				
				for (int i = 0 ; i < this.buttons.size(); i++) {
					HashMap<String,Object> tempButton = this.buttons.get(i);
					tempButton.put("enabled", "true");
					if (tempButton.get("p") != null) {
						if (tempButton.get("p").equals("ln") || tempButton.get("p").equals("tn") || tempButton.get("p").equals("rn")) {
							this.navBarButtons.add(tempButton);
						}else if(tempButton.get("p").equals("t")){
							this.toolBarButtons.add(tempButton);
						}
					}
				}
				
				// The toolbar uses the "tli" image and the "tlt" color, falling back to "nbt" and
				// then to the built-in default.
				if (!this.ignoreNavigationConfigs && !this.menuBarChild) {	
					mMenu = new CustomMenu(this.parentActivity,this,this.parentActivity.getLayoutInflater(),getVarValueString(this.configs,this.configs, "tli", null),UtilitiesClass.getColorFromString(getVarValueString(this.configs,this.configs, "tlt",getVarValueString(this.configs,this.configs, "nbt","6e85a2"))),
							getVarValueString(this.configs,this.configs,"tbv", "yes").equals("yes") && GlobalSettings.tabBarView != null);
					loadMenuItems();
					// Items are fitted to the view's own converted width inside a widget,
					// otherwise to the screen width.
					mMenu.fitItems(this.widgetParent != null?UtilitiesClass.iPhoneXToAndroid(this.width,this.scaleHorizontally): UtilitiesClass.getWidth());
					this.addView(mMenu.getToolbar());
					// The toolbar is built but hidden unless "tlv" is "yes".
					if (getVarValueString(this.configs,this.configs, "tlv","no").equals("no")) {
						mMenu.setVisibility(false);
					}
				}
			}
			
			// The navigation bar is built unless "nbv" is "no", and never for a menu-bar child or
			// when navigation configs are ignored.
			if (getVarValueString(this.configs,this.configs, "nbv","yes").equals("yes") && !this.menuBarChild && !this.ignoreNavigationConfigs) {
				
				navigationBarLayout = new RelativeLayout(parentActivity);
				navigationBarLayout.setId(R.id.myTitleBarLayout);
				
				// Check if we have to load the image or not
				if (this.configs.get("nbl") != null) {
					navigationBarLogo = new RoundedImageView(parentActivity);
					ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
					imgreq.url = getString(this.configs, "nbl");
					imgreq.activity = false;
					imgreq.fadein = false;
					imgreq.imageView = navigationBarLogo;
					imgreq.contentMode = getVarValueString(this.configs,this.configs, "nblcm","aft");
					
					ImageManager.getInstance().getImage(imgreq);
					
					// Check if we have a width defined for the image
					
					if (this.configs.get("nblw") != null) {
						// With a width "nblw", the logo sits right, centered or left by "nbla", or
						// at the offset "nblx". For example, a screen 720 wide and a scaled width
						// of 200 give a centered left margin of (720 - 200) / 2 = 260.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getVarValueIntegerRatio(this.configs,this.configs, "nblw",-1),LayoutParams.MATCH_PARENT);
						if (this.configs.get("nbla") != null) {
							String align = getVarValueString(this.configs,this.configs, "nbla","c");
							if (align.equals("r")) {
								params.setMargins(UtilitiesClass.getWidth() - getVarValueIntegerRatio(this.configs,this.configs, "nblw",-1),0,0,0);
							}else if (align.equals("c")) {
								params.setMargins((UtilitiesClass.getWidth() - getVarValueIntegerRatio(this.configs,this.configs, "nblw",-1))/2,0,0,0);
							}else {
								params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							}
						}else if (this.configs.get("nblx") != null) {
							params.setMargins(getVarValueIntegerRatio(this.configs ,this .configs, "nblx",-1),0,0,0);
						}else {
							params.addRule(RelativeLayout.CENTER_IN_PARENT);
						}
						navigationBarLogo.setLayoutParams(params);
					}else {
						// We don't have a width
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
						params.addRule(RelativeLayout.CENTER_IN_PARENT);
						navigationBarLogo.setLayoutParams(params);
					}
					navigationBarLayout.addView(navigationBarLogo);
				} 
				// viewRotated() sets the bar's height; it must run before
				// addNavigationbarButtons(), which sizes every button at 80% of that height.
				viewRotated();				

				// Left, center and right containers of the navigation bar
				leftNavigation = new LinearLayout(parentActivity);
				leftNavigation.setOrientation(LinearLayout.HORIZONTAL);
				leftNavigation.setId(R.id.leftNavigation);
				RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
				leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				leftParams.setMargins(5, 0, 0, 0);
				leftNavigation.setLayoutParams(leftParams);
				
				centerNavigation = new RelativeLayout(parentActivity);
				centerNavigation.setId(R.id.centerNavigation);
				RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				// The center container spans between the left and right containers.
				centerParams.addRule(RelativeLayout.RIGHT_OF,R.id.leftNavigation);
				centerParams.addRule(RelativeLayout.LEFT_OF,R.id.rightNavigation);
				centerNavigation.setLayoutParams(centerParams);
				
				rightNavigation = new LinearLayout(parentActivity);
				rightNavigation.setOrientation(LinearLayout.HORIZONTAL);
				rightNavigation.setId(R.id.rightNavigation);
				RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
				rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rightParams.setMargins(0, 0, 5, 0);
				rightNavigation.setLayoutParams(rightParams);
				
				
				
				centerInCenterNavigation = new LinearLayout(parentActivity);
				centerInCenterNavigation.setOrientation(LinearLayout.HORIZONTAL);
				RelativeLayout.LayoutParams centerInCenterParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				centerInCenterParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				centerInCenterNavigation.setLayoutParams(centerInCenterParams);
				centerNavigation.addView(centerInCenterNavigation);
				navigationBarLayout.addView(leftNavigation);
				navigationBarLayout.addView(centerNavigation);
				navigationBarLayout.addView(rightNavigation);
				
				// Fills the three containers from navBarButtons.
				addNavigationbarButtons();
				// A translucent bar trims the color to six characters and appends "cc"; for
				// example, "336699ff" becomes "336699cc".
				if (getVarValueString(this.configs,this.configs, "nbtl","no").equals("yes")) {
					String transpColor  = getVarValueString(this.configs,this.configs, "nbt","6e85a2");
					if (transpColor.length() > 6) {
						transpColor = transpColor.substring(0, 6);
					}
					transpColor += "cc";
					navigationBarLayout.setBackgroundColor(UtilitiesClass.getColorFromString(transpColor));
				}else {
					navigationBarLayout.setBackgroundColor(UtilitiesClass.getColorFromString(getVarValueString(this.configs,this.configs, "nbt","6e85a2")));
				}
				
				// With no centered buttons, the empty container is removed, and a title from
				// "title" is shown unless a logo is set.
				if (centerInCenterNavigation.getChildCount() == 0) {
					centerNavigation.removeView(centerInCenterNavigation);
					if (this.configs.get("nbl") == null) {
						// We did not load any logo, so an actual title could be appreciated here
						navigationBarTitle = new TextViewCustomFont(parentActivity);
						navigationBarTitle.setId(R.id.navigationBarTitle);
						navigationBarTitle.setCustomText(getVarValueLocalizedString(this.configs,this.configs, "title",""));
						navigationBarTitle.setSingleLine();
						navigationBarTitle.setEllipsize(TextUtils.TruncateAt.END);
						navigationBarTitle.setTypeface(getVarValueString(this.configs,this.configs, "nbf","defaultBold"));
						navigationBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,UtilitiesClass.getFontSize(this,getVarValueInteger(this.configs,this.configs, "nbs",16)));
						navigationBarTitle.setTextColor(UtilitiesClass.getColorFromString(getVarValueString(this.configs,this.configs, "nbc","ffffff")));
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						// "nba" picks the alignment rule for the title, centered by default.
						params.addRule(UtilitiesClass.getAlignmentList(getVarValueString(this.configs,this.configs, "nba","c")));
						navigationBarTitle.setLayoutParams(params);
						navigationBarTitle.setPadding(10, 0, 10, 0);
						centerNavigation.addView(navigationBarTitle);
					}                                                                                                                                                    
				}
				
				this.addView(navigationBarLayout);
			}
			// Inside a widget, it tells listeners the navigation name, title and whether there is
			// a view to go back to, that is whether more than one view is in this backstack; any
			// exception, such as a missing backstack entry, is ignored.
			try {
				if (this.widgetParent != null) {
					ArrayList<GenericViewController> backstack = this.widgetParent.backstackViews.get(this.namePositionOfViewInBackstack);
					LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("navControllerNavigated").putExtra("navz", this.navz).putExtra("title", getVarValueLocalizedString(this.configs,this.configs, "title",null)).putExtra("show", backstack.size() > 1));
				}
			} catch (Exception e) {
			}
		}
		// The image settings are read on every configure; each defaults to the listed value when
		// the key is missing.
		if (getVarValueString(this.configs,this.configs, "ia","yes").equals("no")) {
			this.imageShowActivity = false;
		}else {
			this.imageShowActivity = true;
		}
		if (getVarValueString(this.configs,this.configs, "ifi","yes").equals("no")) {
			this.imageFadeIn = false;
		}else {
			this.imageFadeIn = true;
		}
		if (getVarValueString(this.configs,this.configs, "iasync","no").equals("no")) {
			this.imageAsync = false;
		}else {
			this.imageAsync = true;
		}
		this.imageContentMode = getVarValueString(this.configs,this.configs, "icm","afl");
		
		// Without a local content source, the subclass configures its child now; otherwise the
		// source retrieves elements and setElementsAndContinue() continues.
		if (!shouldLoadElements) {
			configureChild();
		}else {
			
			cs = UtilitiesClass.getLocalCSOfType(getString(this.configs, "lcst"));
			// An unknown source type ends the configure here, so ads, child placement,
			// refreshElements() and the rest are skipped and firstRun stays true.
			if (cs == null) {
				return;
			}
			if (cs instanceof LCSFavorites) {
				registerForFavoritesChangedNotifications();
			}
			if (cs instanceof LCSNotifications) {
				registerForNotificationsChangedNotifications();
			}
			// The source gets this controller as delegate together with the configs, template and
			// current elements, then starts retrieving.
			cs.delegate = this;
			cs.source = getVarValueString(this.configs,this.configs, "lcs", "");
			cs.params = getVarValueString(this.configs,this.configs, "lcspr", "");
			cs.templ = elementTemplate;
			cs.configs = this.configs;
			cs.elements = elements;
			cs.retrieve();		
		}

		
		if (childView != null && firstRun) {
			String provider = getVarValueString(this.configs,this.configs, "adn",GlobalSettings.adn);
			// Ads need an "adp" position and a provider other than "" or "none", and are dropped
			// once the "dropads" bundle exists, which dropads_ creates.
			if (getVarValueString(this.configs,this.configs,"adp",null) != null && !provider.equals("") && !provider.equals("none") && !SecuredStorage.bundleExists("dropads")) {
				// Create an adManager
				adManager = new AdManager(parentActivity, this, provider,getVarValueString(this.configs,this.configs,"adk",GlobalSettings.adk), getVarValueString(this.configs,this.configs,"adspace",GlobalSettings.adspace), getVarValueString(this.configs, this.configs, "adp", "bottom"), getVarValueInteger(this.configs,this.configs,"ads", 1), getVarValueInteger(this.configs,this.configs,"adw", 320), getVarValueInteger(this.configs, this.configs, "adh",50), getVarValueInteger(this.configs, this.configs, "adr", 30), getVarValueString(this.configs,this.configs, "tlv","no").equals("yes"), GlobalSettings.tabBarView!=null && this.widgetParent == null && getVarValueString(this.configs,this.configs, "tbv","yes").equals("yes"));
			}
			// The child is made transparent so that the controller's background shows through; a
			// WebView keeps its own.
			if (!(childView instanceof WebView))
				childView.setBackgroundColor(Color.TRANSPARENT);
			// Placement happens here only without a local content source; with one,
			// setElementsAndContinue() places the child.
			if (firstRun && !shouldLoadElements){
				if (getVarValueString(this.configs,this.configs, "nbtl","no").equals("yes")) {
					// Transparent navigation bar: the child fills the view and the bars are brought to front
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);
					childView.setLayoutParams(params);
					this.addView(childView);
					if (navigationBarLayout != null) {
						navigationBarLayout.bringToFront();
					}
					if (mMenu != null) {
						mMenu.getToolbar().bringToFront();
					}
				}else {

					LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					boolean nb = false;
					if (navigationBarLayout != null)
						nb = true;
					boolean adUp = false,adDown = false;
					if (adManager != null) {
						if (getVarValueString(this.configs,this.configs,"adp","bottom").equals("top")) {
							adUp = true;
						}else {
							adDown=true;
						}
					}
					// The top edge goes below a top ad or else below the title bar; the bottom
					// edge goes above a bottom ad, else the visible toolbar, else the tab bar.
					if (adUp){
						params.addRule(RelativeLayout.BELOW,R.id.adwhirl_layout);
					}else if (nb) {
						params.addRule(RelativeLayout.BELOW,R.id.myTitleBarLayout);	
					}
					if (adDown){
						params.addRule(RelativeLayout.ABOVE,R.id.adwhirl_layout);
					}else if (getVarValueString(this.configs,this.configs, "tlv","no").equals("yes") && mMenu != null) {
						params.addRule(RelativeLayout.ABOVE,R.id.toolbar_layout);
					}else if (getVarValueString(this.configs,this.configs, "tbv","yes").equals("yes") && GlobalSettings.tabBarView != null){
						params.addRule(RelativeLayout.ABOVE,R.id.tabbar_layout);
					}
					childView.setLayoutParams(params);
					// A child still attached to another parent is detached first, because
					// addView() refuses a view that has one.
					if (((ViewGroup) childView.getParent()) != null)
						((ViewGroup) childView.getParent()).removeView(childView);
					this.addView(childView);
				}
				// "oa" sets the child's opening opacity, for example "0.5", held with a
				// zero-length animation.
				if (getVarValueString(configs, configs, "oa", null) != null) {
					this.currentAlpha = Float.valueOf(getString(configs, "oa"));
					AlphaAnimation aa = new AlphaAnimation(0.0f, this.currentAlpha);
					aa.setDuration(0);
					aa.setFillAfter(true);
					childView.startAnimation(aa);
				}
				
			}
		}
		
		
		// Called while firstRun is still true, so the visible actions run on this first pass.
		refreshElements();
		
		if (GlobalSettings.startApp) {
			parentActivity.onFirstViewLoaded();
			DebugClass.Log("We are at hide splash screen");
		}
		// Reports this avi as loaded to GlobalSettings while it is waiting for views to exist.
		if (GlobalSettings.waitForViewsExist() ) 
			GlobalSettings.notifyAviLoaded(this.avi);
		
		// Cleared before tracking and finalizing, so code below and any later call see a
		// configured view.
		this.firstRun = false;
		
		// All done, track the view
		this.trackAnalytics();
		this.finalizeChildConfiguration();
		
		// Perform the page selected actions if requested
		if (shouldPerformPageSelectedActions) {
			shouldPerformPageSelectedActions = false;
			performPageSelectedActions();
		}
		// A split master selects its first element, which runs that element's action.
		if (isSplitMaster) {
			this.select_(new ArrayList(Arrays.asList("0")));
		}
	}

	/**
	 * Pauses the script WebView, drops this avi's queued actions, runs the hidden actions, notes
	 * the background time, hides the keyboard and stops the video. A modal pause keeps activeView
	 * set.
	 */
	public void onPause(boolean modal) {
		// WebView.onPause is called by reflection, and any failure is ignored.
		if(functionsContainer != null)
			try { WebView.class.getMethod("onPause").invoke(functionsContainer); } catch(Exception e){} 
		
		// we remove queued action if it exists on viewcontroller
		if(avi != null)
			GlobalSettings.queuedActions.remove(avi);
		
		//pausing view
		if (!modal)
			activeView = false;
		
		// If there are hiddenActions, apply them
		if (hiddenActions != null) {
			for (int i=0; i<hiddenActions.size(); i++) {
				ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(hiddenActions.get(i)), this);
			}
		}
		
		// Records the time for the refresh check in exitBackground() and pauses ads.
		enterBackground();
		
		//we remove the keyboard
		if(childView != null) {
			// Closes the soft keyboard for the child's window.
			InputMethodManager mgr = (InputMethodManager) childView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(childView.getWindowToken(),0);
		}
		//we check if vv is present and stop its playback
		if(vv != null) {
			vv.stopPlayback();
		}
		// onResume() compares this with the new orientation to decide whether the navigation bar
		// is rebuilt.
		lastSeenInLandscape = GlobalSettings.currentOrientationIsLandscape;
	}

	/**
	 * Releases the bitmaps and backgrounds of the images that were loaded for this view
	 */
	public void recycleImages() {
		if(imgsToLoad != null) {
			for (Map.Entry<RoundedImageView, ImageManager.ImageRequest> img : imgsToLoad.entrySet()) {
				RoundedImageView imageView = img.getKey();
				ImageManager.ImageRequest imgreq = img.getValue();
				// capped images keep their stretched background in a TableLayout at index 0 (the
				// primitives' capped requests have no backgroundLayout)
				if(imgreq.leftCap > 0 && imgreq.backgroundLayout != null && imgreq.backgroundLayout.getChildAt(0) instanceof TableLayout)
					imgreq.backgroundLayout.removeViewAt(0);
				// Clears the background callback before dropping the drawable, then drops the
				// bitmap, so the view no longer holds the image.
				if(imageView != null) {
					if(imageView.getBackground() != null) {
						imageView.getBackground().setCallback(null);
						imageView.setBackgroundDrawable(null);
					}
					imageView.setImageBitmap(null);
				}
			}
		}
	}

	/**
	 * Requests again all images of this view; eraseable ones are dropped from the list
	 */
	public void restoreImages() {
		if(imgsToLoad != null) {
			// Iterates over a copy so that erasable entries can be removed from the map during the
			// loop; those are still requested once more here but are not restored again.
			HashMap<RoundedImageView, ImageManager.ImageRequest> temp = new HashMap<RoundedImageView, ImageManager.ImageRequest>(imgsToLoad);
			for (Map.Entry<RoundedImageView, ImageManager.ImageRequest> entry : temp.entrySet()) {
				ImageManager.ImageRequest img = entry.getValue();
				if(img.eraseable)
					imgsToLoad.remove(entry.getKey());
				ImageManager.getInstance().getImage(img);
			}
		}
	}

	/**
	 * Reactivates the view: resumes the script WebView and the video, becomes the current view,
	 * resets orientation, tab bar and menu, refreshes after a long absence, reloads when flagged,
	 * and runs a scheduled action.
	 */
	public void onResume() {
		if(functionsContainer != null)
			try { WebView.class.getMethod("onResume").invoke(functionsContainer); } catch(Exception e){}
		
		//make sure activeView is now true 
		activeView = true;
		DebugClass.Log("We are onResume");
		
		//we check if vv is present and restart its playback
		if(vv != null) {
			// The URI is set again before start(), because onPause() stopped playback.
			vv.setVideoURI(uri);
			vv.start();
		}
		
		//we set currentView to this viewController
		GlobalSettings.currentView = this;

		//now lets identify orientation for this view
		if(UtilitiesClass.getHeight() < UtilitiesClass.getWidth())
	        GlobalSettings.currentOrientationIsLandscape = true;
	      else
	        GlobalSettings.currentOrientationIsLandscape = false;

		// If there is music playing, presence needs to be captured and middle "other" button toggled
		// First we have to check if navigation bar exists
		if (navigationBarLayout != null)
			if ((GlobalSettings.mediaController.mState == MusicService.State.Loading) || (GlobalSettings.mediaController.mState == MusicService.State.Playing) || (GlobalSettings.mediaController.mState == MusicService.State.Paused))
				toggleEQWButton();
		
		// Sets the currentView for the TabBarView if it's loaded and doesn't ignore navigation configs
		if(GlobalSettings.tabBarView != null && configs != null && !ignoreNavigationConfigs && widgetParent == null) {
			GlobalSettings.tabBarView.setCurrentView(this);
			
			// We check to see if it should be set to visible for this view
			if(getVarValueString(configs, configs, "tbv", "yes").equals("yes"))
				GlobalSettings.tabBarView.setVisibility(View.VISIBLE);
			else
				GlobalSettings.tabBarView.setVisibility(View.GONE);
		}
		
		// A map controller resumes its location requests.
		if (this instanceof MapViewController)
			((MapViewController) this).startRequestLocation();
			
		//resuming view
		if(configs != null)
			exitBackground();
				
		// Now we check and set the orientation settings:
		if(widgetParent == null && configs != null) {
			// Set orientations for the current view
			if( getVarValueString(configs, configs, "paa", (GlobalSettings.portraitAllowed ? "yes" : "no")).equals("yes"))
				portraitAllowed = true;
			else
				portraitAllowed = false;

			if( getVarValueString(configs, configs, "laa", (GlobalSettings.landscapeAllowed ? "yes" : "no")).equals("yes"))
				landscapeAllowed = true;
			else
				landscapeAllowed = false;

			// If both are false, we set portraitAllowed to true
			if(!landscapeAllowed && !portraitAllowed)
				portraitAllowed = true;
			
			// The same orientation rules as in configureView().
			if(portraitAllowed && landscapeAllowed) {
				UtilitiesClass.setOrientation(parentActivity,0);
				if(UtilitiesClass.getHeight() < UtilitiesClass.getWidth())
		       		 GlobalSettings.currentOrientationIsLandscape = true;
		       	else
		       		 GlobalSettings.currentOrientationIsLandscape = false;
			} else if(!portraitAllowed) {
				GlobalSettings.currentOrientationIsLandscape = true;
				UtilitiesClass.setOrientation(parentActivity,1);
			} else if(!landscapeAllowed){
				GlobalSettings.currentOrientationIsLandscape = false;
				UtilitiesClass.setOrientation(parentActivity,2);
			}
		}
		
		//call for view rotated
		if (navigationBarLayout != null && lastSeenInLandscape != GlobalSettings.currentOrientationIsLandscape)
			viewRotated();
		
		// We need to fit tabBarView
		if (GlobalSettings.tabBarView != null)
			GlobalSettings.tabBarView.fitTabs();
		
		// If menu exists for the view, it also needs to be fitted now
		if(mMenu != null) {
			mMenu.fitItems((widgetParent != null) ? UtilitiesClass.iPhoneXToAndroid(width,scaleHorizontally) : UtilitiesClass.getWidth());
		}

		//if shouldReloadOnAppear == true
		if (shouldReloadOnAppear) {
			reloadData();
		}
		
		// A scheduled action is cleared before it runs, so it runs once.
		HashMap<String,Object> smartAction = parentActivity.getScheduledAction();
		if(smartAction != null) {
			parentActivity.unsetScheduledAction();
			ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(smartAction),this);
		}
	}

	/**
	 * Replaces configs, elements and buttons where pad differentiator is present
	 */
	public void replacePadSettings() {
		// Replacing configs for pad; copy config to cfgTemp and replace pad keys
		if(configs != null) {
			// Iterates a copy while writing overrides into configs.
			HashMap<String,Object> cfgTemp;
			cfgTemp = new HashMap<String,Object>(configs);
			for (String key : cfgTemp.keySet()) {
				// Any key containing "pad" has its first three characters removed, so "padw" sets
				// "w"; "padvt" is left alone in configs.
				if (key.contains("pad")) {
					// padvt should be left alone
					if(!key.equals("padvt"))
						configs.put(key.substring(3, key.length()), cfgTemp.get(key));
				}
			}
		}
		// In elements and buttons, every key containing "pad" is applied, without the "padvt"
		// exception.
		if(elements != null) {
			// Replacing element settings; replace only elements that have "pad" in them
			for (HashMap<String, Object> value : elements) {
				HashMap<String,Object> elementTemp = new HashMap<String,Object>(value);
				for (String key : elementTemp.keySet())
					if (key.contains("pad"))
							value.put(key.substring(3, key.length()), elementTemp.get(key));
			}
		}
		if(buttons != null) {
			// Replacing button settings; replace only buttons for keys that have "pad" in them
			for (HashMap<String, Object> element:buttons) {
				HashMap<String, Object> elementTemp = new HashMap<String,Object>(element);
				for (String key : elementTemp.keySet())
					if (key.contains("pad"))
							element.put(key.substring(3, key.length()), elementTemp.get(key));
			}
		}
	}

	@Override
	public void failed(RequestResponse error) {
		this.networkError = true;
		networkUnavailable();
	}

	/**
	 * On the first run only, it ends app start and shows a scrollable offline notice with a clock
	 * image and two lines of text; later failures change nothing.
	 */
	public void networkUnavailable() {
		if (firstRun) {
			if (GlobalSettings.startApp)
				parentActivity.onFirstViewLoaded();
			
			ScrollView sv = new ScrollView(parentActivity);

	        LayoutParams scrollViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        sv.setLayoutParams(scrollViewParams);
	        sv.setFillViewport(true);
	        
	        LinearLayout ll = new LinearLayout(parentActivity);
	        //background is always white
	        ll.setBackgroundColor(Color.WHITE);
	        ll.setOrientation(LinearLayout.VERTICAL);
	        
	        RoundedImageView iv = new RoundedImageView(parentActivity);
	        iv.setImageBitmap(ImageUtilities.getLocal(new ImageManager.ImageRequest("clock.png")));
	        
	        TextViewCustomFont tv1 = new TextViewCustomFont(parentActivity);
	        tv1.setCustomText("Network unavailable");
	        tv1.setGravity(Gravity.CENTER_HORIZONTAL);
	        tv1.setTypeface(Typeface.DEFAULT_BOLD);
	        tv1.setTextColor(Color.BLACK);
	        
	        TextViewCustomFont tv2 = new TextViewCustomFont(parentActivity);
	        tv2.setCustomText("Please connect to the internet");
	        tv2.setGravity(Gravity.CENTER_HORIZONTAL);
	        tv2.setTextColor(Color.BLACK);
	        
	        ll.addView(iv);
	        ll.addView(tv1);
	        ll.addView(tv2);
	        
	        sv.addView(ll);
	        
	        // Trying to load the tabBarView here as well, if it's not null
			if(GlobalSettings.tabBarView != null && !ignoreNavigationConfigs) {
				GlobalSettings.tabBarView.setCurrentView(this);
				GlobalSettings.tabBarView.fitTabs();
				GlobalSettings.tabBarView.setVisibility(View.VISIBLE);
			}
			
			if(mMenu != null) {
				mMenu.fitItems((widgetParent != null) ? UtilitiesClass.iPhoneXToAndroid(width,scaleHorizontally) : UtilitiesClass.getWidth());
			}
	        
	        addView(sv);
	        
	        // Bring splash to front
			if (splashScreen != null) {
				splashScreen.bringToFront();
			}
		}
	}

	/**
	 * Sorts the list in place in ascending order with a bubble sort that stops after a pass with
	 * no swap, and returns the same list. For example, [3, 1, 2] becomes [1, 3, 2] and then [1, 2,
	 * 3] in the first pass, and the second pass finds nothing to swap. A null list gives null.
	 */
	public static ArrayList<Integer> sortArrayList(ArrayList<Integer> listToSort) {
		if(listToSort == null)
			return null;
		boolean swapped = true;
		int j = 0;
		int tmp;
		while (swapped) {
			swapped = false;
			j++;
			// Each pass checks one pair fewer, because the largest remaining value has already
			// moved to the end.
			for (int i = 0; i < listToSort.size() - j; i++) {
				if (listToSort.get(i) > listToSort.get(i+1)) {
			    	// Swaps by removing item i, taking the former item i+1 off and putting it back
			    	// at i, then inserting the saved item at i+1.
			    	tmp = listToSort.remove(i);
			    	listToSort.add(i,listToSort.remove(i));
			    	listToSort.add(i+1, tmp);
			    	swapped = true;
			    }
			}
		}
		return listToSort;
	}

	/** 
	 * Gets string value from configs parameter, but first checks to see if the variable exists in 
	 * 		elements variable, and if not, looks for it in configs.
	 * @param hash - element or configs from which we want string
	 * @param text - string key we are seeking for
	 * @param default_value - value used if property is not present
	 * @return - returns either string value of the parameter found or default value
	 */
	public static String getVarValueString(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, String default_value) {
		// Null maps give the default. Values are converted with toString, so a stored Integer 5
		// comes back as "5".
		if (hash == null || configs == null){
			return default_value;
		} else if(hash == configs) {
			if(configs.get(text) != null)
				return getString(configs,text);
			else
				return default_value;
		} else {
			if(hash.get(text) != null)
				return getString(hash,text);
			else if(configs.get(text) != null)
				return getString(configs,text);
			else
				return default_value;
		}
	}

	/** 
	 * Gets string value from configs parameter, but first checks to see if the variable exists in 
	 * 		elements variable, and if not, looks for it in configs. This version takes orientation into account
	 * @param hash - element or configs from which we want string
	 * @param text - string key we are seeking for
	 * @param default_value - value used if property is not present
	 * @return - returns either string value of the parameter found or default value
	 */
	public static String getVarValueStringLandscape(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, String default_value) {
		// In landscape the "l"-prefixed key is tried first in both maps before the plain key. For
		// key "w", the order is "lw" in hash, "lw" in configs, "w" in hash, "w" in configs.
		String newText = (GlobalSettings.currentOrientationIsLandscape ? "l" : "") + text;
		if(hash != configs) {
			if(hash.get(newText) != null)
				return getString(hash,newText);
			else if(configs.get(newText) != null)
				return getString(configs,newText);
			else if(hash.get(text) != null)
				return getString(hash,text);
			else if(configs.get(text) != null)
				return getString(configs,text);
			else
				return default_value;
		} else {
			if(configs.get(newText) != null)
				return getString(configs,newText);
			else if(configs.get(text) != null)
				return getString(configs,text);
			else
				return default_value;
		}
	}

	/**
	 * Looks the text up in the global locale table and returns it unchanged when there is no table
	 * or no entry.
	 */
	public static String localizedString(String string) {
		// Checking for localizedString
		if(GlobalSettings.localeStrings != null && GlobalSettings.localeStrings.get(string) != null)
			return GlobalSettings.localeStrings.get(string).toString();
		else
			return string;
	}

	/** 
	 * Gets string value from configs parameter, but first checks to see if the variable exists in 
	 * 		elements variable, and if not, looks for it in configs. Returns resource string if necessary
	 * @param hash - element or configs from which we want string
	 * @param text - string key we are seeking for
	 * @param default_value - value used if property is not present
	 * @return - returns either string value of the parameter found or default value
	 */
	public static String getVarValueLocalizedString(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, String default_value) {
		String temp;
		if (hash == configs) {
			if(configs.get(text) != null)
				temp = getString(configs,text);
			else
				temp = default_value;
		} else {
			if(hash.get(text) != null)
				temp = getString(hash,text);
			else if(configs.get(text) != null)
				temp = getString(configs,text);
			else
				temp = default_value;
		}
		
		// The default is localized as well, so a default such as "Cancel" can be translated.
		return localizedString(temp);
	}

	/** 
	 * Returns an ArrayList of type string which are obtained from the string of 
	 * 		elements separated by "::"
	 * @param hash - element or configs from which we want string
	 * @param text - string key we are seeking for
	 * @param default_value - value used if property is not present
	 * @return - returns arraylist of strings
	 */
	public static ArrayList<String> getVarArrayString(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, String default_value) {
		String tempString = null;
		if (hash == configs) {
			if(configs.get(text) != null)
				tempString =getString(configs,text);
			else
				tempString = default_value;
		} else {
			if(hash.get(text) != null)
				tempString = getString(hash,text);
			else if(configs.get(text) != null)
				tempString =getString(configs,text);
			else
				tempString = default_value;
		}
		// Empty parts are kept, so "a::::b" gives ["a", "", "b"] and "" gives [""]; a missing key
		// with a null default gives null.
		return (tempString != null) ? new ArrayList<String>(Arrays.asList(tempString.split("::",-1))) : null;
	}

	/** 
	 * Returns an ArrayList of type string which are obtained from the string of
	 * 		elements separated by "::", each one localized
	 * @param hash - element or configs from which we want string
	 * @param text - string key we are seeking for
	 * @param default_value - value used if property is not present
	 * @return - returns arraylist of strings
	 */
	public static ArrayList<String> getVarArrayLocalizedString(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, String default_value) {
		String tempString = null;
		if (hash == configs) {
			if(configs.get(text) != null)
				tempString =getString(configs,text);
			else
				tempString = default_value;
		} else {
			if(hash.get(text) != null)
				tempString = getString(hash,text);
			else if(configs.get(text) != null)
				tempString =getString(configs,text);
			else
				tempString = default_value;
		}
		if(tempString != null) {
			// Each part is localized separately, so "Yes::No" is looked up as "Yes" and as "No".
			String temp[] = tempString.split("::",-1);
			for(int i=0; i<temp.length; i++)
				temp[i] = localizedString(temp[i]);
			return new ArrayList<String>(Arrays.asList(temp));
		} else
			return null;
	}

	/** 
	 * Returns an ArrayList of type integer which are obtained from the string of 
	 * 		elements separated by  "::"
	 * @param hash - element or configs from which we want string
	 * @param text - string key we are seeking for
	 * @param default_value - value used if property is not present
	 * @return - returns arraylist of integers, empty parts skipped
	 */
	public static ArrayList<Integer> getVarArrayInteger(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, String default_value) {
		String tempString = null;
		if (hash == configs) {
			if(configs.get(text) != null)
				tempString = getString(configs,text);
			else
				tempString = default_value;
		} else {
			if(hash.get(text) != null)
				tempString = getString(hash,text);
			else if(configs.get(text) != null)
				tempString = getString(configs,text);
			else
				tempString = default_value;
		}
		// Empty parts are skipped, so "10::::30" gives [10, 30]. A part that is not an integer,
		// such as "1.5", makes parseInt throw NumberFormatException.
		if(tempString != null) {
			ArrayList<Integer> tempList = new ArrayList<Integer>();
			String temp[] = tempString.split("::",-1);
			for(int i=0; i<temp.length; i++)
				if(temp[i].length() > 0)
					tempList.add(Integer.parseInt(temp[i]));
			return tempList;
		} else
			return null;
	}

	/** 
	 * Gets int value from configs parameter, but first checks to see if the variable exists in 
	 *		elements variable, and if not, looks for it in configs
	 * @param hash - element from which we want integer
	 * @param text - integer key we are seeking for
	 * @param default_value - value used if property is not present
	 * @return - returns either integer value of the parameter found or default value
	 */
	public static int getVarValueInteger(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, int default_value) {
		// Values pass through getInteger, which rounds decimals, so "12.6" gives 13 and a blank
		// value gives the default.
		if (hash == configs) {
			if(configs.get(text) != null)
				return getInteger(configs,text, default_value);
			else
				return default_value;
		}
		else {
			if(hash.get(text) != null)
				return getInteger(hash,text, default_value);
			else if(configs.get(text) != null)
				return getInteger(configs,text, default_value);
			else
				return default_value;
		}
	}

	/** 
	 * Gets int value from configs parameter, but first checks to see if the variable exists in 
	 *		elements variable, and if not, looks for it in configs; takes orientation into account
	 * @param hash - element from which we want integer
	 * @param text - integer key we are seeking for
	 * @param default_value - value used if property is not present
	 * @return - returns either integer value of the parameter found or default value
	 */
	public static int getVarValueIntegerLandscape(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, int default_value) {
		// The same lookup order as getVarValueStringLandscape, with each value rounded by
		// getInteger.
		String newText = (GlobalSettings.currentOrientationIsLandscape ? "l" : "") + text;
		if (hash != configs) {
			if(hash.get(newText) != null)
				return getInteger(hash,newText, default_value);
			else if(configs.get(newText) != null)
				return getInteger(configs,newText, default_value);
			else if(hash.get(text) != null)
				return getInteger(hash,text, default_value);
			else if(configs.get(text) != null)
				return getInteger(configs,text, default_value);
			else
				return default_value;
		} else {
			if(configs.get(newText) != null)
				return getInteger(configs,newText, default_value);
			else if(configs.get(text) != null)
				return getInteger(configs,text, default_value);
			else
				return default_value;
		}
	}

	/** 
	 * Gets float value from configs parameter, but first checks to see if the variable exists in 
	 *		elements variable, and if not, looks for it in configs
	 * @param hash - element from which we want float
	 * @param text - float key we are seeking for
	 * @param default_value - value used if property is not present
	 * @return - returns either float value of the parameter found or default value
	 */
	public static float getVarValueFloat(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, float default_value) {
		if (hash == configs) {
			if(configs.get(text) != null)
				return getFloat(configs,text,default_value);
			else
				return default_value;
		} else {
			if(hash.get(text) != null)
				return getFloat(hash,text,default_value);
			else if(configs.get(text) != null)
				return getFloat(configs,text,default_value);
			else
				return default_value;
		}
	}

	/** 
	 * Gets int value from configs parameter, but first checks to see if the variable exists in 
	 *		elements variable, and if not, looks for it in configs; scaled by the image ratio
	 * @param hash - element from which we want int
	 * @param text - int key we are seeking for
	 * @param default_value - value used if property is not present
	 * @return - returns either int value of the parameter found or default value
	 */
	public static int getVarValueIntegerRatio(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, int default_value) {
		int retval;
		if (hash == configs) {
			if(configs.get(text) != null)
				retval = getInteger(configs,text, default_value);
			else
				retval = default_value;
		} else {
			if(hash.get(text) != null)
				retval = getInteger(hash,text, default_value);
			else if(configs.get(text) != null)
				retval = getInteger(configs,text, default_value);
			else
				retval = default_value;
		}
		// The default is scaled too; with a ratio of 2, a value of 44 gives 88 and a default of -1
		// gives -2.
		return Math.round(retval*GlobalSettings.ratioForImages);
	}

	/** 
	 * Gets int value from configs parameter, but first checks to see if the variable exists in 
	 *		elements variable, and if not, looks for it in configs; prefers the landscape key
	 *		in landscape and scales by the image ratio
	 * @param hash - element from which we want int
	 * @param text - int key we are seeking for
	 * @param default_value - value used if property is not present
	 * @return - returns either int value of the parameter found or default value
	 */
	public static int getVarValueIntegerRatioLandscape(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, int default_value) {
		String newText = (GlobalSettings.currentOrientationIsLandscape ? "l" : "") + text;
		int retval;
		if (hash != configs) {
			if(hash.get(newText) != null)
				retval = getInteger(hash,newText, default_value);
			else if(configs.get(newText) != null)
				retval = getInteger(configs,newText, default_value);
			else if(hash.get(text) != null)
				retval = getInteger(hash,text, default_value);
			else if(configs.get(text) != null)
				retval = getInteger(configs,text, default_value);
			else
				retval = default_value;
		} else {
			if(configs.get(newText) != null)
				retval = getInteger(configs,newText, default_value);
			else if(configs.get(text) != null)
				retval = getInteger(configs,text, default_value);
			else
				retval = default_value;
		}
		// Same lookup as getVarValueIntegerLandscape, with the result multiplied by the image
		// ratio and rounded.
		return Math.round(retval*GlobalSettings.ratioForImages);
	}

	/** 
	 * Gets int value from configs parameter, but first checks to see if the variable exists in 
	 *		elements variable, and if not, looks for it in configs; takes orientation into account
	 * @param hash - element from which we want int
	 * @param text - int key we are seeking for
	 * @param default_value - value used if property is not present
	 * @return - returns either int value of the parameter found or default value
	 */
	public static int getVarValueIntegerRatio(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, int default_value, boolean checkLandscape) {
		// The boolean parameter is not read; the ratio is chosen by the current orientation.
		int retval = 0;
		if (hash == configs) {
			if(configs.get(text) != null)
				retval = getInteger(configs,text, default_value);
			else
				retval = default_value;
		} else {
			if(hash.get(text) != null)
				retval = getInteger(hash,text, default_value);
			else if(configs.get(text) != null)
				retval = getInteger(configs,text, default_value);
			else
				retval = default_value;
		}
		return (GlobalSettings.currentOrientationIsLandscape) ? Math.round(retval*GlobalSettings.ratioForImagesLandscape) : Math.round(retval*GlobalSettings.ratioForImages);
	}

	/**
	 * Extracts number from string and rounds it given the ratio for device
	 * @param value - value to ratio-round
	 * @return - ratio-rounded value
	 */
	public static int getIntegerRatio(String value) {
		// Parses a decimal string and scales it, so "12.5" with a ratio of 2 gives 25.
		return Math.round(Float.parseFloat(value) * GlobalSettings.ratioForImages);
	}

	/**
	 * Rounds integer given the ratio for device
	 * @param value - value to ratio-round
	 * @return - ratio-rounded value
	 */
	public static int getIntegerRatio(int value) {
		return Math.round( value * GlobalSettings.ratioForImages);
	}

	/**
	 * Rounds integer given the ratio for device and current orientation
	 * @param value - value to ratio-round
	 * @return - ratio-rounded value
	 */
	public static int getIntegerRatio(int value, boolean checkLandscape) {
		// The boolean parameter is not read; the ratio follows the current orientation.
		return (GlobalSettings.currentOrientationIsLandscape) ? Math.round(value * GlobalSettings.ratioForImagesLandscape) : Math.round(value * GlobalSettings.ratioForImages);
	}

	/**
	 * Get String from element
	 * @param hash - element from which we want string
	 * @param text - string key we are seeking for
	 * @return - returns value of the parameter found
	 */
	public static String getString(HashMap<String, Object> hash, String text) {
			// Expects the key to exist; a missing key throws NullPointerException, so the
			// getVarValue methods check first.
			return hash.get(text).toString();
	}

	/**
	 * Get integer from element
	 * @param hash - element from which we want integer
	 * @param text - integer key we are seeking for
	 * @return - returns value of the parameter found
	 */
	public static int getInteger(HashMap<String, Object> hash, String text) {
		return getInteger(hash,text, 0);
	}

	/**
	 * Get integer from element
	 * @param hash - element from which we want integer
	 * @param text - integer key we are seeking for
	 * @param default_value - default value to send back if value is empty
	 * @return - returns value of the parameter found
	 */
	public static int getInteger(HashMap<String, Object> hash, String text, int default_value) {
		String temp = hash.get(text).toString();
		temp = temp.trim();
		// Math.round on a float rounds halves up, so "2.5" gives 3 and "-2.5" gives -2; whitespace
		// is trimmed, and a value that is empty after trimming gives the default.
		return (temp.length()>0) ? Math.round(Float.parseFloat(temp)) : default_value;
	}

	/**
	 * Get float from element
	 * @param hash - element from which we want float
	 * @param text - float key we are seeking for
	 * @return - returns value of the parameter found
	 */
	public static float getFloat(HashMap<String, Object> hash, String text) {
		return getFloat(hash,text, 0);
	}

	/**
	 * Get float from element
	 * @param hash - element from which we want float
	 * @param text - float key we are seeking for
	 * @param default_value - default value to send back if value is empty
	 * @return - returns value of the parameter found
	 */
	public static float getFloat(HashMap<String, Object> hash, String text, float default_value) {
		String temp = hash.get(text).toString();
		temp = temp.trim();
		// Trimmed like getInteger, but not rounded.
		return (temp.length()>0) ? Float.parseFloat(temp) : default_value;
	}

	public GenericViewController grabParent() {
		return parent;
	}

	/**
	 * Builds a view for each navigation-bar button: an image button when "i" is set, else a text
	 * button when "t" is set. Each is either grouped, bordered with a gradient, or plain, and each
	 * is placed in the left, center or right container. It then adds the music indicator while
	 * music loads or plays.
	 */
	@SuppressLint("NewApi") public void addNavigationbarButtons()
	{
		for(int i=0;i<navBarButtons.size();i++)
		{
			final HashMap<String , Object> tempButton = navBarButtons.get(i);
			
			if(tempButton.get("p")!=null)
			{
					RelativeLayout buttonLayout = null;
					
					// Entries with position "t" are skipped; toolbar buttons never get here,
					// because only "ln", "tn" and "rn" reach navBarButtons.
					if(!tempButton.get("p").toString().equals("t"))
					{
						//BUTTON
						if(tempButton.get("i")!=null)
						{
							buttonLayout = new RelativeLayout(parentActivity);
							
							final RoundedImageView button = new RoundedImageView(parentActivity);
							// The fixed icon id is how toggleb_, the swap methods and addDisable
							// find the image inside the button.
							button.setId(android.R.id.icon);
							
							RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
							button.setLayoutParams(buttonParams);
							
							// The minimum size comes from the button's "h" and "w", scaled by the
							// image ratio, with 0 when missing.
							button.setMinimumHeight(GenericViewController.getVarValueIntegerRatio(tempButton, tempButton, "h", 0));
							button.setMinimumWidth(GenericViewController.getVarValueIntegerRatio(tempButton, tempButton, "w", 0));
							
							final ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
							imgreq.url = tempButton.get("i").toString(); 
							imgreq.imageView = button;
							imgreq.screenRatio = true;
							imgreq.width = GenericViewController.getVarValueIntegerRatio(tempButton, tempButton, "w",-1);
							imgreq.height = GenericViewController.getVarValueIntegerRatio(tempButton, tempButton, "h",-1);
							imgreq.contentMode = GenericViewController.getVarValueString(tempButton, tempButton, "icm", "c");

							imgreq.imageReceivedInterface = new ImageReceivedInterface() {
							
								@Override
								public void result(ImageManager.ImageRequest imgreq, Bitmap image, Bitmap rawImage) {
									
									((RelativeLayout)imgreq.imageView.getParent()).getLayoutParams().width = (int) (GenericViewController.this.navigationBarLayout.getLayoutParams().height*0.8)*image.getWidth()/image.getHeight()+10;
									
									imgreq.imageView.setImageBitmap(image);
									ImageUtilities.setContentMode(imgreq.contentMode, imgreq.imageView, image.getWidth(), image.getHeight());
								}
							};
							
							ImageManager.getInstance().getImage(imgreq);
							
							buttonLayout.addView(button);				
							
							// A grouped button is one segment of a set; "groupedType" picks the
							// rounded corners, and "sel" draws it as selected.
							if(tempButton.get("groupedType")!=null)
							{
								final String groupedType = GenericViewController.getString(tempButton, "groupedType");
								final String mom = (String) tempButton.get("mom");
								//color
								int tempButtonColor;
								if(tempButton.get("tc")!=null)
								{
									tempButtonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
								}
								else
								{
									tempButtonColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(this.configs, this.configs, "nbt", "6e85a2" ));
								}
								
								// UtilitiesClass derives a contrasting color, and
								// CompareBrightnessColor decides which of the two colors is
								// buttonColor; the normal gradient runs from buttonColor to
								// alternateButtonColor, and selected or pressed reverses it.
								int tempAlternateButtonColor = UtilitiesClass.ContrastBrightnessColor(tempButtonColor);
								
								final int buttonColor;
								final int alternateButtonColor;
								
								if(UtilitiesClass.CompareBrightnessColor(tempButtonColor,tempAlternateButtonColor))
								{
									buttonColor = tempButtonColor;
									alternateButtonColor = tempAlternateButtonColor;
								}
								else
								{
									buttonColor = tempAlternateButtonColor;
									alternateButtonColor = tempButtonColor;
								}
								
								GradientDrawable background;
								if(GenericViewController.getVarValueString(tempButton, tempButton, "sel", "no" ).equals("yes"))
								{
									background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { alternateButtonColor, buttonColor});
								}
								else
								{
									background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {  buttonColor, alternateButtonColor});
								}
								
								// The eight radii are corner pairs in the order top-left,
								// top-right, bottom-right, bottom-left, so "first" rounds the left
								// corners and "last" the right ones; any other type keeps square
								// corners.
								if(groupedType.equals("single"))
								{
									background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
								}
								else if(groupedType.equals("first"))
								{
									background.setCornerRadii(new float[] {5,5,0,0,0,0,5,5});
								}
								else if(groupedType.equals("last"))
								{
									background.setCornerRadii(new float[] {0,0,5,5,5,5,0,0});
								}
								
								background.setStroke(2, Color.BLACK);
								
								buttonLayout.setPadding(10,0,10,0);
								
								// setBackground exists from Jelly Bean on; older versions use
								// setBackgroundDrawable.
								if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN)
								{
									buttonLayout.setBackgroundDrawable(background);
								}
								else
								{
									buttonLayout.setBackground(background);
								}
								
								final RelativeLayout butLayTemp = buttonLayout;
								
								buttonLayout.setOnTouchListener(new OnTouchListener() {
									
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										
										// performClick() is called for every touch event the
										// listener gets, and the listener always returns true, so
										// it receives the whole gesture.
										v.performClick();
										
										switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
											
											// A button turned off by addDisable shows no press and
											// runs nothing.
											if(((String)tempButton.get("enabled")).equals("true"))
											{
												GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { alternateButtonColor, buttonColor});
												
												if(groupedType.equals("single"))
												{
													background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
												}
												else if(groupedType.equals("first"))
												{
													background.setCornerRadii(new float[] {5,5,0,0,0,0,5,5});
												}
												else if(groupedType.equals("last"))
												{
													background.setCornerRadii(new float[] {0,0,5,5,5,5,0,0});
												}
												
												background.setStroke(2, Color.BLACK);
												
												if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN)
												{
													butLayTemp.setBackgroundDrawable(background);
												}
												else
												{
													butLayTemp.setBackground(background);
												}
											}
											break;
				
				
										case MotionEvent.ACTION_UP:
											
											if(((String)tempButton.get("enabled")).equals("true"))
											{
												// A missing "mom", or "yes", restores the normal
												// gradient on release; any other value keeps the
												// pressed look.
												if(mom==null || mom.equals("yes"))
												{
													GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { buttonColor, alternateButtonColor});
													
													if(groupedType.equals("single"))
													{
														background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
													}
													else if(groupedType.equals("first"))
													{
														background.setCornerRadii(new float[] {5,5,0,0,0,0,5,5});
													}
													else if(groupedType.equals("last"))
													{
														background.setCornerRadii(new float[] {0,0,5,5,5,5,0,0});
													}
													
													background.setStroke(2, Color.BLACK);
													
													if( android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN)
													{
														butLayTemp.setBackgroundDrawable(background);
													}
													else
													{
														butLayTemp.setBackground(background);
													}
												}
												
												// The action runs when "mom" is missing or the
												// button is not selected; it is read from the map
												// tagged on the view when the button is placed.
												if(mom==null || GenericViewController.getVarValueString(tempButton, tempButton, "sel", "no" ).equals("no") )
												{
													ActionManager.getInstance().performAction(ActionManager.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);
												}	
											}
											break;
										}
										return true;
									}
								});
							}
							else
							{
								//Regular
								if(GenericViewController.getVarValueString(tempButton, tempButton, "br", "no" ).equals("yes"))
								{
									//color
									int tempButtonColor;
									if(tempButton.get("tc")!=null)
									{
										tempButtonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
									}
									else
									{
										tempButtonColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(this.configs, this.configs, "nbt", "6e85a2"));
									}
									
									int tempAlternateButtonColor = UtilitiesClass.ContrastBrightnessColor(tempButtonColor);
									
									final int buttonColor;
									final int alternateButtonColor;
									
									if(UtilitiesClass.CompareBrightnessColor(tempButtonColor,tempAlternateButtonColor))
									{
										buttonColor = tempButtonColor;
										alternateButtonColor = tempAlternateButtonColor;
									}
									else
									{
										buttonColor = tempAlternateButtonColor;
										alternateButtonColor = tempButtonColor;
									}
									
									GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { buttonColor, alternateButtonColor});
									background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
									
									background.setStroke(2, Color.BLACK);
									
									buttonLayout.setPadding(10,5,10,5);
									
									if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN)
									{
										buttonLayout.setBackgroundDrawable(background);
									}
									else
									{
										buttonLayout.setBackground(background);
									}
									
									final RelativeLayout butLayTemp = buttonLayout;
									
									buttonLayout.setOnTouchListener(new OnTouchListener() {
										
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											
											v.performClick();
											
											switch (event.getAction()) {
											case MotionEvent.ACTION_DOWN:
												
												if(((String)tempButton.get("enabled")).equals("true"))
												{
													GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { alternateButtonColor, buttonColor});
													background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
													
													background.setStroke(2, Color.BLACK);
													
													if( android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN)
													{
														butLayTemp.setBackgroundDrawable(background);
													}
													else
													{
														butLayTemp.setBackground(background);
													}
												}
												break;
					
					
											case MotionEvent.ACTION_UP:
												
												if(((String)tempButton.get("enabled")).equals("true"))
												{
													// Toggle cycle. While "toggled" is "false" (absent
													// counts as "false"), a tap with "a" present shows
													// the "ai" image and "at" title and sets "toggled" to
													// "true". Without "a", "toggled" stays "false".
													// While "toggled" is "true", "aa" restores the "i"
													// image and the "t" title and sets it back to
													// "false". Without "aa", it stays "true".
													if(GenericViewController.getVarValueString(tempButton, tempButton, "toggled", "false" ).equals("false"))
													{
														if(tempButton.get("a")!=null)
														{
															//Change the Title and the Image of the button
															
															if(butLayTemp.findViewById(android.R.id.icon)!=null && tempButton.get("ai")!=null)
															{
																//we got the imageView - now we change the image
																ImageManager.getInstance().getImage(new ImageManager.ImageRequest(tempButton.get("ai").toString() , ((RoundedImageView)butLayTemp.findViewById(android.R.id.icon)),true));
															}
														
															if(butLayTemp.findViewById(android.R.id.text1)!=null && tempButton.get("at")!=null)
															{
																//we got the textLabel - now we change the title
															   ((TextViewCustomFont)butLayTemp.findViewById(android.R.id.text1)).setCustomText(GenericViewController.localizedString(tempButton.get("at").toString()));
															}
															
															//now change the data in the memory
															tempButton.put("toggled", "true");
														}
														else
														{
															tempButton.put("toggled", "false");
														}
													}
													else
													{
														//if an alternative action exists, change the button back, otherwise just keep the toggled flag set
														if(tempButton.get("aa")!=null)
														{
															//Changed back the Image and the text
															if(butLayTemp.findViewById(android.R.id.icon)!=null && tempButton.get("i")!=null)
															{
																//we got the imageView - now we change the image
																ImageManager.getInstance().getImage(new ImageManager.ImageRequest(tempButton.get("i").toString() , ((RoundedImageView)butLayTemp.findViewById(android.R.id.icon)),true));
															}
															
															if(butLayTemp.findViewById(android.R.id.text1)!=null && tempButton.get("t")!=null)
															{
																//we got the textLabel - now we change the title
																((TextViewCustomFont)butLayTemp.findViewById(android.R.id.text1)).setCustomText(GenericViewController.localizedString(tempButton.get("t").toString()));
															}
															
															tempButton.put("toggled", "false");
														}
														else
														{
															tempButton.put("toggled", "true");
														}
													}
													
													GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { buttonColor, alternateButtonColor});
													background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
													
													background.setStroke(2, Color.BLACK);
													
													if( android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN)
													{
														butLayTemp.setBackgroundDrawable(background);
													}
													else
													{
														butLayTemp.setBackground(background);
													}
													
													// After the toggle, "true" runs the button's main
													// action and "false" runs the action built from its
													// "a"-prefixed alternative keys. For example, with
													// "a" and "aa" both set, taps alternate between the
													// two actions.
													if(GenericViewController.getString(tempButton, "toggled").equals("true"))
													{
														ActionManager.getInstance().performAction(ActionManager.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);
													}
													else
													{
														ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix((HashMap<String, Object>) v.getTag(R.id.listItem),"a"),GenericViewController.this);
													}	
												}
												break;
											}
											return true;
										}
									});
								}
								else
								{
									// A plain image button has no background and no pressed look,
									// but follows the same toggle rules.
									final RelativeLayout butLayTemp = buttonLayout;
									
									buttonLayout.setOnTouchListener(new OnTouchListener() {
										
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											
											v.performClick();
											
											switch (event.getAction()) {
											case MotionEvent.ACTION_DOWN:
												break;
					
					
											case MotionEvent.ACTION_UP:
												
												if(((String)tempButton.get("enabled")).equals("true"))
												{
													if(GenericViewController.getVarValueString(tempButton, tempButton, "toggled", "false" ).equals("false"))
													{
														if(tempButton.get("a")!=null)
														{
															//Change the Title and the Image of the button
															
															if(butLayTemp.findViewById(android.R.id.icon)!=null && tempButton.get("ai")!=null)
															{
																//we got the imageView - now we change the image
																ImageManager.getInstance().getImage(new ImageManager.ImageRequest(tempButton.get("ai").toString() , ((RoundedImageView)butLayTemp.findViewById(android.R.id.icon)),true));
															}
														
															if(butLayTemp.findViewById(android.R.id.text1)!=null && tempButton.get("at")!=null)
															{
																//we got the textLabel - now we change the title
															   ((TextViewCustomFont)butLayTemp.findViewById(android.R.id.text1)).setCustomText(GenericViewController.localizedString(tempButton.get("at").toString()));
															}
															
															//now change the data in the memory
															tempButton.put("toggled", "true");
														}
														else
														{
															tempButton.put("toggled", "false");
														}
													}
													else
													{
														//if an alternative action exists, change the button back, otherwise just keep the toggled flag set
														if(tempButton.get("aa")!=null)
														{
															//Changed back the Image and the text
															if(butLayTemp.findViewById(android.R.id.icon)!=null && tempButton.get("i")!=null)
															{
																//we got the imageView - now we change the image
																ImageManager.getInstance().getImage(new ImageManager.ImageRequest(tempButton.get("i").toString() , ((RoundedImageView)butLayTemp.findViewById(android.R.id.icon)),true));
															}
															
															if(butLayTemp.findViewById(android.R.id.text1)!=null && tempButton.get("t")!=null)
															{
																//we got the textLabel - now we change the title
																((TextViewCustomFont)butLayTemp.findViewById(android.R.id.text1)).setCustomText(GenericViewController.localizedString(tempButton.get("t").toString()));
															}
															
															tempButton.put("toggled", "false");
														}
														else
														{
															tempButton.put("toggled", "true");
														}
													}
													
													if(GenericViewController.getString(tempButton, "toggled").equals("true"))
													{
														ActionManager.getInstance().performAction(ActionManager.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);
													}
													else
													{
														ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix((HashMap<String, Object>) v.getTag(R.id.listItem),"a"),GenericViewController.this);
													}	
												}
												break;
											}
											return true;
										}
									});
								}
							}
						}
						else if(tempButton.get("t")!=null)
						{
							//TEXT BUTTON
							buttonLayout = new RelativeLayout(parentActivity);
							
							LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
							buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
							buttonLayout.setLayoutParams(buttonLayoutParams);
							
							TextViewCustomFont button = new TextViewCustomFont(parentActivity);
							button.setId(android.R.id.text1);
							
							RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
							buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
							button.setLayoutParams(buttonParams);
							button.setPadding(5, 5, 5, 5);
							
							button.setCustomText(GenericViewController.getVarValueLocalizedString(tempButton, tempButton, "t", ""));
							
							button.setTextSize(TypedValue.COMPLEX_UNIT_PX, UtilitiesClass.getFontSize(GenericViewController.this,14));
							
							button.setTextColor(UtilitiesClass.getColorFromString("ffffff"));
							
							button.setGravity(Gravity.CENTER);
							
							buttonLayout.addView(button);
							
							if(tempButton.get("groupedType")!=null)
							{
								final String groupedType = GenericViewController.getString(tempButton, "groupedType");
								final String mom = (String) tempButton.get("mom");
								//color
								int tempButtonColor;
								if(tempButton.get("tc")!=null)
								{
									tempButtonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
								}
								else
								{
									tempButtonColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(this.configs, this.configs, "nbt", "6e85a2"));
								}
								
								int tempAlternateButtonColor = UtilitiesClass.ContrastBrightnessColor(tempButtonColor);
								
								final int buttonColor;
								final int alternateButtonColor;
								
								if(UtilitiesClass.CompareBrightnessColor(tempButtonColor,tempAlternateButtonColor))
								{
									buttonColor = tempButtonColor;
									alternateButtonColor = tempAlternateButtonColor;
								}
								else
								{
									buttonColor = tempAlternateButtonColor;
									alternateButtonColor = tempButtonColor;
								}
								
								GradientDrawable background;
								if(GenericViewController.getVarValueString(tempButton, tempButton, "sel", "no" ).equals("yes"))
								{
									background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { alternateButtonColor, buttonColor});
								}
								else
								{
									background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {  buttonColor, alternateButtonColor});
								}
								
								if(groupedType.equals("single"))
								{
									background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
								}
								else if(groupedType.equals("first"))
								{
									background.setCornerRadii(new float[] {5,5,0,0,0,0,5,5});
								}
								else if(groupedType.equals("last"))
								{
									background.setCornerRadii(new float[] {0,0,5,5,5,5,0,0});
								}
								
								background.setStroke(2, Color.BLACK);
								
								buttonLayout.setPadding(10,0,10,0);
								
								if( android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN)
								{
									buttonLayout.setBackgroundDrawable(background);
								}
								else
								{
									buttonLayout.setBackground(background);
								}
								
								final RelativeLayout butLayTemp = buttonLayout;
								
								buttonLayout.setOnTouchListener(new OnTouchListener() {
									
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										
										v.performClick();
										
										switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
											
											if(((String)tempButton.get("enabled")).equals("true"))
											{
												GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { alternateButtonColor, buttonColor});
												
												if(groupedType.equals("single"))
												{
													background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
												}
												else if(groupedType.equals("first"))
												{
													background.setCornerRadii(new float[] {5,5,0,0,0,0,5,5});
												}
												else if(groupedType.equals("last"))
												{
													background.setCornerRadii(new float[] {0,0,5,5,5,5,0,0});
												}
												
												background.setStroke(2, Color.BLACK);
												
												if( android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN)
												{
													butLayTemp.setBackgroundDrawable(background);
												}
												else
												{
													butLayTemp.setBackground(background);
												}
											}
											break;
				
				
										case MotionEvent.ACTION_UP:
											
											if(((String)tempButton.get("enabled")).equals("true"))
											{
												if(mom==null || mom.equals("yes"))
												{
													GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { buttonColor, alternateButtonColor});
													
													if(groupedType.equals("single"))
													{
														background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
													}
													else if(groupedType.equals("first"))
													{
														background.setCornerRadii(new float[] {5,5,0,0,0,0,5,5});
													}
													else if(groupedType.equals("last"))
													{
														background.setCornerRadii(new float[] {0,0,5,5,5,5,0,0});
													}
													
													background.setStroke(2, Color.BLACK);
													
													if( android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN)
													{
														butLayTemp.setBackgroundDrawable(background);
													}
													else
													{
														butLayTemp.setBackground(background);
													}
												}
												
												if(mom==null || GenericViewController.getVarValueString(tempButton, tempButton, "sel", "no" ).equals("no") )
												{
													ActionManager.getInstance().performAction(ActionManager.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);
												}
											}
											break;
										}
										return true;
									}
								});
							}
							else
							{
								//Regular
								if(GenericViewController.getVarValueString(tempButton, tempButton, "br", "no" ).equals("yes"))
								{
									//color
									int tempButtonColor;
									if(tempButton.get("tc")!=null)
									{
										tempButtonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
									}
									else
									{
										tempButtonColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(this.configs, this.configs, "nbt", "6e85a2"));
									}
									
									int tempAlternateButtonColor = UtilitiesClass.ContrastBrightnessColor(tempButtonColor);
									
									final int buttonColor;
									final int alternateButtonColor;
									
									if(UtilitiesClass.CompareBrightnessColor(tempButtonColor,tempAlternateButtonColor))
									{
										buttonColor = tempButtonColor;
										alternateButtonColor = tempAlternateButtonColor;
									}
									else
									{
										buttonColor = tempAlternateButtonColor;
										alternateButtonColor = tempButtonColor;
									}
									
									GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { buttonColor, alternateButtonColor});
									background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
									
									background.setStroke(2, Color.BLACK);
									
									buttonLayout.setPadding(10,5,10,5);
									
									if( android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN)
									{
										buttonLayout.setBackgroundDrawable(background);
									}
									else
									{
										buttonLayout.setBackground(background);
									}
									
									final RelativeLayout butLayTemp = buttonLayout;
									
									buttonLayout.setOnTouchListener(new OnTouchListener() {
										
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											
											v.performClick();
											
											switch (event.getAction()) {
											case MotionEvent.ACTION_DOWN:
												
												if(((String)tempButton.get("enabled")).equals("true"))
												{
													GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { alternateButtonColor, buttonColor});
													background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
													
													background.setStroke(2, Color.BLACK);
													
													if( android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN)
													{
														butLayTemp.setBackgroundDrawable(background);
													}
													else
													{
														butLayTemp.setBackground(background);
													}
												}
												break;
					
					
											case MotionEvent.ACTION_UP:
												
												if(((String)tempButton.get("enabled")).equals("true"))
												{
													if(GenericViewController.getVarValueString(tempButton, tempButton, "toggled", "false" ).equals("false"))
													{
														if(tempButton.get("a")!=null)
														{
															//Change the Title of the button
															
															if(butLayTemp.findViewById(android.R.id.text1)!=null && tempButton.get("at")!=null)
															{
																//we got the textLabel - now we change the title
															   ((TextViewCustomFont)butLayTemp.findViewById(android.R.id.text1)).setCustomText(GenericViewController.localizedString(tempButton.get("at").toString()));
															}
															
															//now change the data in the memory
															tempButton.put("toggled", "true");
														}
														else
														{
															tempButton.put("toggled", "false");
														}
													}
													else
													{
														//if an alternative action exists, change the button back, otherwise just keep the toggled flag set
														if(tempButton.get("aa")!=null)
														{
															//Changed back the text
															
															if(butLayTemp.findViewById(android.R.id.text1)!=null && tempButton.get("t")!=null)
															{
																//we got the textLabel - now we change the title
																((TextViewCustomFont)butLayTemp.findViewById(android.R.id.text1)).setCustomText(GenericViewController.localizedString(tempButton.get("t").toString()));
															}
															
															tempButton.put("toggled", "false");
														}
														else
														{
															tempButton.put("toggled", "true");
														}
													}
													
													GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { buttonColor, alternateButtonColor});
													background.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
													
													background.setStroke(2, Color.BLACK);
													
													if( android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN)
													{
														butLayTemp.setBackgroundDrawable(background);
													}
													else
													{
														butLayTemp.setBackground(background);
													}
													
													if(GenericViewController.getString(tempButton, "toggled").equals("true"))
													{
														ActionManager.getInstance().performAction(ActionManager.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);
													}
													else
													{
														ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix((HashMap<String, Object>) v.getTag(R.id.listItem),"a"),GenericViewController.this);
													}	
												}
												break;
											}
											return true;
										}
									});
								}
								else
								{
									final RelativeLayout butLayTemp = buttonLayout;
									
									buttonLayout.setOnTouchListener(new OnTouchListener() {
										
										@Override
										public boolean onTouch(View v, MotionEvent event) {

											v.performClick();
											
											switch (event.getAction()) {
											case MotionEvent.ACTION_DOWN:
												break;
					
					
											case MotionEvent.ACTION_UP:
												
												if(((String)tempButton.get("enabled")).equals("true"))
												{
													if(GenericViewController.getVarValueString(tempButton, tempButton, "toggled", "false" ).equals("false"))
													{
														if(tempButton.get("a")!=null)
														{
															//Change the Title of the button
															
															if(butLayTemp.findViewById(android.R.id.text1)!=null && tempButton.get("at")!=null)
															{
																//we got the textLabel - now we change the title
															   ((TextViewCustomFont)butLayTemp.findViewById(android.R.id.text1)).setCustomText(GenericViewController.localizedString(tempButton.get("at").toString()));
															}
															
															//now change the data in the memory
															tempButton.put("toggled", "true");
														}
														else
														{
															tempButton.put("toggled", "false");
														}
													}
													else
													{
														//if an alternative action exists, change the button back, otherwise just keep the toggled flag set
														if(tempButton.get("aa")!=null)
														{
															//Changed back the text
															if(butLayTemp.findViewById(android.R.id.text1)!=null && tempButton.get("t")!=null)
															{
																//we got the textLabel - now we change the title
																((TextViewCustomFont)butLayTemp.findViewById(android.R.id.text1)).setCustomText(GenericViewController.localizedString(tempButton.get("t").toString()));
															}
															
															tempButton.put("toggled", "false");
														}
														else
														{
															tempButton.put("toggled", "true");
														}
													}
													
													if(GenericViewController.getString(tempButton, "toggled").equals("true"))
													{
														ActionManager.getInstance().performAction(ActionManager.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);
													}
													else
													{
														ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix((HashMap<String, Object>) v.getTag(R.id.listItem),"a"),GenericViewController.this);
													}	
												}
												break;
											}
											return true;
										}
									});
								}
							}
						}
					
						// The three placements differ only in the container the button goes into.
						if(buttonLayout!=null)
						{
							//set auxiliary variables
							if(tempButton.get("p").toString().equals("ln"))
							{
								// Every button is 80% of the bar's height, which viewRotated() has
								// already set.
								LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (this.navigationBarLayout.getLayoutParams().height*0.8));
								
								// A new id is generated every time the buttons are built, so
								// rebuilding them through toggleEQWButton() replaces the stored
								// "buttonID".
								tempButton.put("buttonID", UtilitiesClass.generateResourceID());

								buttonLayout.setTag(R.id.listItem,tempButton);
								
								// The Integer tag is what findViewWithTag matches in addDisable
								// and the swap methods, while setId serves findViewById in
								// toggleb_.
								buttonLayout.setTag(Integer.valueOf(GenericViewController.getInteger(tempButton, "buttonID")));

								buttonLayout.setPadding(5,0,5,0);
								
								buttonLayout.setId(GenericViewController.getInteger(tempButton, "buttonID"));
								
								if(tempButton.get("i")!=null)
								{
									// "pd" adds equal left and right margins to image buttons
									// only.
									params.setMargins(GenericViewController.getVarValueInteger(tempButton, tempButton, "pd", 0),0,GenericViewController.getVarValueInteger(tempButton, tempButton, "pd", 0),0);
								}
								
								params.addRule(CENTER_VERTICAL);
								
								buttonLayout.setLayoutParams(params);
								
								leftNavigation.addView(buttonLayout);
							}
							else if(tempButton.get("p").toString().equals("tn"))
							{
								LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (this.navigationBarLayout.getLayoutParams().height*0.8));
								
								tempButton.put("buttonID", UtilitiesClass.generateResourceID());

								buttonLayout.setTag(R.id.listItem,tempButton);
								
								buttonLayout.setTag(Integer.valueOf(GenericViewController.getInteger(tempButton, "buttonID")));

								buttonLayout.setPadding(5,0,5,0);
								
								buttonLayout.setId(GenericViewController.getInteger(tempButton, "buttonID"));
								
								
								if(tempButton.get("i")!=null)
								{
									params.setMargins(GenericViewController.getVarValueInteger(tempButton, tempButton, "pd", 0),0,GenericViewController.getVarValueInteger(tempButton, tempButton, "pd", 0),0);
								}
								
								params.addRule(CENTER_VERTICAL);
								
								buttonLayout.setLayoutParams(params);
								
								centerInCenterNavigation.addView(buttonLayout);
							}
							else if(tempButton.get("p").toString().equals("rn"))
							{
								LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (this.navigationBarLayout.getLayoutParams().height*0.8));
								
								tempButton.put("buttonID", UtilitiesClass.generateResourceID());

								buttonLayout.setTag(R.id.listItem,tempButton);
								
								buttonLayout.setTag(Integer.valueOf(GenericViewController.getInteger(tempButton, "buttonID")));

								buttonLayout.setPadding(5,0,5,0);
								
								buttonLayout.setId(GenericViewController.getInteger(tempButton, "buttonID"));
								
								if(tempButton.get("i")!=null)
								{
									params.setMargins(GenericViewController.getVarValueInteger(tempButton, tempButton, "pd", 0),0,GenericViewController.getVarValueInteger(tempButton, tempButton, "pd", 0),0);
								}
								
								params.addRule(CENTER_VERTICAL);
								
								buttonLayout.setLayoutParams(params);
								
								rightNavigation.addView(buttonLayout);
							}
						}
					}
			}
		}
	
		
		//add the eqw button to the actionbar if music is loading or playing
		if(GlobalSettings.mediaController!=null && (GlobalSettings.mediaController.mState==MusicService.State.Loading || GlobalSettings.mediaController.mState==MusicService.State.Playing) && this.navigationBarLayout!=null)
		{
			// The indicator's action is "tmp", the handler that opens the player window.
			final HashMap<String , Object> tempButton = new HashMap<String, Object>();
			tempButton.put("a","tmp");
			tempButton.put("p","rn");
			
			RelativeLayout buttonLayout = new RelativeLayout(parentActivity);
			
			LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			buttonLayoutParams.setMargins(10, 0, 10, 0);
			
			buttonLayout.setLayoutParams(buttonLayoutParams);
			
			RoundedImageView eqw = new RoundedImageView(parentActivity);
			eqw.setBackgroundResource(R.drawable.eqw);
			// The indicator's background is an AnimationDrawable, started in a posted runnable
			// once the view is attached.
			final AnimationDrawable anim = (AnimationDrawable) eqw.getBackground();
			
			eqw.post(new Runnable() {
				
				@Override
				public void run() {
					anim.start();
				}
			});
			
			eqw.setId(android.R.id.icon);
			
			// The indicator is a square 60% of the bar's height.
			RelativeLayout.LayoutParams eqwParams = new RelativeLayout.LayoutParams((int)(this.navigationBarLayout.getLayoutParams().height*0.6),(int)(this.navigationBarLayout.getLayoutParams().height*0.6));
			eqwParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			eqw.setLayoutParams(eqwParams);
			
			eqw.setPadding(5, 5, 5, 5);
			
			buttonLayout.addView(eqw);

			buttonLayout.setTag(R.id.listItem,tempButton);
			
			buttonLayout.setTag(tempButton);
			
			buttonLayout.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					ActionManager.getInstance().performAction(ActionManager.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);
				}
			});

			this.rightNavigation.addView(buttonLayout);
			
			// A 5-unit spacer follows the indicator.
			View separator = new View(parentActivity);
			separator.setLayoutParams(new RelativeLayout.LayoutParams(getIntegerRatio(5), RelativeLayout.LayoutParams.MATCH_PARENT));
			
			this.rightNavigation.addView(separator);
		}
		
		
	}

	/**
	 * Tears the view down: pauses it as a non-modal pause, releases the background image, leaves
	 * its store, drops references, stops timelines, removes all child views and unregisters the
	 * receivers. The nulled receivers make later register calls skip.
	 */
	public void onStop(){
		onPause(false);
		childView=null;
		if(findViewById(R.id.backgroundImage)!=null){
            RoundedImageView bi=(RoundedImageView) findViewById(R.id.backgroundImage);
			if(bi.getBackground()!=null){
				bi.getBackground().setCallback(null);
				bi.setBackgroundDrawable(null);
			}
			bi.setImageBitmap(null);
		}
		if(storeName!=null){
			GlobalSettings.removeCollectorFromStore(this, storeName);
		}
		vv=null;
		parent=null;
		widgetParent=null;
		genericAction=null;
		if(timelineExecutor!=null)
			timelineExecutor.stop();
		timelineExecutor=null;
		removeAllViews();
		// LocalBroadcastManager ignores a receiver it does not hold, so unregistering ones that
		// were never registered is harmless.
		LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(favoritesChangedNotifications);
		LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(notificationsChangedNotifications);
		LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(backgroundLocationUpdateReceiver);
		// With configs null, the lookup gives "no", so tracking is not stopped.
		if (!GenericViewController.getVarValueString(GenericViewController.this.configs, GenericViewController.this.configs, "glda", "no").equals("no")) {
			BackgroundGeolocator.getInstance().stopTracking();
		}
		favoritesChangedNotifications=null;
		notificationsChangedNotifications=null;
		if(imgsToLoad!=null){
			imgsToLoad.clear();
			imgsToLoad=null;
		}
	}

    /**
     * Recomputes the orientation from the screen size, rebuilds the bar's image, swaps the
     * background image when the orientation picks another one, runs the "port" or "land" action,
     * and refits the tab bar and toolbar.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (UtilitiesClass.getHeight() < UtilitiesClass.getWidth()){
			GlobalSettings.currentOrientationIsLandscape=true;
		}else{
			GlobalSettings.currentOrientationIsLandscape=false;
		}
		if(navigationBarLayout!=null)
			viewRotated();
        String backgroundImage=backgroundImage();

        // The new image view goes in at index 0, behind all other children.
        if(backgroundImage!=null&&backgroundImage!=currentbi){
			currentbi=backgroundImage;
            if(findViewById(R.id.backgroundImage)!=null){
                removeView(findViewById(R.id.backgroundImage));
            }
            RoundedImageView imageView=new RoundedImageView(parentActivity);
            imageView.setId(R.id.backgroundImage);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.myTitleBarLayout);
            imageView.setLayoutParams(params);
            ImageManager.ImageRequest imgreq=new ImageManager.ImageRequest();
            imgreq.width=UtilitiesClass.getWidth();
            imgreq.height=UtilitiesClass.getHeight();
			imgreq.activity=false;
            imgreq.url=currentbi;
            imgreq.backgroundLayout=this;
            imgreq.imageView=imageView;
            imgreq.contentMode=getVarValueString(configs,configs,"bim", "afl");
            ImageManager.getInstance().getImage(imgreq);
            addView(imageView, 0);
        }
		if(GlobalSettings.audioManager!=null&&GlobalSettings.audioManager.isShowing()){
			GlobalSettings.audioManager.resizeFit();
		}
        if (!GlobalSettings.currentOrientationIsLandscape) {
            Action porta=ActionManager.alternativeActionFromDictionaryWithPrefix(configs,"port");
            if (porta!=null) {
                ActionManager.getInstance().performAction(porta, this);
            }
        } else {
            Action landa=ActionManager.alternativeActionFromDictionaryWithPrefix(configs,"land");
            if (landa!=null) {
                ActionManager.getInstance().performAction(landa, this);
            }
        }
		if(GlobalSettings.tabBarView!=null){
			GlobalSettings.tabBarView.fitTabs();
		}
		if(mMenu!=null){
			mMenu.fitItems(widgetParent!=null?UtilitiesClass.iPhoneXToAndroid(width,scaleHorizontally):UtilitiesClass.getWidth());
		}
    }

	/**
	 * Sets the bar to 38 dip on phones in landscape and 44 dip otherwise; for example, a density
	 * of 2.0 gives 76 or 88 pixels. It then rebuilds the bar's background image on the UI thread.
	 */
	public void viewRotated() {
		int finalHeight=0;
		if(GlobalSettings.currentOrientationIsLandscape&&!GlobalSettings.deviceIsTablet)
			finalHeight=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, parentActivity.getResources().getDisplayMetrics());
		else
			finalHeight=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, parentActivity.getResources().getDisplayMetrics());

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,finalHeight);
		navigationBarLayout.setLayoutParams(params);
		parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The prefix selects "nbil" in landscape and "nbi" in portrait; the key for the
				// other orientation is the fallback.
				String prefix=GlobalSettings.currentOrientationIsLandscape?"l":"";
				String alternativePrefix=!GlobalSettings.currentOrientationIsLandscape?"l":"";
				if(navigationBarImage!=null){
					navigationBarLayout.removeView(navigationBarImage);
					if(navigationBarImage.getBackground()!=null){
						navigationBarImage.getBackground().setCallback(null);
						navigationBarImage.setBackgroundDrawable(null);
					}
					navigationBarImage.setImageBitmap(null);
					navigationBarImage=null;
				}
				navigationBarImage = new RoundedImageView(parentActivity);
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				navigationBarImage.setLayoutParams(params); 
				ImageManager.ImageRequest imgreq=new ImageManager.ImageRequest();
				imgreq.height=getIntegerRatio(GlobalSettings.currentOrientationIsLandscape?38:44);
				imgreq.width=UtilitiesClass.getWidth();
				imgreq.url=getVarValueString(configs, configs, "nbi"+prefix, getVarValueString(configs, configs, "nbi"+alternativePrefix, null));
				imgreq.activity=false;
				imgreq.fadein=false;
				imgreq.backgroundLayout=navigationBarLayout;
				imgreq.imageView=navigationBarImage;
				// A non-zero "nbic" or "nbilc" cap width requests a capped, stretched image;
				// without one, the image is stretched to fit with "stf".
				if(getVarValueInteger(configs,configs,"nbi"+prefix+"c",getVarValueInteger(configs,configs,"nbi"+alternativePrefix+"c", 0))!=0 ){
					imgreq.leftCap=getVarValueInteger(configs,configs,"nbi"+prefix+"c",getVarValueInteger(configs,configs,"nbi"+alternativePrefix+"c", 0));
					imgreq.topCap=0;
				}else{
					imgreq.contentMode="stf";
				}
				ImageManager.getInstance().getImage(imgreq);
				
				if(getVarValueString(configs, configs, "nbtl", "no").equals("yes")){
					navigationBarImage.setAlpha(190);
				}
				// Added at index 0 behind the buttons, then the whole bar is brought above the
				// other children.
				navigationBarLayout.addView(navigationBarImage,0);
				navigationBarLayout.bringToFront();
			}
		});
		
	}

	/**
	 * Turns each toolbar button into a menu item with ids counted from 1, which
	 * MenuItemSelectedEvent subtracts to find the button.
	 */
	private void loadMenuItems() {
		toolBarMenuItems =new ArrayList<>();
		for(int i = 0; i< toolBarButtons.size(); i++) {
			HashMap<String, Object> tempButton = toolBarButtons.get(i);
			CustomMenuItem cmi = new CustomMenuItem();
			cmi.setCaption(getVarValueLocalizedString(tempButton, tempButton, "t", ""));
			cmi.setImageLink(getVarValueString(tempButton, tempButton, "i", null));
			cmi.setBordered(getVarValueString(tempButton, tempButton, "br", "no"));
			cmi.setBackgroundColor(getVarValueString(tempButton, tempButton, "tc", getVarValueString(configs, configs, "nbt", "6e85a2")));
			cmi.setId(i + 1);
			toolBarMenuItems.add(cmi);
		}
		mMenu.setMenuItems(toolBarMenuItems);
	}

	@Override
	public void MenuItemSelectedEvent(CustomMenuItem selection) {
		// For example, the third item has id 3 and runs toolBarButtons.get(2).
		ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(toolBarButtons.get(selection.getId()-1)),this);
	}

	/**
	 * Toggles the button at the given index the way a tap would: image and title switch between
	 * "i"/"t" and "ai"/"at", the "toggled" flag flips, and the matching action runs. It only acts
	 * on non-grouped buttons that have an "ai" image.
	 */
	@SuppressLint("NewApi")
	public void toggleb_(ArrayList<String> args) {
		// An index past the end is only logged; a negative index makes get() throw.
		if(Integer.parseInt(args.get(0))>buttons.size()-1)
			DebugClass.Log("Invalid button index!");
		else{
			HashMap<String,Object> tempButton=buttons.get(Integer.parseInt(args.get(0)));
			if(tempButton.get("groupedType")==null&&tempButton.get("ai")!=null){
				// Found by the id that addNavigationbarButtons() stored in "buttonID".
				RelativeLayout butLayTemp = (RelativeLayout) navigationBarLayout.findViewById(getInteger(tempButton,"buttonID"));
				{
					if(getVarValueString(tempButton, tempButton, "toggled", "false").equals("false")){
						if(butLayTemp.findViewById(android.R.id.icon)!=null&&tempButton.get("ai")!=null)
							ImageManager.getInstance().getImage(new ImageManager.ImageRequest(tempButton.get("ai").toString(), (RoundedImageView) butLayTemp.findViewById(android.R.id.icon), true));
						if(butLayTemp.findViewById(android.R.id.text1)!=null&&tempButton.get("at")!=null)
							((TextViewCustomFont)butLayTemp.findViewById(android.R.id.text1)).setCustomText(localizedString(tempButton.get("at").toString()));
						tempButton.put("toggled","true");							
					}else{
						if(butLayTemp.findViewById(android.R.id.icon)!=null&&tempButton.get("i")!=null)
							ImageManager.getInstance().getImage(new ImageManager.ImageRequest(tempButton.get("i").toString(), (RoundedImageView) butLayTemp.findViewById(android.R.id.icon), true));
						if(butLayTemp.findViewById(android.R.id.text1)!=null&&tempButton.get("t")!=null)
							((TextViewCustomFont)butLayTemp.findViewById(android.R.id.text1)).setCustomText(localizedString(tempButton.get("t").toString()));
						tempButton.put("toggled","false");		
					}
					// A bordered button gets its normal gradient again, as after a release.
					if(getVarValueString(tempButton, tempButton, "br", "no").equals("yes")){
						int tempButtonColor;
						if(tempButton.get("tc")!=null)
							tempButtonColor=UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
						else
							tempButtonColor=UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "nbt", "6e85a2"));
						int buttonColor;
						int alternateButtonColor;
						int tempAlternateButtonColor=UtilitiesClass.ContrastBrightnessColor(tempButtonColor);
						if(UtilitiesClass.CompareBrightnessColor(tempButtonColor,tempAlternateButtonColor)){
							buttonColor=tempButtonColor;
							alternateButtonColor=tempAlternateButtonColor;
						}else{
							alternateButtonColor=tempButtonColor;
							buttonColor=tempAlternateButtonColor;
							
						}
						GradientDrawable gradientBackground;
			            gradientBackground = new GradientDrawable(
			                    GradientDrawable.Orientation.TOP_BOTTOM,
			                    new int[] { buttonColor,alternateButtonColor });
			            gradientBackground.setCornerRadii(new float[]{5,5,5,5,5,5,5,5});
			            gradientBackground.setStroke(2, Color.BLACK);
			            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			                butLayTemp.setBackgroundDrawable(gradientBackground);
			            } else {
			                butLayTemp.setBackground(gradientBackground);
			            }
					}
				}
				// "true" runs the main action and "false" the "a"-prefixed alternative, as in the
				// touch handlers.
				if(getString(tempButton,"toggled").equals("true"))
					ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(tempButton),this);
				else
					ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(tempButton,"a"),this);
			}
		}
	}

	/**
	 * Runs the launch actions again on demand; configureView() runs them once on its own.
	 */
	public void performLaunchActions() {
		if(launchActions!=null){
			for(HashMap<String,Object> action:launchActions){
				ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(action), this);
			}
		}
	}

	/**
	 * When the list is not loaded yet, the request is remembered and configureView() runs it at
	 * its end.
	 */
	public void performPageSelectedActions() {
		if(pageSelectedActions!=null){
			for(HashMap<String,Object> action:pageSelectedActions){
				ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(action), this);
			}		
		}else{
			shouldPerformPageSelectedActions=true;
		}
	}

	/**
	 * Args are a button index and a wanted state, "1" for on and "0" for off; toggleb_ runs only
	 * when the state differs. For example, toggled "false" and "1" toggle the button.
	 */
	public void setb_ts_(ArrayList<String> args) {
		if(Integer.parseInt(args.get(0))>buttons.size()-1)
			DebugClass.Log("Invalid button index!");
		else{
			HashMap<String, Object> tempButton = buttons.get(Integer.parseInt(args.get(0)));
			if (getVarValueString(tempButton, tempButton, "toggled", "false").equals("true")&&args.get(1).equals("0")||
					getVarValueString(tempButton, tempButton, "toggled", "false").equals("false")&&args.get(1).equals("1")) {
				toggleb_(args);
			}
		}
	}

	/**
	 * Disables every toolbar and navigation-bar button whose "a" equals the name: toolbar items
	 * are refreshed, and navigation icons turn flat gray while texts turn gray.
	 */
	public void addDisable(String buttonName){
		if(toolBarButtons!=null&&toolBarMenuItems!=null){
			for(int i = 0; i< toolBarButtons.size(); i++) {
				HashMap<String, Object> tempButton = toolBarButtons.get(i);
				if(getVarValueString(tempButton, tempButton, "a","").equals(buttonName)){
					CustomMenuItem cmi=toolBarMenuItems.get(i);
					cmi.addDisable();
					mMenu.refreshToolbarButton(i);
				}
			}
		}
		if(navBarButtons!=null){
			for(int i=0;i<navBarButtons.size();i++){
				HashMap<String, Object> tempButton=navBarButtons.get(i);
				if(getVarValueString(tempButton, tempButton, "a","").equals(buttonName)){
					RelativeLayout button;
					int buttonID=getInteger(tempButton,"buttonID");
					// The button is looked for in the left, then the center, then the right
					// container.
					if(leftNavigation.findViewWithTag(buttonID)!=null){
						button=((RelativeLayout)leftNavigation.findViewWithTag(buttonID));
					}
					else if(centerInCenterNavigation.findViewWithTag(buttonID)!=null){
						button=((RelativeLayout)centerInCenterNavigation.findViewWithTag(buttonID));
					}else{
						button=((RelativeLayout)rightNavigation.findViewWithTag(buttonID));
					}
					if(button.findViewById(android.R.id.icon)!=null){
						((RoundedImageView)button.findViewById(android.R.id.icon)).setColorFilter(null);
						((RoundedImageView)button.findViewById(android.R.id.icon)).setColorFilter(new LightingColorFilter(0, 	0x999999 ));
					}
					if(button.findViewById(android.R.id.text1)!=null){
						((TextViewCustomFont)button.findViewById(android.R.id.text1)).setTextColor(Color.GRAY);
					}
					// The touch handlers read this flag and ignore taps while it is "false".
					tempButton.put("enabled", "false");
				}
			}
		}
	}

	public void removeDisable(String buttonName){
		if(toolBarButtons!=null&&toolBarMenuItems!=null){
			for(int i = 0; i< toolBarButtons.size(); i++) {
				HashMap<String, Object> tempButton = toolBarButtons.get(i);
				if(getVarValueString(tempButton, tempButton, "a","").equals(buttonName)){
					CustomMenuItem cmi=toolBarMenuItems.get(i);
					cmi.removeDisable();
					mMenu.refreshToolbarButton(i);
				}
			}
		}
		if(navBarButtons!=null){
			for(int i=0;i<navBarButtons.size();i++){
				HashMap<String, Object> tempButton=navBarButtons.get(i);
				if(getVarValueString(tempButton, tempButton, "a","").equals(buttonName)){
					RelativeLayout button;
					int buttonID=getInteger(tempButton,"buttonID");
					if(leftNavigation.findViewWithTag(buttonID)!=null){
						button=((RelativeLayout)leftNavigation.findViewWithTag(buttonID));
					}
					else if(centerInCenterNavigation.findViewWithTag(buttonID)!=null){
						button=((RelativeLayout)centerInCenterNavigation.findViewWithTag(buttonID));
					}else{
						button=((RelativeLayout)rightNavigation.findViewWithTag(buttonID));
					}	
					if(button.findViewById(android.R.id.icon)!=null){
						((RoundedImageView)button.findViewById(android.R.id.icon)).setColorFilter(null);
						((RoundedImageView)button.findViewById(android.R.id.icon)).setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
					}
					if(button.findViewById(android.R.id.text1)!=null)
						((TextViewCustomFont)button.findViewById(android.R.id.text1)).setTextColor(UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "nbc","ffffff")));
					tempButton.put("enabled", "true");			
				}
			}
		}
	}

	public void addSwap(String buttonName){
		if(toolBarButtons!=null&&toolBarMenuItems!=null){
			for(int i = 0; i< toolBarButtons.size(); i++) {
				HashMap<String, Object> tempButton=toolBarButtons.get(i);
				CustomMenuItem cmi=toolBarMenuItems.get(i);
				// Only the matching toolbar items change caption and image and enter swap state.
				if(getVarValueString(tempButton, tempButton, "a","").equals(buttonName)){
					// Matching toolbar items show "t2" and "i2".
					cmi.setCaption(getVarValueString(tempButton,tempButton,"t2",""));
					cmi.setImageLink(getVarValueString(tempButton,tempButton,"i2",null));
					cmi.addSwap();
				}
			}
		}
		if(navBarButtons==null)
			return;
		for(int i=0;i<navBarButtons.size();i++){
			HashMap<String, Object> tempButton=navBarButtons.get(i);
			if(getVarValueString(tempButton, tempButton, "a","").equals(buttonName)){
				RelativeLayout button;
				int buttonID=getInteger(tempButton,"buttonID");
				if(leftNavigation.findViewWithTag(buttonID)!=null)
					button=((RelativeLayout)leftNavigation.findViewWithTag(buttonID));
				else if(centerInCenterNavigation.findViewWithTag(buttonID)!=null)
					button=((RelativeLayout)centerInCenterNavigation.findViewWithTag(buttonID));
				else
					button=((RelativeLayout)rightNavigation.findViewWithTag(buttonID));
				// Navigation buttons show "i2" and "t2" when present and are marked "swapped".
				if(button.findViewById(android.R.id.icon)!=null&&tempButton.get("i2")!=null)
					ImageManager.getInstance().getImage(new ImageManager.ImageRequest(tempButton.get("i2").toString(), (RoundedImageView) button.findViewById(android.R.id.icon), true));
				if(button.findViewById(android.R.id.text1)!=null&&tempButton.get("t2")!=null)
					((TextViewCustomFont) button.findViewById(android.R.id.text1)).setCustomText(localizedString(tempButton.get("t2").toString()));
				tempButton.put("swapped", "true");			
			}
		}
	}

    /**
     * Undoes addSwap for buttons whose "a" equals the argument, showing "t" and "i" again.
     */
    public void removeSwap(String btnClicked){
        if(toolBarButtons != null && toolBarMenuItems != null) {
            for (int i = 0; i < toolBarButtons.size(); i++) {
                HashMap<String, Object> tempButton = toolBarButtons.get(i);
                CustomMenuItem cmi = toolBarMenuItems.get(i);
                String actionTemp = getVarValueString(tempButton, tempButton, "a", "");

                if (actionTemp.equals(btnClicked)) {
                    //set the new caption
                    cmi.setCaption(getVarValueLocalizedString(tempButton, tempButton, "t", ""));

                    //set the new image
                    cmi.setImageLink(getVarValueString(tempButton, tempButton, "i", null));

                    // Only the item whose action matches btnClicked leaves swap state.
                    cmi.removeSwap();
                }
            }
        }


        //navigation bar buttons
        for(int i = 0; i < navBarButtons.size(); i++){
            HashMap<String, Object> tempButton = navBarButtons.get(i);
            String actionTemp = getVarValueString(tempButton, tempButton, "a", "");
            RelativeLayout rl;


            if(actionTemp.equals(btnClicked)) {
                int buttonID = getInteger(tempButton, "buttonID");
                if((rl = (RelativeLayout) leftNavigation.findViewWithTag(buttonID)) == null){
                    if((rl = (RelativeLayout) centerInCenterNavigation.findViewWithTag(buttonID)) == null){
                        rl = (RelativeLayout) rightNavigation.findViewWithTag(buttonID);
                    }
                }

                if(rl.findViewById(android.R.id.icon) != null && tempButton.get("i") != null) {
                    ImageManager.getInstance().getImage(new ImageManager.ImageRequest(tempButton.get("i").toString(), ((RoundedImageView) rl.findViewById(android.R.id.icon)), true));
                }

                if(rl.findViewById(android.R.id.text1) != null && tempButton.get("t") != null) {
                    ((TextViewCustomFont) rl.findViewById(android.R.id.text1)).setCustomText(localizedString(tempButton.get("t").toString()));
                }

                tempButton.put("swapped", "false");
            }
        }


    }

    //swap state
    public void toggleSwap(String btnClicked){
        //toolbar buttons
        if(toolBarButtons != null && toolBarMenuItems != null) {
            for (int i = 0; i < toolBarButtons.size(); i++) {
                HashMap<String, Object> tempButton = toolBarButtons.get(i);
                CustomMenuItem cmi = toolBarMenuItems.get(i);
                String actionTemp = getVarValueString(tempButton, tempButton, "a", "");


                if (actionTemp.equals(btnClicked)) {
                    //either is swap state is on, revert back
                    if(cmi.getSwapState()){
                        //set the new caption
                        cmi.setCaption(getVarValueLocalizedString(tempButton, tempButton, "t", ""));

                        //set the new image
                        cmi.setImageLink(getVarValueString(tempButton, tempButton, "i", null));

                        cmi.removeSwap();
                    }
                    else{
                        //set the new caption
                        cmi.setCaption(getVarValueLocalizedString(tempButton, tempButton, "t2", ""));

                        //set the new image
                        cmi.setImageLink(getVarValueString(tempButton, tempButton, "i2", null));

                        cmi.addSwap();
                    }
                }
            }
        }


        //navigation bar buttons
        for(int i = 0; i < navBarButtons.size(); i++){
            HashMap<String, Object> tempButton = navBarButtons.get(i);
            String actionTemp = getVarValueString(tempButton, tempButton, "a", "");
            RelativeLayout rl;


            if(actionTemp.equals(btnClicked)) {
                int buttonID = getInteger(tempButton, "buttonID");
                if((rl = (RelativeLayout) leftNavigation.findViewWithTag(buttonID)) == null){
                    if((rl = (RelativeLayout) centerInCenterNavigation.findViewWithTag(buttonID)) == null){
                        rl = (RelativeLayout) rightNavigation.findViewWithTag(buttonID);
                    }
                }


                if(getVarValueString(tempButton, tempButton, "swapped", "false").equals("false")){
                    if(rl.findViewById(android.R.id.icon) != null && tempButton.get("i2") != null) {
                        ImageManager.getInstance().getImage(new ImageManager.ImageRequest(tempButton.get("i2").toString(), ((RoundedImageView) rl.findViewById(android.R.id.icon)), true));
                    }

                    if(rl.findViewById(android.R.id.text1) != null && tempButton.get("t2") != null) {
                        ((TextViewCustomFont) rl.findViewById(android.R.id.text1)).setCustomText(localizedString(tempButton.get("t2").toString()));
                    }


                    tempButton.put("swapped", "true");
                }
                else{

                    if(rl.findViewById(android.R.id.icon) != null && tempButton.get("i") != null) {
                        ImageManager.getInstance().getImage(new ImageManager.ImageRequest(tempButton.get("i").toString(), ((RoundedImageView) rl.findViewById(android.R.id.icon)), true));
                    }

                    if(rl.findViewById(android.R.id.text1) != null && tempButton.get("t") != null) {
                        ((TextViewCustomFont) rl.findViewById(android.R.id.text1)).setCustomText(localizedString(tempButton.get("t").toString()));
                    }

                    tempButton.put("swapped", "false");
                }
            }
        }
    }

    public HashMap<String, Object> getElement(int row){
        // Gives null for any row outside the list.
        if(row < 0 || row > elements.size() - 1){
            return null;
        }
        else{
            return elements.get(row);
        }
    }

    /*
    -----------------------------
    ActionDelegate methods
    ----------------------------
    */
    public boolean shouldStartNavigation(){
        // Hook for views with "validate" set to "yes"; returning false stops
        // navigateWithArguments() before anything is sent.
        return true;
    }

    public void setNavigationBarTitle(String title){
        // Only a text title can change; a bar with a logo or centered buttons has no title.
        if(navigationBarTitle != null) {
            navigationBarTitle.setCustomText(title);
        }
    }

    public void navigateWithArguments(ArrayList<String> arguments, boolean isLocationSensitive, boolean sendSecureKeys, int navigationType){
        navigateWithArguments(arguments, isLocationSensitive, sendSecureKeys, navigationType, false);

    }

    //navigationType: 1 push, 2 modal, 3 replace, 4 replace all
    public void navigateWithArguments(ArrayList<String> arguments, boolean isLocationSensitive, boolean sendSecureKeys, int navigationType, boolean quiet){
        //views that need validation may veto the navigation
        if(getVarValueString(configs, configs, "validate", "no").equals("yes") && !shouldStartNavigation()){
            return;
        }

        // Argument slots: 0 is the source, 1 raw data, 2 a form id, 3 the animation, 4 the
        // accuracy and 6 the HUD text.
        if(arguments.size() == 0){
            DebugClass.Log("No navigation URL given!");
            return;
        }

        String paramsXml = arguments.get(0);
        HashMap<String, Object> data = new HashMap<String, Object>();

        if(arguments.size() > 1 && arguments.get(1) != null){
            // Raw data goes under the key "data".
            data.put("data", arguments.get(1));
        }

        // A form id given in the arguments wins over the "gid" config; each adds the form's fields
        // to the data.
        if(arguments.size() > 2 && arguments.get(2) != null){
            data.putAll(UtilitiesClass.dataForForm(arguments.get(2)));
        }
        else if(configs.get("gid") != null){
            data.putAll(UtilitiesClass.dataForForm(getString(configs, "gid")));
        }

        if(!CoreGlobalSettings.getForceGetRequests()){
            data.put("view-width", width);
            data.put("view-height", height);
            // The referrer here is this view's own avi; the refresh requests send the parent's.
            if(avi != null){
                data.put("referrer", avi);
            }
        }

        // With secure keys, the whole datastore bundle is merged into the data.
        if(sendSecureKeys){
            HashMap<String, Object> secureStorage = SecuredStorage.getSecuredBundle("datastore");
            if(secureStorage != null){
                data.putAll(secureStorage);
            }
        }

        // Null is sent instead of an empty map when there is nothing to send.
        if(data.size() == 0){
            data = null;
        }

        // A new NavigatorController receives the response and shows the next view.
        NavigatorController nav = new NavigatorController(parentActivity);
        DataRequest request = new DataRequest(paramsXml, nav, localizedString("Loading"));

        if(dispatch != null){
            request.dispatch = dispatch;
        }

        request.data = data;
        request.sendLocation = isLocationSensitive;
        // Accuracy defaults to "1" when slot 4 is missing or null.
        request.accuracy = UtilitiesClass.getAccuracy(arguments.size() > 4 && arguments.get(4) != null ? arguments.get(4) : "1");
        // A custom HUD text is read from index 6 when it is given; otherwise the text is the
        // localized "Loading". Index 5 is never read.
        request.hudText = arguments.size() > 6 ? arguments.get(6) : localizedString("Loading");

        // A quiet navigation shows no HUD and clears its text.
        if(quiet){
            request.hud = DataRequest.APSHudType.kAPSHudTypeNone;
            request.hudText = "";
        }

        nav.animation = arguments.size() > 3 ? arguments.get(3) : null;
        nav.request = request;
        nav.delegate = this;

        //a view without its own navigation stack hands the navigation to the closest parent that has one
        if(navz.equals("")){
            for(GenericViewController navzParent = parent; navzParent != null; navzParent = navzParent.parent){
                if(!navzParent.navz.equals("")){
                    nav.delegate = navzParent;
                    break;
                }
            }
        }

        // The controller is told whether this view is modal.
        nav.isModal = isModal;

        switch(navigationType){
            case NavigatorController.kAPSNavigationTypePush:
                nav.navigate();
                break;
            case NavigatorController.kAPSNavigationTypeModal:
                // Opening a modal from a modal with a non-empty "mr" replaces the current modal
                // instead of stacking another.
                if(isModal && !getVarValueString(configs, configs, "mr", "").equals("")){
                    nav.replace();
                    break;
                }
                nav.modal();
                break;
            case NavigatorController.kAPSNavigationTypeReplace:
                nav.replace();
                break;
            case NavigatorController.kAPSNavigationTypeReplaceAll:
                nav.replaceAll();
                break;
            // Unknown navigation types do nothing.
            default:
                break;
        }
    }

    public void closeModal(ArrayList<String> arg){
        parentActivity.closeModal();
    }

    /**
     * Shows arg 0, localized, in a dialog with a single OK button, on the UI thread.
     */
    public void alert_(final ArrayList<String> arg){
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = UtilitiesClass.generateAlertDialog(parentActivity);
                alertDialog.setMessage(localizedString(arg.get(0)));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, localizedString("Ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //ok clicked, nothing needs to happen here
                    }
                });
                // The dialog's views exist only after show(), so the fonts are set afterwards.
                alertDialog.show();
                ((TextView) alertDialog.findViewById(android.R.id.message)).setTypeface(ACoreServices.fontNamed("default"));
                ((TextView) alertDialog.findViewById(android.R.id.button1)).setTypeface(ACoreServices.fontNamed("default"));
            }
        });
    }

    public void alertdebug_(ArrayList<String> arg){
        alert_(arg);
    }

    /**
     * Args are title, text, cancel label, OK label, duration in seconds, action and action params;
     * the action needs all seven slots to be present. Any null label slot is left out.
     */
    public void alert_t_ct_ot_d_a_pr_(ArrayList<String> arg)
    {
        final String titleText = arg.get(0);
        final String alertText = arg.get(1);
        final String cancelText = arg.get(2);
        final String okText = arg.get(3);
        final String duration = arg.get(4);
        String actionDB = arg.get(5);

        HashMap<String, Object> actionDictionary = null;
        if(actionDB != null){
            actionDictionary = new HashMap<String, Object>();
            actionDictionary.put("a", actionDB);
            String actionPR = arg.get(6);
            if(actionPR != null){
                actionDictionary.put("pr", actionPR);
            }
        }

        final HashMap<String, Object> finalActionDictionary = actionDictionary;
        // The positive label is the OK text, else the cancel text, else "OK". For example, OK null
        // and cancel "Close" give two buttons both labeled "Close".
        final String positiveText = (okText == null) ?  (cancelText == null) ? "OK":cancelText:okText;
        final String negativeText = (cancelText == null) ? null:cancelText;

        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog alertDialog = UtilitiesClass.generateAlertDialog(parentActivity);
                alertDialog.setMessage(localizedString(alertText));

                if(titleText != null){
                    alertDialog.setTitle(localizedString(titleText));
                }

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, localizedString(positiveText), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (finalActionDictionary != null) {
                            // Only the positive button runs the action, and it is run without a
                            // target view.
                            ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(finalActionDictionary));
                        }
                    }
                });

                if(negativeText != null) {
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, localizedString(negativeText), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //cancel clicked, nothing needs to happen here
                        }
                    });
                }

                alertDialog.show();
                ((TextView) alertDialog.findViewById(android.R.id.message)).setTypeface(ACoreServices.fontNamed("default"));
                ((TextView) alertDialog.findViewById(android.R.id.button1)).setTypeface(ACoreServices.fontNamed("default"));

                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if(alertDialog.isShowing()){
                            alertDialog.dismiss();
                        }
                    }
                };

                // Dismissing the dialog by hand removes the timed dismissal.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        handler.removeCallbacks(runnable);
                    }
                });

                // The duration is in seconds and may be fractional: "2.5" gives 2500 ms.
                handler.postDelayed(runnable, (int)(Float.parseFloat(duration) * 1000));
            }
        });
    }

    //executes the avi action
    public void execavi_(ArrayList<String> avi){

        // Runs, without a target view, the action of every element whose "avi" equals the
        // argument.
        for(HashMap<String, Object> element: elements){
            if(element.get("avi") != null && element.get("avi").equals(avi.get(0))){
                Action action = ActionManager.actionFromDictionary(element);
                if(action != null) {
                    ActionManager.getInstance().performAction(action);
                }
            }
        }
    }

    public void durl_(final ArrayList<String> arg){
        //we match the template from the URL with our deep links, if there is a match, we will call with action
        DeepLink dl = DeepLink.matchDeepLink(GlobalSettings.deepLinks, arg.get(0));

        // A URL that matches a deep-link template becomes an action; it waits in
        // GlobalSettings.actionsWaitingForViewsToLoad while views are still loading, and otherwise
        // runs at once.
        if(dl != null) {

            if (GlobalSettings.waitForViewsExist()) {
                GlobalSettings.actionsWaitingForViewsToLoad.add(dl.generateAction(arg.get(0)));
            } else {

                ActionManager.getInstance().performAction(dl.generateAction(arg.get(0)));
            }
        }
        else{
            DebugClass.Log("No valid template found for this URL: " + arg.get(0));
        }
    }

    public void note_(final ArrayList<String> arg){
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows arg 0 as a short toast on the UI thread.
                Toast.makeText(parentActivity, arg.get(0), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void noteerr_(final ArrayList<String> arg){
        note_(arg);
    }

    //pushes only when an item is selected
    public void s_d_(ArrayList<String> arguments){
        if(selectedItem >= 0) {
            p_(arguments);
        }
    }

    public void s_(ArrayList<String> arguments){
        // Same as s_d_.
        s_d_(arguments);
    }

    public void p_(ArrayList<String> arguments){
        // Plain push; pl_ also sends the location, and pk_ also sends the datastore keys.
        navigateWithArguments(arguments, false, false, NavigatorController.kAPSNavigationTypePush);
    }

    public void pl_(ArrayList<String> arguments){
        navigateWithArguments(arguments, true, false, NavigatorController.kAPSNavigationTypePush);
    }

    public void pk_(ArrayList<String> arguments){
        navigateWithArguments(arguments, false, true, NavigatorController.kAPSNavigationTypePush);
    }

    /**
     * The URL and the animation are kept: data and form slots become null, so the configs "gid"
     * form data is used if present. The animation slot is added only when more than one argument
     * came in. No accuracy is passed, so it falls back to "1".
     */
    public void p_a_(ArrayList<String> arguments){
        ArrayList<String> modifiedArguments = new ArrayList<String>();
        modifiedArguments.add(arguments.get(0));
        modifiedArguments.add(null);
        modifiedArguments.add(null);
        if(arguments.size() > 1) {
            modifiedArguments.add(arguments.get(1));
        }

        navigateWithArguments(modifiedArguments, false, false, NavigatorController.kAPSNavigationTypePush);
    }

    //quiet push
    public void qp_(ArrayList<String> arguments){
        navigateWithArguments(arguments, false, false, NavigatorController.kAPSNavigationTypePush, true);
    }

    /**
     * Quiet push that also sends the location.
     */
    public void qpl_(ArrayList<String> arguments){
        navigateWithArguments(arguments, true, false, NavigatorController.kAPSNavigationTypePush, true);
    }

    /**
     * Quiet replace.
     */
    public void qr_(ArrayList<String> arguments){
        navigateWithArguments(arguments, false, false, NavigatorController.kAPSNavigationTypeReplace, true);
    }

    //quiet replace with location
    public void qrl_(ArrayList<String> arguments){
        navigateWithArguments(arguments, true, false, NavigatorController.kAPSNavigationTypeReplace, true);
    }

    //Replace
    public void r_(ArrayList<String> arguments){
        navigateWithArguments(arguments, false, false, NavigatorController.kAPSNavigationTypeReplace);
    }

    //Replace with location
    public void rl_(ArrayList<String> arguments){
        navigateWithArguments(arguments, true, false, NavigatorController.kAPSNavigationTypeReplace);
    }

    //Replace with secure keys
    public void rk_(ArrayList<String> arguments){
        navigateWithArguments(arguments, false, true, NavigatorController.kAPSNavigationTypeReplace);
    }

    //Replace all
    public void ra_(ArrayList<String> arguments){
        navigateWithArguments(arguments, false, false, NavigatorController.kAPSNavigationTypeReplaceAll);
    }

    //Replace all with location
    public void ral_(ArrayList<String> arguments){
        navigateWithArguments(arguments, true, false, NavigatorController.kAPSNavigationTypeReplaceAll);
    }

    //quiet modal
    public void qm_(ArrayList<String> arguments){
        navigateWithArguments(arguments, false, false, NavigatorController.kAPSNavigationTypeModal, true);
    }

    //quite modal with location
    public void qml_(ArrayList<String> arguments){
        navigateWithArguments(arguments, true, false, NavigatorController.kAPSNavigationTypeModal, true);
    }

    //display modal view
    public void m_(ArrayList<String> arguments){
        navigateWithArguments(arguments, false, false, NavigatorController.kAPSNavigationTypeModal);
    }

    //display modal view with location
    public void ml_(ArrayList<String> arguments){
        navigateWithArguments(arguments, true, false, NavigatorController.kAPSNavigationTypeModal);
    }

    /**
     * Ends the app process, stopping the music service first, unless music is loading or playing;
     * then, outside test mode, it only refreshes the player notification and playback continues.
     */
    public void crash(ArrayList<String> arguments){
        // && binds before ||, so this is true when there is no media controller or its state is
        // neither loading nor playing.
        if(GlobalSettings.mediaController == null || GlobalSettings.mediaController.mState != MusicService.State.Loading &&
                    GlobalSettings.mediaController.mState != MusicService.State.Playing) {
            if (GlobalSettings.musicServiceIntent != null) {
                parentActivity.stopService(GlobalSettings.musicServiceIntent);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        else if(GlobalSettings.mediaController.mState == MusicService.State.Loading || GlobalSettings.mediaController.mState == MusicService.State.Playing){
            if(GlobalSettings.testMode) {
                if (GlobalSettings.musicServiceIntent != null) {
                    parentActivity.stopService(GlobalSettings.musicServiceIntent);
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            else {
                GlobalSettings.mediaController.updateNotification(GlobalSettings.mediaController.artist, GlobalSettings.mediaController.song, GlobalSettings.mediaController.mState.name());
            }
        }
    }

    /**
     * Reloads this view's source with the given HUD, always bypassing the cache, with the same
     * data rules as the first load.
     */
    public void refreshWithHud(DataRequest.APSHudType type){
        DataRequest request = new DataRequest(paramXml, this, localizedString("Loading"));

        if(dispatch != null){
            request.dispatch = dispatch;
        }

        request.hud = type;
        request.forceRefresh = true;
        if(attachedRequestData != null) {
            request.data = attachedRequestData;
        }
        else{
            if(!CoreGlobalSettings.getForceGetRequests()) {
                request.data = new HashMap<String, Object>();
                request.data.put("view-width", width);
                request.data.put("view-height", height);
                if(parent != null) {
                    request.data.put("referrer", parent.avi);
                }
            }
        }
        request.sendLocation = locationRequestData;
        request.accuracy = locationRequestAccuracy;



        DataSource.getInstance().GetData(request);
    }

    //refresh any given url
    public void refresh(ArrayList<String> arguments){
        refreshWithHud(DataRequest.APSHudType.kAPSHudTypeRegular);
    }

    //refresh without hud
    public void qrefresh(ArrayList<String> arguments){
        refreshWithHud(DataRequest.APSHudType.kAPSHudTypeNone);
    }

    //this method removes alle the elements we have and reloads the whole view with empty data
    public void empty(){
        elements.clear();
        sections.clear();
        reloadData();
    }

    public void pidsaved(ArrayList<String> args){
        // Stores that push notifications are activated.
        ACoreServices.addToSharedPreferences("pushNotificationsActivated", "true");
    }

    public void installsaved(ArrayList<String> args){
        // Stops initialize() from posting "installdone" again.
        ACoreServices.addToSharedPreferences("installsaved", "true");
    }

    //option to open a weblink in a different browser
    @SuppressLint("InlinedApi")
    public void url_(ArrayList<String> arguments){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(arguments.get(0)));

        // FLAG_ACTIVITY_NEW_DOCUMENT, available from Lollipop, has the same value as the
        // deprecated FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET used on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else {
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        parentActivity.startActivity(browserIntent);
    }

    //special webview controller
    public void surl_(ArrayList<String> arg){
        HashMap<String, Object> configs = new HashMap<>();

        configs.put("title", "Profile");
        configs.put("rtitle", "yes");
        configs.put("show", "url");
        // This view's configs are copied after the defaults, so its own "title", "rtitle" or
        // "show" win; "tlv" is then forced to "yes" so the toolbar shows.
        configs.putAll(this.configs);

        configs.put("tlv", "yes");
        ArrayList<HashMap<String, Object>> modifiedElements = new ArrayList<>();
        HashMap<String, Object> temp = new HashMap<String, Object>();
        temp.put("url", arg.get(0));
        modifiedElements.add(temp);


        ArrayList<HashMap<String, Object>> buttons = new ArrayList<>();
        HashMap<String, Object> tempButton = new HashMap<String, Object>();
        // Toolbar buttons with actions "b", "f" and "r" labeled Back, Forward and Reload.
        tempButton.put("a", "b");
        tempButton.put("p", "t");
        tempButton.put("t", localizedString("Back"));
        tempButton.put("br", "yes");
        buttons.add(tempButton);


        tempButton = new HashMap<String, Object>();
        tempButton.put("a", "f");
        tempButton.put("p", "t");
        tempButton.put("t", localizedString("Forward"));
        tempButton.put("br", "yes");
        buttons.add(tempButton);


        tempButton = new HashMap<String, Object>();
        tempButton.put("a", "r");
        tempButton.put("p", "t");
        tempButton.put("t", localizedString("Reload"));
        tempButton.put("br", "yes");
        buttons.add(tempButton);



        WebViewController profileView = new WebViewController(parentActivity);
        profileView.configs = configs;
        profileView.elements = modifiedElements;

        profileView.buttons = buttons;

        // Inside a widget the web view is pushed on the widget's stack; otherwise the activity
        // pushes it without animation.
        if(widgetParent != null) {
            widgetParent.push(profileView, avi, this);
        }
        else{
            profileView.lastAnimation = "0";
            parentActivity.push(profileView);
        }
    }

    @SuppressLint("InlinedApi")
    public void sms_b_(ArrayList<String> args) {
        String body=args.get(1);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", args.get(0) != null ? args.get(0) : "", null));
        if (body != null && body.length()>0) {
            intent.putExtra("sms_body", body);
        }

        intent.putExtra("compose_mode", true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }

        // Without an app that can handle the intent, the alert is shown instead of starting it.
        List<ResolveInfo> res = parentActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (res.size()>0) {
            parentActivity.startActivity(intent);
        } else {
            alert_(new ArrayList<>(Arrays.asList(localizedString("Device can not send text messages"))));
        }
    }

    @SuppressLint("InlinedApi")
    public void sms_(ArrayList<String> args) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", args.get(0) != null ? args.get(0) : "", null));
        intent.putExtra("compose_mode", true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }

        List<ResolveInfo> res = parentActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (res.size()>0) {
            parentActivity.startActivity(intent);
        } else {
            alert_(new ArrayList<>(Arrays.asList(localizedString("Device can not send text messages"))));
        }
    }

    /**
     * Sends the text directly through SmsManager; the result arrives in smsSentReceiver, which
     * runs the "sms" or "smse" action.
     */
    public void smsd_b_(ArrayList<String> args) {
        parentActivity.registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"));
        SmsManager smsManager = SmsManager.getDefault();
        // Request code 0 and no flags on the PendingIntent, so every send broadcasts the same
        // "SMS_SENT" intent.
        smsManager.sendTextMessage(args.get(0) != null ? args.get(0) : "", null, args.get(1) != null ? args.get(1) : "", PendingIntent.getBroadcast(parentActivity, 0, new Intent("SMS_SENT"), 0), null);
    }

    @SuppressLint("InlinedApi")
    public void e_t_b_gid_(ArrayList<String> args) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {args.get(0)});
        if (args.size()>1 && args.get(1)!=null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, args.get(1));
        }
        if (args.size()>2 && args.get(2)!=null) {
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(args.get(2)));
        }
        if (args.size()>3 && args.get(3)!=null) {
            // Points the file provider at the form's folder, so its URIs resolve to that form's
            // images.
            InternalFileProvider.imgsLocation=CoreGlobalSettings.getIntFilesDir()+"form-"+args.get(3)+"/";
            HashMap<String,Object> imgs=UtilitiesClass.dataForFormOriginal(args.get(3));
            ArrayList<Uri> uris=new ArrayList<>();
            for (Map.Entry<String, Object> entry : imgs.entrySet()) {
                String key = entry.getKey();
                // Fields marked "&A-IMG&" are attached; for example, a key "photo" becomes
                // "photo.jpg" under the provider's authority.
                if (((String)entry.getValue()).equals("&A-IMG&")) {
                    uris.add(Uri.withAppendedPath(Uri.parse("content://" + InternalFileProvider.AUTHORITY), key + ".jpg"));
                }
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //noinspection deprecation
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            // A chooser lets the user pick the mail app; with none installed, a toast is shown.
            parentActivity.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(parentActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("InlinedApi")
    public void e_t_b_(ArrayList<String> args) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {args.get(0)});
        if (args.size()>1 && args.get(1)!=null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, args.get(1));
        }
        if (args.size()>2 && args.get(2)!=null) {
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(args.get(2)));
        }
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //noinspection deprecation
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            parentActivity.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(parentActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("InlinedApi")
    public void e_t_(ArrayList<String> args) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {args.get(0)}); // recipients
        intent.putExtra(Intent.EXTRA_SUBJECT, args.get(1));
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //noinspection deprecation
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            parentActivity.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(parentActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("InlinedApi")
    public void e_(ArrayList<String> args) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {args.get(0)}); // recipients
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //noinspection deprecation
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            parentActivity.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(parentActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("InlinedApi")
    public void call_(ArrayList<String> args) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:"+args.get(0).replace(" ", "")));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //noinspection deprecation
                callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            } else {
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            parentActivity.startActivity(callIntent);
        }
        catch (Exception e) {
        }
    }

    public void pop(ArrayList<String> args) {
        // Pops from the widget's own stack; a full-size view, or one that ignores navigation
        // configs, goes back through the activity when its stack is not empty.
        if (widgetParent!=null && !ignoreNavigationConfigs) {
            widgetParent.pop(this);
        } else {
            if (parentActivity.viewStack!=null && parentActivity.viewStack.size() > 0) {
                parentActivity.onBackPressed();
            }
        }
    }

    public void poptr(ArrayList<String> args) {
        // Same routing as pop, passing this view's avi to the widget.
        if (widgetParent!=null && !ignoreNavigationConfigs) {
            widgetParent.poptr(avi);
        } else {
            if (parentActivity.viewStack!=null && parentActivity.viewStack.size() > 0) {
                parentActivity.poptr();
            }
        }
    }

    public void popt_(ArrayList<String> args) {
        // Same routing, with the target from arg 0.
        if (widgetParent!=null && !ignoreNavigationConfigs) {
            widgetParent.popt_(avi, args.get(0));
        } else {
            if (parentActivity.viewStack!=null && parentActivity.viewStack.size() > 0) {
                parentActivity.popt_(args.get(0));
            }
        }
    }

    /**
     * Empties the three containers and rebuilds all navigation buttons, which adds or removes the
     * music indicator to match the player.
     */
    public void toggleEQWButton() {
        if (navigationBarLayout!=null) {
            if (leftNavigation!=null)
                leftNavigation.removeAllViews();
            if (centerInCenterNavigation!=null)
                centerInCenterNavigation.removeAllViews();
            if (rightNavigation!=null)
                rightNavigation.removeAllViews();

            addNavigationbarButtons();

            navigationBarLayout.postInvalidate();
        }
    }

    /**
     * Names ending in q add to the queue without opening the player window; the others also call
     * tmp. This one adds all elements with the flag false.
     */
    public void mpaaq(ArrayList<String> args) {
        GlobalSettings.mediaController.addSongs(elements, false);
    }

    public void mpaa(ArrayList<String> args) {
        mpaaq(args);
        tmp(null);
    }

    /**
     * Adds all elements with the flag true.
     */
    public void mpraq(ArrayList<String> args) {
        GlobalSettings.mediaController.addSongs(elements, true);
    }

    public void mpra(ArrayList<String> args) {
        mpraq(args);
        tmp(null);
    }

    /**
     * After adding, plays the selected element's index when one is selected.
     */
    public void mprpq(ArrayList<String> args) {
        mpraq(args);
        if (selectedItem>=0) {
            GlobalSettings.mediaController.playSong(selectedItem);
        }
    }

    public void mprp(ArrayList<String> args) {
        mpra(args);
        if (selectedItem>=0) {
            GlobalSettings.mediaController.playSong(selectedItem);
        }
    }

    public void apq(ArrayList<String> args) {
        // Adds the selected element, if there is one.
        if (selectedItem>=0) {
            GlobalSettings.mediaController.addSong(elements.get(selectedItem));
        }
    }

    public void ap(ArrayList<String> args) {
        apq(args);
        tmp(null);
    }

    /**
     * Adds the selected element, opens the player and plays the last song in the queue.
     */
    public void anp(ArrayList<String> args) {
        ap(args);
        GlobalSettings.mediaController.playLast();
    }

    public void anpq(ArrayList<String> args) {
        apq(args);
        GlobalSettings.mediaController.playLast();
    }

    public void apq_(ArrayList<String> args) {

        // Args hold an element index; an index past the end is skipped, while a negative one makes
        // get() throw.
        int index=Integer.parseInt(args.get(0));
        if (elements.size()>index) {
            GlobalSettings.mediaController.addSong(elements.get(index));
        }
    }

    public void ap_(ArrayList<String> args) {
        apq_(args);
        tmp(null);
    }

    public void anp_(ArrayList<String> args) {
        ap_(args);
        GlobalSettings.mediaController.playLast();
    }

    public void anpq_(ArrayList<String> args) {
        apq_(args);
        GlobalSettings.mediaController.playLast();
    }

    /**
     * Builds a song from args name, description, media, image and "itms", where a null "itms"
     * becomes empty, and adds it to the queue.
     */
    public void amq_d_m_i_l_(ArrayList<String> args) {
        HashMap<String,Object> song=new HashMap<>();
        song.put("n", args.get(0));
        song.put("d", args.get(1));
        song.put("m", args.get(2));
        song.put("i", args.get(3));
        song.put("itms", args.get(4)!=null?args.get(4):"");
        GlobalSettings.mediaController.addSong(song);
    }

    public void am_d_m_i_l_(ArrayList<String> args) {
        amq_d_m_i_l_(args);
        tmp(null);
    }

    public void amnpq_d_m_i_l_(ArrayList<String> args) {
        amq_d_m_i_l_(args);
        GlobalSettings.mediaController.playLast();
    }

    public void amnp_d_m_i_l_(ArrayList<String> args) {
        am_d_m_i_l_(args);
        GlobalSettings.mediaController.playLast();
    }

    /**
     * Replaces any open player window with a new one.
     */
    public void tmp(ArrayList<String> args) {
        if (GlobalSettings.audioManager !=null) {
            GlobalSettings.audioManager.dismiss();
            GlobalSettings.audioManager =null;
        }

        GlobalSettings.audioManager =new AudioManager(parentActivity);
        GlobalSettings.audioManager.show();
    }

    public void prev(ArrayList<String> args) {
        GlobalSettings.mediaController.playPrevious();
    }

    public void next(ArrayList<String> args) {
        GlobalSettings.mediaController.playNext();
    }

    public void mpclr(ArrayList<String> args) {
        GlobalSettings.mediaController.removeAllSongs();
    }

    public void play(ArrayList<String> args) {
        GlobalSettings.mediaController.togglePlay();
    }

    /**
     * Fades from the current opacity to arg 0 over arg 1 seconds; for example, "0.5" and "0.3"
     * fade to half over 300 ms. A target of 0 makes the view GONE at once.
     */
    public void setalpha_d_(ArrayList<String> args) {
        AlphaAnimation aa = new AlphaAnimation(currentAlpha, Float.valueOf(args.get(0)));
        aa.setDuration((int)(Float.valueOf(args.get(1))*1000));
        aa.setFillAfter(true);
        startAnimation(aa);
        currentAlpha=Float.valueOf(args.get(0));
        if (currentAlpha==0.0f) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }

    }

    /**
     * Installs elements and sections retrieved outside dataLoaded(), such as by the local content
     * source, configures the child and places it.
     */
    public void setElementsAndContinue(ArrayList<HashMap<String,Object>> retrievedElements, ArrayList<HashMap<String,Object>> parsedSections) {
        elements=retrievedElements;
        if (elements!=null) {
            // The new elements get the same tag processing and list positions as loaded ones.
            processTagsArray(elements);
            for (int i = 0; i < elements.size(); i++) {
                elements.get(i).put("listPosition", i);
            }
            DebugClass.Log("Set new elements from LCS: " + elements.toString());
        }

        if (parsedSections!=null) {
            sections=parsedSections;
        } else {
            // Without sections, one section covering all elements is created, with 0 elements when
            // none were retrieved.
            sections=new ArrayList<>();
            HashMap<String,Object> temp=new HashMap<>();
            temp.put("elementsCount", elements!=null ? elements.size() : 0);
            sections.add(temp);
        }
        processTagsArray(sections);

        configureChild();

        // "lcsfa" runs the "lcsf"-prefixed action once the elements are in.
        if (getVarValueString(configs,configs,"lcsfa",null)!=null) {
            new ActionManager().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(configs,"lcsf"),this);
        }
        if (childView!=null) {
            childView.setVisibility(VISIBLE);
            // The child is placed only while firstRun is still true, with the same stacking rules
            // as configureView().
            if (firstRun) {
                if (getVarValueString(configs, configs, "nbtl", "no").equals("yes")) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    childView.setLayoutParams(params);
                    childView.setId(R.id.childView);
                    addView(childView);
                    if (navigationBarLayout!=null) {
                        navigationBarLayout.bringToFront();
                    }
                } else {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    boolean nb=false;
                    if (navigationBarLayout != null) {
                        nb=true;
                    }

                    boolean adUp=false;
                    boolean adDown=false;
                    if (adManager!=null) {
                        if (getVarValueString(configs, configs, "adp", "bottom").equals("top")) {
                            adUp = true;
                        } else {
                            adDown = true;
                        }
                    }

                    if (adUp) {
                        params.addRule(RelativeLayout.BELOW, R.id.adwhirl_layout);
                    } else if (nb) {
                        params.addRule(RelativeLayout.BELOW, R.id.myTitleBarLayout);
                    }

                    if (adDown) {
                        params.addRule(RelativeLayout.ABOVE, R.id.adwhirl_layout);
                    } else if (getVarValueString(configs, configs, "tlv", "no").equals("yes") && mMenu != null) {
                        params.addRule(RelativeLayout.ABOVE, R.id.toolbar_layout);

                    } else if (getVarValueString(configs, configs, "tbv", "yes").equals("yes") && GlobalSettings.tabBarView != null) {
                        params.addRule(RelativeLayout.ABOVE, R.id.tabbar_layout);
                    }

                    childView.setLayoutParams(params);
                    childView.setId(R.id.childView);
                    addView(childView);
                }
            }
            refreshElements();

            // The source is dropped once its elements are placed.
            cs=null;
        }
    }

    public void pv_(ArrayList<String> args) {
        // Plays the URL in arg 0 in the video player activity.
        Intent i = new Intent(parentActivity, VideoPlayer.class);
        i.putExtra("url", args.get(0));
        parentActivity.startActivity(i);
    }

    public void pvconf_(ArrayList<String> args) {
        Intent i = new Intent(parentActivity, JsonVideoPlayer.class);
        i.putExtra("url", args.get(0));
        parentActivity.startActivity(i);
    }

    ///Check if to continue reloading/autorefreshing the screen
    public boolean shouldAutorefresh() {
        return true;
    }

    /**
     * Records when the view went away, for the refresh check in exitBackground(), and pauses ads.
     */
    public void enterBackground() {
        latestBackgroundEntry= System.currentTimeMillis();
        if (adManager!=null) {
            adManager.pauseAds();
        }
    }

    public void exitBackground() {
        // Nothing but the ad resume happens before the view has been in the background once.
        if (latestBackgroundEntry!=-1) {
            if (shouldAutorefresh()) {
                // Refreshes when the minutes away exceed "ct", which defaults to the cache
                // timeout, "roa" is "yes" and the device is online. For example, 12.5 minutes away
                // with a "ct" of 10 refreshes.
                if ((System.currentTimeMillis() - latestBackgroundEntry) / 60000.0f > getVarValueInteger(configs, configs, "ct", CoreGlobalSettings.getCacheTimeout())) {
                    if (getVarValueString(configs, configs, "roa", "no").equals("yes")) {
                        if (UtilitiesClass.internetConnected()) {
                            refresh(null);
                        }
                    }
                }
            }
            trackAnalytics();
            if (visibleActions!=null) {
                for (int i=0; i<visibleActions.size(); i++) {
                    ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(visibleActions.get(i)), this);
                }
            }
        }
        if (adManager!=null) {
            adManager.resumeAds();
        }
    }

    public void trackAnalytics() {
        // Each appearance with "logpv" unset or "yes" records the avi as a page of the current
        // session.
        if (getVarValueString(configs, configs, "logpv", "yes").equals("yes")) {
            GlobalSettings.currentSession.addPages(avi);

            if (GlobalSettings.analytics != null) {
                if (configs.get("title")!=null) {
                }
            }
        }
    }

    /**
     * Hook for subclasses; nothing happens here.
     */
    public void analyticsReceived(ArrayList<String> args) {
    }

    /**
     * Hook run at the end of every configureView().
     */
    public void finalizeChildConfiguration() {
    }

    /**
     * Adds the element to a favorites category, or, when it is already there, alerts, increments
     * its "qt" or removes it. Each change is saved, broadcast and followed by a reload when
     * reloading is on.
     */
    public void addElementToFavorites(HashMap<String, Object> element, String category, String key, String type, boolean alert, boolean toggle, boolean increment) {
        // Empty strings for category, key and type count as not given.
        if (category!=null && category.equals("")) {
            category=null;
        }

        if (key!=null && key.equals("")) {
            key=null;
        }

        if (type!=null && type.equals("")) {
            type=null;
        }

        // Without a category argument, the element's own "cat" picks the list, for example
        // "appc_favsnews".
        String categoryName = "appc_favs" + (category==null?getVarValueString(element, element, "cat", ""):category);
        ArrayList<HashMap<String,Object>> favs=(ArrayList<HashMap<String,Object>>)ACoreServices.getFromSharedPreferences(categoryName, new ArrayList<HashMap<String,Object>>());

        boolean alreadyFavd=false;
        int favIndex=0;
        for (int i=0; i<favs.size(); i++) {
            HashMap<String,Object> fv=favs.get(i);
            if (fv.get("itm")!=null && element.get("itm")!=null) {
                if (getString(fv, "itm").equals(getString(element, "itm"))) {
                    // A favorite matches on the same "itm" and either the same key or no stored
                    // key. For example, stored {itm: "7", appc_favs_key: "red"} does not match the
                    // key "blue", so a second entry is added for it.
                    if ((fv.get("appc_favs_key")!=null && key!=null && getString(fv, "appc_favs_key").equals(key)) || fv.get("appc_favs_key")==null) {
                        alreadyFavd = true;
                        favIndex = favs.indexOf(fv);
                        break;
                    }
                }
            }
        }
        if (alreadyFavd) {
            if (alert) {
                ArrayList<String> alertString = new ArrayList<>();
                alertString.add(getVarValueLocalizedString(configs, configs, "favat", "Item already in your favorites list!"));
                alert_(alertString);
            }

            // Increment needs a "qt" on the element and wins over toggle.
            if (increment && !getVarValueString(element, element, "qt", "").equals("")) {
                HashMap<String, Object> fv = favs.get(favIndex);
                float newValue=0.0f;
                try {
                    newValue = getVarValueFloat(fv, fv, "qt", 0.0f) + getVarValueFloat(element, element, "qt", 0.0f);
                } catch (Exception e) {
                }
                // The format has "qtdec" decimal places. For example, 1.25 + 2.5 with "qtdec" 2
                // gives "3.75"; with "qtdec" 0, "#" rounds 3.75 half-even to "4". The US locale
                // keeps "." as the separator.
                String format="#";
                if (getVarValueInteger(element, element, "qtdec", 0)>0) {
                    format+=".";
                    for (int i=0;i<getVarValueInteger(element, element, "qtdec", 0);i++) {
                        format+="#";
                    }
                }
                fv.put("qt", new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US)).format(newValue));
                ACoreServices.addToSharedPreferences(categoryName, favs);
                try {
                    LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("favoritesChangedNotifications"));
                } catch (Exception e) {}
                if (shouldReloadOnAppear)
                    reloadData();
            } else if (toggle) {
                // Toggle removes the existing favorite.
                favs.remove(favIndex);
                ACoreServices.addToSharedPreferences(categoryName, favs);
                try {
                    LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("favoritesChangedNotifications"));
                } catch (Exception e) {}
                if (shouldReloadOnAppear)
                    reloadData();
            }
        } else {
            // Key and type are written into the caller's element map, and only when it has none
            // yet, even if the value is null.
            if (!element.containsKey("appc_favs_key"))
                element.put("appc_favs_key", key);
            if (!element.containsKey("appc_favs_type"))
                element.put("appc_favs_type", type);
            favs.add(element);
            ACoreServices.addToSharedPreferences(categoryName, favs);
            if (alert) {
                ArrayList<String> alertString = new ArrayList<>();
                alertString.add(getVarValueLocalizedString(configs, configs, "favt", "Item added to favorites!"));
                alert_(alertString);
            }

            try {
                LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("favoritesChangedNotifications"));
            } catch (Exception e) {}
            if (shouldReloadOnAppear)
                reloadData();
        }
    }

    /**
     * Args are element index, category, key, type and "1"/"0" flags for alert, toggle and
     * increment. For example, ["2", "news", "", "", "1", "1", "0"] toggles element 2 in
     * "appc_favsnews" with an alert.
     */
    public void favel_c_k_t_a_t_i_(ArrayList<String> args) {
        if (elements.size()<Integer.parseInt(args.get(0))+1) {
            DebugClass.Log("Index exceeds number of elements");
            return;
        }
        addElementToFavorites(elements.get(Integer.parseInt(args.get(0))), args.get(1), args.get(2), args.get(3), args.get(4).equals("1"), args.get(5).equals("1"), args.get(6).equals("1"));
    }

    public void favac_k_t_a_t_i_(ArrayList<String> args) {
        // Adds every element with the same settings.
        for (int i=0; i < elements.size(); i++) {
            addElementToFavorites(elements.get(i), args.get(0), args.get(1), args.get(2), args.get(3).equals("1"), args.get(4).equals("1"), args.get(5).equals("1"));
        }
    }

    public void favc_k_t_a_t_i_(ArrayList<String> args) {
        // The "ef" element is preferred over parentElement; with neither, only a log line results.
        if (parentElement == null && elementFavorite == null) {
            DebugClass.Log("Nothing to add to favorites!");
        } else {
            if (elementFavorite != null) {
                addElementToFavorites(elementFavorite, args.get(0), args.get(1), args.get(2), args.get(3).equals("1"), args.get(4).equals("1"), args.get(5).equals("1"));
            } else {
                addElementToFavorites(parentElement, args.get(0), args.get(1), args.get(2), args.get(3).equals("1"), args.get(4).equals("1"), args.get(5).equals("1"));
            }
        }
    }

    public void favc_a_(ArrayList<String> args) {
        // Category and alert flag only.
        favc_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(args.get(0), "", "", args.get(1), "0", "0")));
    }

    public void favc_(ArrayList<String> args) {
        // Category only, with an alert.
        favc_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(args.get(0), "", "", "1", "0", "0")));
    }

    public void fav(ArrayList<String> args) {
        // Default category with an alert.
        favc_k_t_a_t_i_(new ArrayList<String>(Arrays.asList("", "", "", "1", "0", "0")));
    }

    public void favpac_k_pt_t_lt_a_t_i_(ArrayList<String> args) {
        // Args: category, key, page type, item type, last item type, then the three flags. The
        // page element is added with the page type, every element with the item type, and the last
        // one with the last item type; for example, 3 elements get t, t and lt.
        favc_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(args.get(0), args.get(1), args.get(2), args.get(5), args.get(6), args.get(7))));
        for (int i=0; i < elements.size(); i++) {
            addElementToFavorites(elements.get(i), args.get(0), args.get(1), (i == elements.size()-1) ? args.get(4) : args.get(3), args.get(5).equals("1"), args.get(6).equals("1"), args.get(7).equals("1"));
        }
    }

    public void favel_c_a_(ArrayList<String> args) {
        // Index, category and alert flag only.
        favel_c_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(args.get(0), args.get(1), "", "", args.get(2), "0", "0")));
    }

    public void favel_c_(ArrayList<String> args) {
        favel_c_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(args.get(0), args.get(1),"","","1", "0","0")));

    }

    public void favel_(ArrayList<String> args) {
        // Index only, with an alert.
        favel_c_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(args.get(0), "","","","1", "0","0")));
    }

    public void favel(ArrayList<String> args) {
        // Adds the selected element with an alert when one is selected.
        if (selectedItem == -1) {
            DebugClass.Log("No currently selected element!");
        } else {
            favel_(new ArrayList<String>(Arrays.asList(String.valueOf(selectedItem))));
        }
    }

    public void fav_n_c_k_t_a_t_i_(ArrayList<String> args) {
        // Adds a new element made from args "itm" and "n"; the remaining args are category, key,
        // type and the three flags.
        HashMap<String,Object> element = new HashMap<String, Object>();
        element.put("n",args.get(1));
        element.put("itm",args.get(0));
        addElementToFavorites(element,args.get(2),args.get(3),args.get(4),args.get(5).equals("1"),args.get(6).equals("1"),args.get(7).equals("1"));
    }

    /**
     * Removes the selected element from its category, matching any key when it has none.
     */
    public void rfavsel(ArrayList<String> args) {
        if (selectedItem == -1) {
            DebugClass.Log("No selected item!");
        } else {
            HashMap<String,Object> element = elements.get(selectedItem);
            // The caller's list is cleared and reused for the removal arguments.
            args.clear();
            args.add(getVarValueString(element, element, "itm", ""));
            args.add(getVarValueString(element, element, "appc_favs_key", "any"));
            args.add(getVarValueString(element, element, "cat", ""));
            args.add("");
            rfav_k_c_dk_(args);
        }
    }

    public void rfavall(ArrayList<String> args) {
        // Empties the base category, matching any item and any key.
        rfav_(new ArrayList<String>(Arrays.asList("any","any","","")));
    }

    public void favitem_(ArrayList<String> args) {
        try {
            Gson gson = new Gson();
            // Gson reads a JSON object into a map with numbers as Double, so {"itm": 7} stores
            // 7.0. The item goes into its own "cat" with no alert, toggle or increment.
            HashMap<String, Object> item = gson.fromJson(args.get(0), HashMap.class);
            addElementToFavorites(item, "", "", "", false, false, false);
        } catch (Exception e) {
            DebugClass.Log("Error favitem: " + Log.getStackTraceString(e));
        }
    }

    public void favitems_(ArrayList<String> args) {
        try {
            Gson gson = new Gson();
            // Each object of the JSON array is added the same way; a parse failure is only logged.
            ArrayList<LinkedTreeMap<String,Object>> items = gson.fromJson(args.get(0), ArrayList.class);
            if (items.size() > 0) {
                for (int i=0; i < items.size(); i++) {
                    LinkedTreeMap<String,Object> item = items.get(i);
                    addElementToFavorites(new HashMap<String, Object>(item), "", "", "", false, false, false);
                }
            }
        } catch (Exception e) {
            DebugClass.Log("Error favitems: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Lowers "qt" by the value for every favorite with this "itm" and key, across every preference
     * whose name contains "appc_favs". Quantities of 0 or less are removed; for example, qt "5"
     * minus 2 gives "3", while minus 6 removes the entry.
     */
    public void decrementFavsWithItm_key_withValue(String itm, String decrementKey, float value) {
        DebugClass.Log("Decrementing items with itm:"+itm+" key:"+decrementKey+" value:"+value);
        Set<String> prefsKeys = ACoreServices.getKeysSharedPreferences();
        for (String categoryName : prefsKeys) {
            if (categoryName.contains("appc_favs")) {
                DebugClass.Log("Searching in category " + categoryName.replace("appc_favs",""));

                ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>) ACoreServices.getFromSharedPreferences(categoryName, new ArrayList<HashMap<String, Object>>());
                // Loops over a copy so that entries can be removed from favs during the loop.
                ArrayList<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>(favs);

                // Search for the element with itm==itm AND appc_favs_key==decrementKey
                for (int i = 0; i < temp.size(); i++) {
                    HashMap<String, Object> fv = temp.get(i);
                    if (fv.get("itm").equals(itm) && fv.get("appc_favs_key").equals(decrementKey)) {
                        if (fv.get("qt") != null) {
                            // When the stored qt does not parse, newQt stays at minus the value,
                            // so a positive value removes the entry.
                            float newQt = 0-value;
                            try {
                                newQt = Float.parseFloat(fv.get("qt") != null ? fv.get("qt").toString() : "0") - value;
                            } catch (Exception e) { }
                            if (newQt <= 0) {
                                DebugClass.Log("Found! Removing...");
                                favs.remove(fv);
                            } else {
                                String format = "#";
                                // Reformatted with the entry's own "qtdec" places, as in
                                // addElementToFavorites.
                                if (getVarValueInteger(fv,fv,"qtdec",0) > 0) {
                                    format += ".";
                                    for (int j=0; j < getVarValueInteger(fv,fv,"qtdec",0); j++) {
                                        format += "#";
                                    }
                                }
                                fv.put("qt", (new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US))).format(newQt));
                                DebugClass.Log("Found! Decrementing...");
                            }
                        } else {
                            // A matching favorite without a quantity is removed.
                            favs.remove(fv);
                            DebugClass.Log("Found with no quantity! Removing...");
                        }
                        // Saved after each match, so every change is stored even if a later entry
                        // fails.
                        ACoreServices.addToSharedPreferences(categoryName, favs);
                    }

                }

            }
        }
    }

    /**
     * Args are item, key, category and a decrement key; "any" matches every item or key. Each
     * removed favorite with a non-empty decrement key lowers matching favorites in all categories
     * by its own quantity, through decrementFavsWithItm_key_withValue.
     */
    public void rfav_k_c_dk_(ArrayList<String> args) {
        // An empty category suffix (an empty argument arrives as null) selects the base "appc_favs" list.
        String categoryName = "appc_favs" + (args.get(2) != null ? args.get(2) : "");
        ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>) ACoreServices.getFromSharedPreferences(categoryName, new ArrayList<HashMap<String, Object>>());
        ArrayList<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>(favs);

        // Search for the element with itm==args.get(0) AND appc_favs_key==args.get(1)
        for (int i = 0; i < temp.size(); i++) {
            HashMap<String, Object> fv = temp.get(i);
            // Reads as: (item equals arg 0, or arg 0 is "any") and (stored key equals arg 1, or
            // arg 1 is "any").
            if ((fv.get("itm") != null && getString(fv, "itm").equals(args.get(0)) || args.get(0).equals("any")) &&
                    (fv.get("appc_favs_key") != null && getString(fv, "appc_favs_key").equals(args.get(1)) || args.get(1).equals("any"))) {
                favs.remove(fv);
                if (!args.get(3).equals("")) {
                    float qt = 0;
                    try {
                        qt = getVarValueFloat(fv,fv,"qt",0);
                    } catch (Exception e) {

                    }
                    decrementFavsWithItm_key_withValue((fv.get("itm") != null ? getString(fv, "itm") : ""), args.get(3), qt);
                }
            }
        }
        // The list is saved and the change broadcast even when nothing matched.
        ACoreServices.addToSharedPreferences(categoryName,favs);
        try {
            LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("favoritesChangedNotifications"));
        } catch (Exception e) {

        }
        if (shouldReloadOnAppear) {
            this.reloadData();
        }
    }

	public void rfav_c_(ArrayList<String> args) {
        // Args item and category, any key.
        rfav_k_c_dk_(new ArrayList<String>(Arrays.asList(args.get(0),"any",args.get(1),"")));
	}

    public void rfavk_c_(ArrayList<String> args) {
        // Args key and category, any item.
        rfav_k_c_dk_(new ArrayList<String>(Arrays.asList("any",args.get(0),args.get(1),"")));
    }

    public void rfav_(ArrayList<String> args) {
        // Item in the base category, any key.
        rfav_k_c_dk_(new ArrayList<String>(Arrays.asList(args.get(0),"any","","")));
    }

    public void rfavc_(ArrayList<String> args) {
        // Empties one category.
        rfav_k_c_dk_(new ArrayList<String>(Arrays.asList("any","any",args.get(0),"")));
    }

	/*
	 * args.get(0) is the URL, the remaining arguments are favorite categories
	 */
    public void sendfav_(ArrayList<String> args) {
		if (args.size()<2) {
			DebugClass.Log("At least two parameters required!");
		} else {
			// Each category's favorites go as a JSON string under the category name, or under
			// "favs" for a null category; for example, "cart" sends data["cart"] = "[...]".
			HashMap<String,Object> data = new HashMap<String, Object>();
			for (int i=1; i < args.size(); i++) {
                ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>) ACoreServices.getFromSharedPreferences("appc_favs" + (args.get(i) != null ? args.get(i) : ""), new ArrayList<HashMap<String, Object>>());
                JSONArray mJSONArray = new JSONArray(favs);
                data.put((args.get(i) == null ? "favs": (args.get(i))), mJSONArray.toString());
			}

            // The result is pushed as a new view, like p_.
            NavigatorController nav = new NavigatorController(parentActivity);
            DataRequest request = new DataRequest(args.get(0), nav, localizedString("Loading"));
            if (dispatch != null) {
                request.dispatch = dispatch;
            }
            request.data= data;
            nav.delegate = this;
            nav.request = request;
            nav.navigate();
		}
	}

    /**
     * Takes the selected element's "itm", key and "cat", then args type, alternative type and
     * refresh flag.
     */
    public void tfavtselt_at_r_(ArrayList<String> args) {
        if (selectedItem == -1) {
            DebugClass.Log("No selected item!");
        } else {
            HashMap<String, Object> element = elements.get(selectedItem);
            tfavt_k_c_t_at_r_(new ArrayList<String>(Arrays.asList(
                    getString(element,"itm"),
                    getVarValueString(element, element, "appc_favs_key", "any"),
                    getVarValueString(element, element, "cat", ""),
                    args.get(0),
                    args.get(1),
                    args.get(2)
            )));
        }
    }

    /**
     * Like tfavtselt_at_r_, but the category comes from arg 0.
     */
    public void tfavtselc_t_at_r_(ArrayList<String> args) {
        if (selectedItem == -1) {
            DebugClass.Log("No selected item!");
        } else {
            HashMap<String, Object> element = elements.get(selectedItem);
            tfavt_k_c_t_at_r_(new ArrayList<String>(Arrays.asList(
                    getString(element,"itm"),
                    getVarValueString(element, element, "appc_favs_key", "any"),
                    args.get(0),
                    args.get(1),
                    args.get(2),
                    args.get(3)
            )));
        }
    }

    /**
     * Args are item, key, category, type, alternative type and refresh flag. Matching favorites
     * switch their "appc_favs_type": one equal to the type becomes the alternative, and any other
     * becomes the type. For example, "wish" with type "wish" and alternative "cart" becomes
     * "cart".
     */
    public void tfavt_k_c_t_at_r_(ArrayList<String> args) {
        String categoryName = "appc_favs" + (args.get(2) != null ? args.get(2) : "");
        ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>) ACoreServices.getFromSharedPreferences(categoryName, new ArrayList<HashMap<String, Object>>());
        for (int i=0; i < favs.size(); i++) {
            HashMap<String,Object> fv = favs.get(i);
            // Search for the element with itm==args.get(0) AND appc_favs_key==args.get(1)
            if ((fv.get("itm").equals(args.get(0)) || args.get(0).equals("any")) &&
                    ((fv.get("appc_favs_key") != null && fv.get("appc_favs_key").equals(args.get(1)) || args.get(1).equals("any")))) {
                if (fv.get("appc_favs_type").equals(args.get(3))) {
                    fv.put("appc_favs_type",args.get(4));
                } else {
                    fv.put("appc_favs_type",args.get(3));
                }
            }
        }
        ACoreServices.addToSharedPreferences(categoryName, favs);

        // "1" redraws the screen with a quiet refresh.
        if (args.get(5).equals("1")) {
            // Redraw current screen
            qrefresh(null);
        }
    }

    /**
     * Args are a key followed by value and key pairs. For each element whose "::"-separated "key"
     * list contains the key, the first argument is replaced by the element's index and rpa_
     * applies the pairs. For example, element 3 with "a::b" and ["b", "Hello", "t"] sets its "t"
     * to "Hello".
     */
    public void rpsk_(ArrayList<String> args) {
        if (args.size() < 3) {
            DebugClass.Log("rpsk_ Insufficient arguments");
        } else {
            String key = args.get(0);
            for (int i=0; i < elements.size(); i++) {
                HashMap<String,Object> element = elements.get(i);
                if (element.get("key") != null) {
                    String elementkey = element.get("key").toString();
                    ArrayList<String> ekeys = new ArrayList<String>();
                    String[] temp = elementkey.split("::",-1);
                    for (int j=0; j < temp.length; j++) {
                        if (temp[j].length()>0) ekeys.add(temp[j]);
                    }
                    for (int k=0; k < ekeys.size(); k++) {
                        if (ekeys.get(k).equals(key)) {
                            // The same list is reused, so its first slot always holds the index of
                            // the element being changed.
                            args.remove(0);
                            // Transfer arguments to rpa_
                            args.add(0,""+elements.indexOf(element));
                            rpa_(args);
                        }
                    }
                }
            }

            // Redraws once after all changes.
            reloadData();
        }
    }

    public void reloadData() {
        // Subclasses override this
    }

    /**
     * Args are an element index followed by value and key pairs, value first. For example, ["0",
     * "New title", "t", "x_y", "a"] sets "t" to "New title" and "a" to "x:y".
     */
    public void rpa_(ArrayList<String> args) {
        if (args.size() < 3) {
            DebugClass.Log("rpa_ Insufficient arguments");
        } else {
            HashMap<String,Object> element = elements.get(Integer.parseInt(args.get(0)));
            if (element == null) {
                DebugClass.Log("No view found!");
            } else {
                // (size - 1) / 2 pairs; a trailing value without a key is ignored.
                for (int i=0; i < (args.size()-1)/2; i++) {
                    String key = args.get(i*2+2);
                    String value = args.get(i*2+1);
                    // In "pr" and "rspr", "__" stands for "::", so "p1__p2" becomes "p1::p2"; in
                    // "a" and "rsa", each "_" stands for ":".
                    if (key.equals("pr") || key.equals("rspr")) {
                        value = value.replace("__","::");
                    } else {
                        if (key.equals("a") || key.equals("rsa")) {
                            value = value.replace("_",":");
                        }
                    }
                    DebugClass.Log("Setting value " + value + " for property " + key);
                    if (value == null) value = "";
                    element.put(key,value);
                }
            }
        }
    }

    /**
     * Shows the HUD, finds the current position on a worker thread and posts it with the
     * destination to GetLocation. Args are either latitude and longitude, or one value holding
     * both, separated by "::" or a space, such as "52.5 13.4".
     */
    public void dirl_l_(final ArrayList<String> args) {
        getLocation = new GetLocation(parentActivity);
        HudManager.getInstance().showHud();
        new Thread() {
            public void run() {
                UtilitiesClass.Coordinates coords = UtilitiesClass.getGPS(Criteria.ACCURACY_COARSE);
                // Hand the result to the handler on the main thread
                Message msg = Message.obtain();
                ArrayList<Object> toSend = new ArrayList<Object>();
                if (args.size() == 2) {
                    toSend.add(args);
                } else {
                    String latlon = args.get(0);
                    toSend.add(new ArrayList(Arrays.asList(latlon.contains("::") ? latlon.split("::", -1) : latlon.split(" ", -1))));
                }
                toSend.add(coords);

                msg.obj = toSend;
                GenericViewController.getLocation.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Schedules a local notification and stores it. Args are text, time in epoch seconds, minutes
     * before, repeat pattern, sound, image, action and action params.
     */
    public void spn_d_b_r_s_i_a_pr_(ArrayList<String> args) {
        String alarmText = args.get(0);
        String alarmDate = args.get(1);
        String alarmBefore = args.get(2);
        String repeatPattern = args.get(3);
        String soundPath = args.get(4);
        String notificationImage = args.get(5);
        String action = args.get(6);
        String actionParameters = args.get(7);

        Intent intent = new Intent(parentActivity, AlarmReceiver.class);
        intent.putExtra("alarm_message", alarmText);

        Calendar cal = Calendar.getInstance();
        // Seconds become milliseconds; the minutes before are truncated, so "7.9" moves the alarm
        // 7 minutes earlier, and the seconds field is zeroed.
        cal.setTimeInMillis(Long.parseLong(alarmDate) * 1000L);
        cal.add(Calendar.MINUTE, -(int)Float.parseFloat(alarmBefore));
        cal.set(Calendar.SECOND,0);

        // The request code is epoch milliseconds cast to int, as in spn_d_b_, so that two alarms
        // set within a second keep apart. It is stored as the uid so that cpn_ can rebuild the
        // same PendingIntent.
        int reqCode = (int)System.currentTimeMillis();
        intent.putExtra("uid",""+reqCode);
        PendingIntent sender = PendingIntent.getBroadcast(parentActivity, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the AlarmManager service
        AlarmManager am = (AlarmManager) parentActivity.getSystemService(Context.ALARM_SERVICE);

        Long alarmTime = cal.getTimeInMillis();
        // A time already past moves one day later.
        if (alarmTime < System.currentTimeMillis()) alarmTime+= AlarmManager.INTERVAL_DAY;

        // Any non-empty repeat pattern repeats the alarm daily.
        if (repeatPattern != null && !repeatPattern.equals("")) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, sender);
            DebugClass.Log("LOCAL_ALARMS: setting recurring alarm");
        } else {
            am.set(AlarmManager.RTC_WAKEUP, alarmTime, sender);
            DebugClass.Log("LOCAL_ALARMS: setting single fire alarm");
        }


        // Stored with the request code as uid, so cpn_, apn_ and rpn_ can find it again.
        ArrayList<LCSNotifications.LocalNotification> notifs = (ArrayList<LCSNotifications.LocalNotification>) ACoreServices.getFromSharedPreferences("appc_notifs", new ArrayList<LCSNotifications.LocalNotification>());

        LCSNotifications.LocalNotification temp = new LCSNotifications.LocalNotification();
        temp.alertBody = alarmText;
        temp.fireDate = alarmTime;
        temp.finalDate = new Date(alarmTime);
        temp.soundPath = soundPath;
        temp.notificationImage = notificationImage;
        temp.action = action;
        temp.parameters = actionParameters;
        temp.active = true;
        temp.repeatPattern = repeatPattern;
        temp.uid = "" + reqCode;
        notifs.add(temp);

        ACoreServices.addToSharedPreferences("appc_notifs", notifs);
        try {
           LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("notificationsChangedNotifications"));
           } catch (Exception e) {
           e.printStackTrace();
        }

    }

	/*
	 * spn_d_b_ schedule local push notification
		
		$0=message
		$1=date
		$2=minutes before
	 */
    public void spn_d_b_(ArrayList<String> args) {
        // Parses arg 1 as "yyyy-MM-dd HH:mm:ss" in the US locale, adds the timezone hours from
        // UtilitiesClass.getTimezone(), then subtracts arg 2 minutes. Only a parse error is caught
        // and logged.
        Intent intent = new Intent(parentActivity, AlarmReceiver.class);
        intent.putExtra("alarm_message", args.get(0));
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
            Date data = dateFormat.parse(args.get(1));

            Calendar cal = Calendar.getInstance();
            cal.setTime(data);
            cal.add(Calendar.HOUR_OF_DAY, Integer.parseInt(UtilitiesClass.getTimezone()));
            cal.add(Calendar.MINUTE, -(int)Float.parseFloat(args.get(2)));
            // The request code doubles as the uid, as in spn_d_b_r_s_i_a_pr_.
            int reqCode = (int)System.currentTimeMillis();
            intent.putExtra("uid",""+reqCode);

            PendingIntent sender = PendingIntent.getBroadcast(parentActivity, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Get the AlarmManager service
            AlarmManager am = (AlarmManager) parentActivity.getSystemService(Context.ALARM_SERVICE);

            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);


            ArrayList<LCSNotifications.LocalNotification> notifs = (ArrayList<LCSNotifications.LocalNotification>) ACoreServices.getFromSharedPreferences("appc_notifs", new ArrayList<LCSNotifications.LocalNotification>());


            LCSNotifications.LocalNotification temp = new LCSNotifications.LocalNotification();
            temp.alertBody = args.get(0);
            temp.fireDate = cal.getTimeInMillis();
            temp.finalDate = data;
            temp.active = true;
            temp.uid = "" + reqCode;
            notifs.add(temp);


            ACoreServices.addToSharedPreferences("appc_notifs", notifs);
            try {
                LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("notificationsChangedNotifications"));
            } catch (Exception e) {

            }
        } catch (ParseException e) {
            DebugClass.Log("Cannot set local push notification: " + e);
        }

    }

    /*
     * cpn_ cancel local push notification
     *
     * $0=UID
     */
    public void cpn_(ArrayList<String> args) {
        ArrayList<LCSNotifications.LocalNotification> elements = (ArrayList<LCSNotifications.LocalNotification>) ACoreServices.getFromSharedPreferences("appc_notifs", new ArrayList<LCSNotifications.LocalNotification>());
        for (int i = 0; i < elements.size(); i++) {
            LCSNotifications.LocalNotification aNotif = elements.get(i);
            // The PendingIntent is rebuilt with the same request code and target, which makes it
            // match the scheduled one for cancel(); extras play no part in that match.
            if (aNotif.uid.equals(args.get(0))) {
                Intent intent = new Intent(parentActivity, AlarmReceiver.class);
                intent.putExtra("alarm_message", aNotif.alertBody);
                PendingIntent sender = PendingIntent.getBroadcast(parentActivity, Integer.parseInt(aNotif.uid), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) parentActivity.getSystemService(Context.ALARM_SERVICE);
                am.cancel(sender);
                DebugClass.Log("LOCAL_ALARMS: cancelled alarm");
                // The entry is kept, marked inactive and moved to the end of the list.
                elements.remove(aNotif);
                aNotif.active=false;
                elements.add(aNotif);
                ACoreServices.addToSharedPreferences("appc_notifs", elements);
                break;
            }
        }
        try {
            LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("notificationsChangedNotifications"));
        } catch (Exception e) {

        }

    }

	// notification actions
	public void apn_(ArrayList<String> args)
	{
		// Reschedules a stored notification and marks it active again; it moves to the end of the
		// list.
		ArrayList<LCSNotifications.LocalNotification> elements=(ArrayList<LCSNotifications.LocalNotification>)ACoreServices.getFromSharedPreferences("appc_notifs", new ArrayList<LCSNotifications.LocalNotification>());
		for (int i=0; i<elements.size(); i++) {
			LCSNotifications.LocalNotification aNotif=elements.get(i);
			if (aNotif.uid.equals(args.get(0))) {
				Intent intent = new Intent(parentActivity, AlarmReceiver.class);
				intent.putExtra("alarm_message", aNotif.alertBody);
				// The uid is the request code, as in cpn_ and rpn_, so that they cancel this alarm.
				int reqCode=Integer.parseInt(aNotif.uid);
				intent.putExtra("uid", aNotif.uid);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(parentActivity, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) parentActivity.getSystemService(Context.ALARM_SERVICE);
				Long alarmTime=aNotif.fireDate;
				//if the alarm time has already passed, move it one day ahead
				if (alarmTime<System.currentTimeMillis())
				{
					alarmTime+=AlarmManager.INTERVAL_DAY;
				}
				
				// Daily repeat when a repeat pattern is stored, otherwise a single alarm.
				if (aNotif.repeatPattern!=null && !aNotif.repeatPattern.equals(""))
				{
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, pendingIntent);
					DebugClass.Log("LOCAL_ALARMS: setting recurring alarm");
				} else
				{
					alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
					DebugClass.Log("LOCAL_ALARMS: setting single fire alarm");
				}
				elements.remove(aNotif);
				aNotif.active=true;
				elements.add(aNotif);
				//update on disk
				ACoreServices.addToSharedPreferences("appc_notifs", elements);
				break;
			}
		}
		try
		{
			LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("notificationsChangedNotifications"));
		} catch (Exception e)
		{
			
		}
	}

	public void rpn_(ArrayList<String> args)
	{
		// Cancels a stored notification and deletes it from the list.
		ArrayList<LCSNotifications.LocalNotification> elements=(ArrayList<LCSNotifications.LocalNotification>)ACoreServices.getFromSharedPreferences("appc_notifs", new ArrayList<LCSNotifications.LocalNotification>());
		for (int i=0; i<elements.size(); i++) {
			LCSNotifications.LocalNotification aNotif=elements.get(i);
			if (aNotif.uid.equals(args.get(0))) {
				Intent intent = new Intent(parentActivity, AlarmReceiver.class);
				intent.putExtra("alarm_message", aNotif.alertBody);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(parentActivity, Integer.parseInt(aNotif.uid), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) parentActivity.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
				DebugClass.Log("LOCAL_ALARMS: removed alarm");
				
				//remove from array
				elements.remove(aNotif);
				//update on disk
				ACoreServices.addToSharedPreferences("appc_notifs", elements);
				break;
			}
		}
		try
		{
			LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("notificationsChangedNotifications"));
		} catch (Exception e)
		{
			
		}
	}

	//select postpone
	public void spn_(ArrayList<String> args)
	{
		// Schedules a reminder for the selected element, using its "n" as text and its "dt" date,
		// arg 0 minutes earlier; an element without "dt" shows an alert.
		if (selectedItem>=0)
		{
			HashMap<String,Object> current = elements.get(selectedItem);
			if (current.get("dt")==null)
			{
				ArrayList<String> arg=new ArrayList<String>();
				arg.add("No date associated with item");
				alert_(arg);
			}
			else
			{
				ArrayList<String> arg=new ArrayList<String>();
				arg.add(""+current.get("n"));
				arg.add(""+current.get("dt"));
				arg.add(args.get(0));
				spn_d_b_(arg);
			}
			
			try
			{
				LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("notificationsChangedNotifications"));
			} catch (Exception e)
			{
				
			}
		}
	}

	//spn - default is 5
	public void spn(ArrayList<String> args)
	{
		ArrayList<String> arg=new ArrayList<String>();
		arg.add("5");
		spn_(arg);
	}

	//shows the store window for a product, or buys it directly; the 4th argument is the product type
	public void sswt_i_d_t_(ArrayList<String> args)
	{		
		if (GlobalSettings.billingEnabled)
		{
			// Without direct buy the store window opens with the args; with it, arg 3 picks the
			// type, where 2 and 4 are subscriptions.
			if (GlobalSettings.directBuy==false)
			{
				StoreWindow sw=new StoreWindow(parentActivity, args);
				sw.show();
			} else
			{
				int type=Integer.parseInt(args.get(3));
				boolean isSubscription=false;
				if (type==2 || type==4)
				{
					isSubscription=true;
				}
				// A subscription is requested only when subscription billing is on; otherwise
				// nothing happens. Both requests buy GlobalSettings.storeAction.product, not a
				// product from the args.
				if (isSubscription && GlobalSettings.subscriptionBillingEnabled)
				{
					BillingController.requestSubscription(parentActivity, GlobalSettings.storeAction.product, true, null);
				} else if (!isSubscription)
				{
					BillingController.requestPurchase(parentActivity, GlobalSettings.storeAction.product, true, null);
				}
			}
		} else
		{
			ArrayList<String> alert=new ArrayList<String>();
			alert.add("Cannot make purchases on this device!");
			alert_(alert);
		}
	}

	public void activateProduct_uses_until_receipt_(ArrayList<String> args)
	{
		// Args are product, uses and expiry; the product's secured bundle is what the "prod" and
		// "nprod" element rules check.
		String product=args.get(0);
		String uses=args.get(1);
		String until=args.get(2);
		
		//stored info for product: 
		//#uses
		//#until
		SecuredStorage.putSecuredBundle(product, "uses", uses);
		SecuredStorage.putSecuredBundle(product, "until", until);
		
		//perform action if needed
		if (GlobalSettings.storeAction!=null)
		{
			// The action waiting on the purchase runs once, against its own target, and is then
			// cleared.
			new ActionManager().performAction(GlobalSettings.storeAction, GlobalSettings.storeAction.target);
			GlobalSettings.storeAction=null;
		}

		//confirm processing
		BillingController.confirmPurchases(parentActivity);
	}

	public void deactivateProduct_(ArrayList<String> args)
	{
		// Removing the bundle makes "prod" elements disappear and "nprod" elements appear on their
		// next processing.
		String product=args.get(0);
		//stored for product: uses, until
		SecuredStorage.removeSecuredBundle(product);
		//confirm processing
		BillingController.confirmPurchases(parentActivity);
	}

	//calls a generic login method - shows a login dialog
	public void login(ArrayList<String> args)
	{
		try
		{
			// Any failure to show the dialog is ignored.
			SocialLoginDialog.getInstance().show(CoreGlobalSettings.getFragmentManager(), "sociallogindialog");
		} catch (Exception e)
		{
			
		}
	}

	//does login for the adapter with the given uid name
	public void li_(ArrayList<String> args)
	{
		// Logs in the first adapter whose uid name equals arg 0.
		for (int i=0; i<GlobalSettings.userManager.adapters.size(); i++)
		{
			UserManagerAdapter adapter=GlobalSettings.userManager.adapters.get(i);
			if (adapter.uidName().equals(args.get(0)))
			{
				adapter.login();
				break;
			}
		}
	}

	//does logout for the adapter with the given uid name
	public void lo_(ArrayList<String> args)
	{
		for (int i=0; i<GlobalSettings.userManager.adapters.size(); i++)
		{
			UserManagerAdapter adapter=GlobalSettings.userManager.adapters.get(i);
			if (adapter.uidName().equals(args.get(0)))
			{
				adapter.logout();
				break;
			}
		}
		// "logged" is set to "no" even when no adapter matched.
		GlobalSettings.userManager.setUserInfo("no", "logged");
	}

	//toggles login state for the adapter with the given uid name
	public void tl_(ArrayList<String> args)
	{
		for (int i=0; i<GlobalSettings.userManager.adapters.size(); i++)
		{
			UserManagerAdapter adapter=GlobalSettings.userManager.adapters.get(i);
			if (adapter.uidName().equals(args.get(0)))
			{
				// Switches the matching adapter between logged in and logged out.
				if (adapter.isLogged)
				{
					adapter.logout();
				} else
				{
					adapter.login();
				}
				break;
			}
		}
	}

	//sud:value:key - stores user info
	public void sud_k_(ArrayList<String> args)
	{
		// Arg 0 is the value and arg 1 the key, in the order of the handler's name.
		GlobalSettings.userManager.setUserInfo(args.get(0), args.get(1));
	}

	//rudk:key - removes a user info key
	public void rudk_(ArrayList<String> args)
	{
		GlobalSettings.userManager.removeUserInfoKey(args.get(0));
	}

	//alias for sud:k:
	public void setUserInfo_forKey_(ArrayList<String> args)
	{
		sud_k_(args);
	}

	//shares the current page element
	public void share(ArrayList<String> args)
	{
		share_(null);
	}

	//shares the current page element, with an optional provider
	public void share_(ArrayList<String> args)
	{		
		// Shares the element at index page, using its "n", "d", "url" and "i" as title, text, URL
		// and image, with an optional provider in arg 0.
		HashMap<String,Object> element=elements.get(page);
		share_t_u_i_s_(new ArrayList<String>(Arrays.asList(
				getVarValueString(element,element,"n",null), 
				getVarValueString(element,element,"d",null), 
				getVarValueString(element,element,"url",null), 
				getVarValueString(element,element,"i",null), 
				args!=null?args.get(0):null)));
	}

	public void share_t_u_(ArrayList<String> args) {
		share_t_u_i_s_at_al_ga_go_m_p_(args);
	}

    public void share_t_u_i_(ArrayList<String> args) {
            share_t_u_i_s_at_al_ga_go_m_p_(args);
    }

    public void share_t_u_i_s_(ArrayList<String> args) {
		share_t_u_i_s_at_al_ga_go_m_p_(args);
	}

	//share:title:text:url:image:provider:at:al:ga:go:m:p
	public void share_t_u_i_s_at_al_ga_go_m_p_(ArrayList<String> args)
	{		
		
		HashMap<String, Object> shareItem=new HashMap<String, Object>();
		
		// A missing title or text becomes empty, and a missing URL falls back to the app URL.
		shareItem.put("title", args.get(0)!=null?args.get(0):"");
		shareItem.put("text", args.size()>1 && args.get(1)!=null?args.get(1):"");
		shareItem.put("url", args.size()>2 && args.get(2)!=null?args.get(2):GlobalSettings.appUrl);
		if (args.size()>3) shareItem.put("itemimage", args.get(3)!=null?args.get(3):null);
		if (args.size()>4) shareItem.put("provider", args.get(4)!=null?args.get(4):null);
		// Optional extras are added only when given; the user manager logs in as needed and then
		// shares.
		shareItem.put("itemType", "content");
		if (args.size()>5 && args.get(5)!=null) shareItem.put("at", args.get(5));
		if (args.size()>6 && args.get(6)!=null) shareItem.put("al", args.get(6));
		if (args.size()>7 && args.get(7)!=null) shareItem.put("ga", args.get(7));
		if (args.size()>8 && args.get(8)!=null) shareItem.put("go", args.get(8));
		if (args.size()>9 && args.get(9)!=null) shareItem.put("m", args.get(9));
		if (args.size()>10 && args.get(10)!=null) shareItem.put("p", args.get(10));
		
		
		GlobalSettings.userManager.loginAndExecuteShare(shareItem);		
	}

	//SEARCH
	public void search(ArrayList<String> args)
	{		
		// Opens the search dialog with this view's avi and source name; any failure to show it is
		// ignored.
		HashMap<String,Object> xAction=new HashMap<String,Object>();
		xAction.put("act", "search");
		xAction.put("avi", configs.get("avi"));
		xAction.put("xmlname", paramXml);
		try
		{
			SearchDialog.getInstance(xAction).show(CoreGlobalSettings.getFragmentManager(), "searchdialog");
		} catch (Exception e)
		{
			
		}
	}

	public void advsearch(ArrayList<String> args)
	{		
		// Same as search with the action "advsearch".
		HashMap<String,Object> xAction=new HashMap<String,Object>();
		xAction.put("act", "advsearch");
		xAction.put("avi", configs.get("avi"));
		xAction.put("xmlname", paramXml);
		try
		{
			SearchDialog.getInstance(xAction).show(CoreGlobalSettings.getFragmentManager(), "searchdialog");
		} catch (Exception e)
		{
			
		}
	}

	//s:value:k:key:gid:GID - assign key/value to a global id 
	public void s_k_gid_(ArrayList<String> args)
	{
		// Args are value, key and group id.
		UtilitiesClass.putDataToGID(args.get(2), args.get(1), args.get(0));
	}

	//sgid:k1:v1:k2:v2...
	public void sgid_(ArrayList<String> args)
	{
		String gid=args.get(0);
		// Args must be a group id followed by complete pairs, an odd count of at least 3; anything
		// else stores nothing. For example, ["form", "a", "1", "b", "2"] stores two entries.
		if ((args.size()>1) && ((args.size()-1)%2==0))
		{
			for (int i=1; i<args.size(); i+=2)
			{
				UtilitiesClass.putDataToGID(gid, args.get(i+1), args.get(i));
			}
		}
	}

	//rgid:gid - removes all info stored in a global id
    public void rgid_(ArrayList<String> args)
    {
    	HashMap<String,Object> gidData=UtilitiesClass.getAllDataFromGID(args.get(0));
    	//search for A-IMG and reset it
    	for (Map.Entry<String, Object> entry: gidData.entrySet())
    	{
    		// For each image field of the group a "formImageChanged" broadcast goes out, before
    		// the whole group is removed.
    		if (entry.getValue().toString().equals("&A-IMG&"))
    		{
    			try
    			{
    				Intent intent=new Intent("formImageChanged");
    				intent.putExtra("gid", args.get(0));
    				intent.putExtra("gkey", entry.getKey());
    				LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(intent);
    			} catch (Exception e)
    			{
    				
    			}
    		}
    	}
    	UtilitiesClass.removeAllDataFromGid(args.get(0));	
    }

    //r:key:gid:GID - removes stored info at specified key in a global id
    public void r_gid_(ArrayList<String> args)
    {
    	// Removes key arg 0 from group arg 1 and broadcasts "formImageChanged" for it, whether or
    	// not it was an image.
    	UtilitiesClass.removeKeyFromGid(args.get(0), args.get(1));
    	try
    	{
    		Intent intent=new Intent("formImageChanged");
    		intent.putExtra("gid", args.get(1));
    		intent.putExtra("gkey", args.get(0));
    		LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(intent);
    	} catch (Exception e)
    	{
    		
    	}
    }

    //menu:mid - shows a menu with ID mid, or a menu defined as JSON in the arguments
	public void menu_(ArrayList<String> args)
	{
		String mid="";
		//put all together 'cause these were probably separated by commas
		for(String s : args) { mid+=s + "::"; }
		mid=mid.substring(0, mid.length()-2); //remove last 2 ::
		//either the params hold menu definitions as JSON, or they're just a menu id
		ArrayList<LinkedTreeMap<String,Object>> menuOptionsMap=null;
		ArrayList<HashMap<String,Object>> menuOptions=null;
		boolean menuElementsFromParams=false;
		try
		{
			 menuOptionsMap=(ArrayList<LinkedTreeMap<String,Object>>)new Gson().fromJson(mid, Object.class);
			 menuOptions=new ArrayList<HashMap<String,Object>>();
			 menuElementsFromParams=true;
		} catch (JsonSyntaxException | ClassCastException ex) //not JSON, or JSON that is no list (e.g. the id as a string)
		{
			
		}
		// A JSON list becomes the menu entries; anything else is taken as a menu id and matched
		// against the "me" entries.
		if (menuElementsFromParams && menuOptionsMap!=null) //ok, we have params and they parse OK
		{
			for (LinkedTreeMap<String,Object> temp: menuOptionsMap)
			{
				menuOptions.add(new HashMap<String,Object>(temp));
			}
		} else if (menuElements!=null) //we have menu items but we're not handling menu options, so there's probably an id here
		{
			
			menuOptions=new ArrayList<HashMap<String,Object>>();
			
			for (int i=0; i<menuElements.size(); i++)
			{
				HashMap<String,Object> element=menuElements.get(i);
				if (getVarValueString(element, element, "mid", "empty").equals(mid) && !getVarValueString(element, element, "t", "empty").equals("empty"))
				{
					menuOptions.add(element);
				}
			}
		}
		
		if (menuOptions!=null)
		{
			try
			{
				// The dialog is shown only when entries were built; any failure to show it is
				// ignored.
				MenuDialog.getInstance(menuOptions,this).show(CoreGlobalSettings.getFragmentManager(), "menuDialog");
			} catch (Exception e)
			{
				
			}
		}
	}

	//setl:locale - sets the language for the locale
	public void setl_(ArrayList<String> args)
	{
		DebugClass.Log("Setting locale "+args.get(0));
		UtilitiesClass.setLanguage(args.get(0));
	}

	// find key (appc_locale) in gid 
	public void setlgid_(ArrayList<String> args)
	{
		HashMap<String,Object> data=UtilitiesClass.dataForForm(args.get(0));
		// Every form key containing "appc_locale" sets the language to its value.
		for (Map.Entry<String, Object> entry: data.entrySet())
		{
			if (entry.getKey().contains("appc_locale"))
			{
				//we found the key
				setl_(new ArrayList<String>(Arrays.asList(entry.getValue().toString())));
			}
		}
	}

	//pag:XXXX
	public void pag_(ArrayList<String> args)
	{
		if (actionGroups!=null)
		{
			// Every action group whose "agn" equals arg 0 runs, in list order.
			for (int i=0; i<actionGroups.size(); i++) 
			{
				HashMap<String,Object> action=actionGroups.get(i);
				if (getVarValueString(action,action,"agn","").equals(args.get(0)))
				{
					ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(action), this);
				}
			}
		}
	}

	//counts favorites into the tab badge
	public void synctcfav_(ArrayList<String> args)
	{
		// Args are a tab index and category names. From the first argument containing "key:" on,
		// only favorites whose "appc_favs_type" equals the text after "key:" count, and that
		// argument is itself also read as a category name. For example, ["2", "cart", "wish"] puts
		// the sizes of both lists on tab 2.
		if(args.size() < 2)
		{
			DebugClass.Log("Insufficient arguments");
		}
		else
		{
			if(GlobalSettings.tabBarView!=null)
			{
				int index = Integer.parseInt(args.get(0));
				int total = 0;
				String validString = null;
				for(int i = 1; i < args.size(); i++)
				{
					if(args.get(i).contains("key:"))
					{
						validString = args.get(i).replace("key:", "");
					}
					ArrayList<HashMap<String,Object>> favs = (ArrayList<HashMap<String, Object>>) ACoreServices.getFromSharedPreferences("appc_favs"+args.get(i), new ArrayList<HashMap<String, Object>>());
					if(validString == null)
					{
						total += favs.size();
					}
					else
					{
						for(int j = 0; j < favs.size(); j++)
						{
							if(getString(favs.get(j), "appc_favs_type").equals(validString)) {
								total ++;
							}
						}
					}
				}
				
				TextViewCustomFont tempText = (TextViewCustomFont)	GlobalSettings.tabBarView.tabBarlinearLayout.getChildAt(index).findViewById(R.id.badgeText);
					
				// A total of 0 hides the badge and clears its stored text.
				if (total==0)
				{
					tempText.setCustomText(null);
					tempText.setVisibility(GONE);
					
					HashMap<String,Object> tempValue=GlobalSettings.tabBarView.tabBarElements.get(index);
					tempValue.put("badgeText", null);
				} else
				{
					tempText.setCustomText(""+total);
					tempText.setVisibility(VISIBLE);
					
					HashMap<String,Object> tempValue=GlobalSettings.tabBarView.tabBarElements.get(index);
					tempValue.put("badgeText", ""+total);
				}
							
				GlobalSettings.tabBarView.updateBadgeText();
			}
		}
	}

	//itc:count:index
    public void itc_i_(ArrayList<String> args)
    {
    	// Args are an amount and a tab index; an empty badge counts as 0, so "3" plus "2" shows
    	// "5".
    	if(GlobalSettings.tabBarView!=null)
		{
			TextViewCustomFont tempText = (TextViewCustomFont)	GlobalSettings.tabBarView.tabBarlinearLayout.getChildAt(Integer.parseInt(args.get(1))).findViewById(R.id.badgeText);
			int badgeCount=0;
			if (tempText.getText().length()==0)
			{
				badgeCount=0;
			} else
			{
				badgeCount=Integer.parseInt(tempText.getText().toString());
			}
			badgeCount+=Integer.parseInt(args.get(0));
			tempText.setCustomText(""+badgeCount);
			
			HashMap<String,Object> tempValue=GlobalSettings.tabBarView.tabBarElements.get(Integer.parseInt(args.get(1)));
			tempValue.put("badgeText", ""+badgeCount);
			
			tempText.setVisibility(VISIBLE);
			GlobalSettings.tabBarView.updateBadgeText();
		}
    }

    //dtc:count:index
    public void dtc_i_(ArrayList<String> args)
    {
    	// Like itc_i_ but subtracts; 0 or less hides the badge.
    	if(GlobalSettings.tabBarView!=null)
		{
			TextViewCustomFont tempText = (TextViewCustomFont)	GlobalSettings.tabBarView.tabBarlinearLayout.getChildAt(Integer.parseInt(args.get(1))).findViewById(R.id.badgeText);
			int badgeCount=0;
			if (tempText.getText().length()==0)
			{
				badgeCount=0;
			} else
			{
				badgeCount=Integer.parseInt(tempText.getText().toString());
			}
			badgeCount-=Integer.parseInt(args.get(0));
			
			if (badgeCount<=0)
			{
				tempText.setCustomText(null);
				tempText.setVisibility(GONE);
				
				HashMap<String,Object> tempValue=GlobalSettings.tabBarView.tabBarElements.get(Integer.parseInt(args.get(1)));
				tempValue.put("badgeText", null);
			} else
			{
				tempText.setCustomText(""+badgeCount);
				tempText.setVisibility(VISIBLE);
				
				HashMap<String,Object> tempValue=GlobalSettings.tabBarView.tabBarElements.get(Integer.parseInt(args.get(1)));
				tempValue.put("badgeText", ""+badgeCount);
			}
			
			GlobalSettings.tabBarView.updateBadgeText();
		}
    }

    //ctci:index
    public void ctci_(ArrayList<String> args)
    {
    	// Hides and clears the badge of the tab at arg 0.
    	if(GlobalSettings.tabBarView!=null)
		{
			TextViewCustomFont tempText = (TextViewCustomFont)	GlobalSettings.tabBarView.tabBarlinearLayout.getChildAt(Integer.parseInt(args.get(0))).findViewById(R.id.badgeText);
			tempText.setCustomText(null);
			tempText.setVisibility(GONE);
			
			HashMap<String,Object> tempValue=GlobalSettings.tabBarView.tabBarElements.get(Integer.parseInt(args.get(0)));
			tempValue.put("badgeText", null);
			
			GlobalSettings.tabBarView.updateBadgeText();
		}
    }

    //rs:key - removes a value for a key in the data store
    public void ss_k_(ArrayList<String> args)
    {
    	// Writes into the "datastore" bundle that the "sk" and "nsk" rules and secure-key
    	// navigation read.
    	SecuredStorage.putSecuredBundle("datastore", args.get(1), args.get(0));
    }

    public void rs_(ArrayList<String> args)
    {
    	// Removes key arg 0 from the datastore.
    	SecuredStorage.removeSecuredBundleKey("datastore", args.get(0));
    }

    //allowo:orientation - "p" portrait, "l" landscape, "pl" both
    public void allowo_(ArrayList<String> args)
    {
    	// Only full-size views change the orientation; inside a widget the call does nothing.
    	if (widgetParent==null)
    	{
    		if (args.get(0).equals("p"))
    		{
    			portraitAllowed=true;
    			landscapeAllowed=false;
    			GlobalSettings.currentOrientationIsLandscape=false;
    			UtilitiesClass.setOrientation(parentActivity, 2);
    		} else if (args.get(0).equals("l"))
    		{
    			portraitAllowed=false;
    			landscapeAllowed=true;
    			GlobalSettings.currentOrientationIsLandscape=true;
    			UtilitiesClass.setOrientation(parentActivity, 1);
    		} else if (args.get(0).equals("pl"))
    		{
    			portraitAllowed=true;
    			landscapeAllowed=true;
    			UtilitiesClass.setOrientation(parentActivity, 0);
    			if (UtilitiesClass.getHeight()<UtilitiesClass.getWidth())
    			{
    				GlobalSettings.currentOrientationIsLandscape=true;
    			} else
    			{
    				GlobalSettings.currentOrientationIsLandscape=false;
    			}
    		}
    	}
    }

    //tlv:yes|no - toggles menu visibility
    public void tlv_(ArrayList<String> args)
	{
		// Shows the toolbar for "yes" and hides it for any other value.
		if (args.get(0).equals("yes"))
		{
			mMenu.setVisibility(true);
		} else
		{
			mMenu.setVisibility(false);
		}
	}

    //allowsleep:yes|no - toggles ability of device to sleep
    public void allowsleep_(ArrayList<String> args)
    {
    	// "yes" lets the screen turn off; any other value keeps it on.
    	if (args.get(0).equals("yes"))
    	{
    		parentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	} else
    	{
    		parentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    }

    //dropads:message
    public void dropads_(ArrayList<String> args)
    {
    	// Creates the bundle that stops ads from being set up on later configures, then shows the
    	// message.
    	SecuredStorage.putSecuredBundle("dropads", "purchased", "yes");
    	alert_(args);
    }

    //RESTORE
    public void restoreprod(ArrayList<String> args)
    {
    	// Shows the HUD and asks billing to restore earlier purchases.
    	if (GlobalSettings.billingEnabled)
    	{
    		HudManager.getInstance().showHud();
    		BillingController.restoreTransactions(parentActivity);
    	} else
    	{
    		ArrayList<String> alert=new ArrayList<String>();
			alert.add("Cannot restore purchases on this device!");
			alert_(alert);    		
    	}
    }

	public void ei_send_(ArrayList<String> args) {
		// A fresh controller is created on each call and prepares the request to the source in arg
		// 1.
		GlobalSettings.aviaryEditSend = new NavigatorController(parentActivity);
		if(!GlobalSettings.aviaryEditSend.started) {
			GlobalSettings.aviaryEditSend.delegate = this;
			
			DataRequest r = new DataRequest(args.get(1), GlobalSettings.aviaryEditSend, localizedString("Loading")); 
			
			GlobalSettings.aviaryEditSend.request = r;
		}

		// The copied picture goes to the phone's image editor; its result (request code 4) is sent
		final File image = new File(CoreGlobalSettings.getIntFilesDir() + "aviarytemp.tmp");
		// Copies asset arg 0 to the temp file in the background, then opens it in an image editor
		// for result code 4; the overridden onPostExecute calls super so the HUD is hidden.
		new loadLocalImageForAviary() {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (image.exists()) {
					Intent intent = new Intent(Intent.ACTION_EDIT);
					intent.setDataAndType(Uri.fromFile(image), "image/*");
					parentActivity.startActivityForResult(intent, 4);
				}
			}
		}.execute(args.get(0));
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void addScripts() {
		DebugClass.Log("adding js");
		// Without functions, the previous WebView stays as it was.
		if(functions == null) { return; }
		if(functions.size() == 0) { return; }
		
		String js = "<script>\r";
		
		js += "function aps_url(url){var iframe = document.createElement(\"IFRAME\");iframe.setAttribute(\"src\", url);document.documentElement.appendChild(iframe);iframe.parentNode.removeChild(iframe);iframe = null;}\r";
		
		for(int i=0; i < functions.size(); i++) {
			HashMap<String, Object> fn = functions.get(i);
			
			// Each entry becomes "function name(args) {content}", with "::" in args turned into
			// commas; for example, name "greet" and args "a::b" give function greet(a,b).
			js += "function " + fn.get("name") + "(";
			
			if(fn.get("args") != null) {
				js += fn.get("args").toString().replace("::", ",");
			}
			
			js += ") {";
			js += fn.get("content");
			js += "\r}\r";
		}
		
		js += "</script>";
		
		String toLog = "Adding functions: "+js.replace("\r", "").replace("\n","").replace("\r\n","");
		DebugClass.Log(toLog);
		
		// A new WebView replaces the old one on every call; it is never added to the layout.
		if(functionsContainer != null) { functionsContainer = null; }
		functionsContainer = new WebView(parentActivity);
		functionsContainer.getSettings().setJavaScriptEnabled(true);
		functionsContainer.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onLoadResource(WebView view, String url) {
				// A URL with the action scheme becomes an action: its host with "." as "_" is the
				// action name, for example show.detail gives show_detail. With a query, a trailing
				// "_" is added, the query fills the parameters and the fragment names the target
				// avi.
				if(url.startsWith("minevel-act")) {
					HashMap<String, Object> query = new HashMap<String, Object>();

					Uri myUri = Uri.parse(url);
					if(myUri.getHost() != null)	{ query.put("a", myUri.getHost().replace(".", "_")); }

					if(myUri.getQuery() != null) {
		    			String act_fn = GenericViewController.getVarValueString(query, query, "a", null);
		    			if(act_fn != null) {
		    				if(!act_fn.endsWith("_")) {
		    					act_fn += "_";
		    				}
		    				query.put("a", act_fn);
		    			}
		    			
		    			// Spaces are encoded as %20 first, because URI.create rejects them.
		    			List<NameValuePair> params = URLEncodedUtils.parse(URI.create(url.replaceAll(" ", "%20")), "UTF-8");
		    			
		    			// Check if single parameter, treat as pr
		    			if(params.size() == 1 && params.get(0).getValue() == null) {
		    				query.put("pr", params.get(0).getName());
		    			}
		    			else {
		    				for(int i=0; i < params.size(); i++) {
		    	    			NameValuePair param = params.get(i);
		    	    			query.put(param.getName(), param.getValue());
		    	    		}
		    			}
		    		}
					
					Action act = ActionManager.actionFromDictionary(query);
					act.target = GenericViewController.this;
					
					if(myUri.getFragment() != null) {
						act.targetAvi = myUri.getFragment();
					}

					ActionManager.getInstance().performAction(act);
				}
				else if(url.startsWith("tel:")) {
					// tel: URLs call through call_, and mailto: URLs compose a mail through
					// e_t_b_.
					call_(new ArrayList<String>(Arrays.asList(new String[] {url.substring(4)})));
				}
				else if(url.startsWith("mailto:")) {
					MailTo mt = MailTo.parse(url);
					e_t_b_(new ArrayList<String>(Arrays.asList(new String[] {mt.getTo(), mt.getSubject(), mt.getBody()})));
				}				
				
				// Every resource load is stopped after it has been handled.
				view.stopLoading();
			}
			
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        Toast.makeText(parentActivity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
		    }
		});
		// The asset folder is the base URL, so relative paths in the script resolve to app assets.
		functionsContainer.loadDataWithBaseURL("file:///android_asset/", js, "text/html", "UTF-8", null);
	} 

	// Escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJs(String value) {
		// Backslashes are escaped first so that the escapes added after them are not doubled;
		// "it's" becomes "it\'s".
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}

	/**
	 * Calls a function from the script WebView. Arg 0 is its name and each further argument
	 * becomes a JavaScript value: [gid:X] an object of the form's fields, [key:K] a datastore
	 * value, [elements] the elements as JSON, [favc:C] a favorites list as JSON, anything else a
	 * quoted string.
	 */
	public void func_(ArrayList<String> args) {
		if(functionsContainer == null) {
			DebugClass.Log("No functions defined!");
			return;
		}
		
		if(args.size() == 0) {
			DebugClass.Log("Function name required!");
			return;
		}
		
		String function = new String();
		// Removing the name changes the caller's list.
		String functionName = args.remove(0);
		ArrayList<String> arguments = new ArrayList<String>();
		
		for(int i=0; i < args.size(); i++) {
			String argument = args.get(i);
			if(argument == null) { argument = ""; }
			
			if(argument.contains("[gid:")) {
				HashMap<String, Object> formData = UtilitiesClass.dataForForm(argument.replace("[gid:", "").replace("]", ""));
				
				// Builds an object literal with unquoted keys; the trailing comma before "}" is
				// accepted by JavaScript.
				argument = "{";
				for (Map.Entry<String, Object> entry : formData.entrySet()) {
					argument += entry.getKey() + ":'" + escapeJs(String.valueOf(entry.getValue())) + "',";
				}
				argument += "}";
				
				arguments.add(argument);
			}
			else if(argument.contains("[key:")) {
				HashMap<String, Object> secStore = SecuredStorage.getSecuredBundle("datastore");
				
				if(secStore == null) { secStore = new HashMap<String, Object>(); }
				Object data = secStore.get(argument.replace("[key:", "").replace("]", ""));
				
				if(data != null) {
					arguments.add("'"+escapeJs(data.toString())+"'");
				}
				else {
					arguments.add("''");
				}
			}
			else if(argument.contains("[elements]")) {			
				Gson gson = new Gson();
				arguments.add(gson.toJson(elements));
				
			}
			else if(argument.contains("[favc:")) {
				String category = argument.replace("[favc:", "").replace("]", "");
				ArrayList<HashMap<String,Object>> cfavs = (ArrayList<HashMap<String,Object>>) ACoreServices.getFromSharedPreferences("appc_favs"+category, new ArrayList<HashMap<String,Object>>());
		    	String jsonString = (new Gson()).toJson(cfavs);
				
				arguments.add(jsonString);
			}
			else {
				arguments.add("'"+escapeJs(argument)+"'");
			}
		}
		
		function += functionName+"(";
		function += UtilitiesClass.implode(arguments, ",");
		function += ")";
		
		DebugClass.Log("Calling function: "+function);
		// For example, ["greet", "Bob", "[key:token]"] with "abc" stored under token runs
		// greet('Bob','abc').
		functionsContainer.loadUrl("javascript:"+function+";");
	}

	/**
	 * Downloads image arg 0 on a worker thread, saves it as a PNG named by the current time in the
	 * public pictures folder, and asks the media scanner to list it.
	 */
	public void si_(ArrayList<String> args) {
		new Thread() {
		    public void run() {
		    	File internalFile = new File(Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_PICTURES+"/"+System.currentTimeMillis()+".png");
				FileOutputStream fos= null;
				BufferedOutputStream bos = null;
				
				try {
					// mkdirs() creates the whole path including a directory named like the file;
					// delete() removes that last directory, and createNewFile() makes the file in
					// its place.
					internalFile.mkdirs();
					internalFile.delete();
					internalFile.createNewFile();
					
					// Put bitmap to file
					fos = new FileOutputStream(internalFile);
					bos = new BufferedOutputStream(fos);
					
					// Wait for image to download				
					Bitmap pic;
					try {
						// Blocks this worker thread until the image task finishes; PNG ignores the
						// quality value of 100.
						pic = (new ImageUtilities()).new imageNamed().execute(new ImageManager.ImageRequest(args.get(0))).get();
						pic.compress(Bitmap.CompressFormat.PNG, 100, bos); 
						bos.flush();
						
						// Add to media library
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					    Uri contentUri = Uri.fromFile(internalFile);
					    mediaScanIntent.setData(contentUri);
					    parentActivity.sendBroadcast(mediaScanIntent);
					  
					    parentActivity.runOnUiThread(new Runnable() {
				            public void run() {
				                Toast.makeText(GlobalSettings.currentView.parentActivity, "Photo saved", Toast.LENGTH_SHORT).show();
				            }
				        });
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					} catch (ExecutionException e1) {
						e1.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					DebugClass.Log("FNF EX: "+e.toString());
				} catch (IOException e) {
					DebugClass.Log("IO EX: "+e.toString());
				}
				finally {
					if(bos != null) { try { bos.close(); } catch (IOException e) { } }
					if(fos != null) { try { fos.close(); } catch (IOException e) { } }
				}
		    }
		}.start();
	}

	public void sbc_(ArrayList<String> args) {
		// Adds a duration of "0" to the caller's list before passing it on.
		args.add("0");
		sbc_d_(args);
	}

	@SuppressLint("NewApi")
	public void sbc_d_(ArrayList<String> args) {
		// Transitions the background from the "bc" color, transparent by default, to arg 0 over
		// the duration in arg 1.
		ColorDrawable[] color = {   new ColorDrawable(UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "bc", "transparent"))),
	        						new ColorDrawable(UtilitiesClass.getColorFromString(args.get(0)))};   
	                                                        
		BGColorTransitionDrawable trans = new BGColorTransitionDrawable(color, Integer.parseInt(args.get(1)));
		
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) { setBackgroundDrawable(trans); }
		else { setBackground(trans); }
		
		trans.changeColor();

		// The new color is stored, and the background image and video keys are removed, so later
		// configures use the color.
		configs.put("bc", args.get(0));
		configs.remove("bi");
		configs.remove("lbi");
		configs.remove("bv");
	}

	public void select_(ArrayList<String> args) {
		int itemPos = Integer.parseInt(args.get(0));
		
		// A missing element list or an index out of range is only logged.
		if(elements == null || itemPos < 0 || itemPos >= elements.size()) { DebugClass.Log("Out of bounds!"); }
		else {
			selectedItem = itemPos;
			
			// Sets the selection, then runs the element's action with genericAction as the extra
			// argument.
			ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(elements.get(itemPos)), this, genericAction);
		}
	}

	public void ai_(ArrayList<String> args) {
		parentActivity.runOnUiThread(new Runnable() {
            public void run() {
				// Opens a modal form with a title, a description, an image field and Cancel/Send
				// buttons; its group id "ai_addarticle" is the one addarticle reads, and Send
				// passes arg 0 as the category.
				HashMap<String, Object> aConfigs = new HashMap<String, Object>();
				aConfigs.put("title", GenericViewController.localizedString("Post"));
				aConfigs.put("al", "l");
				aConfigs.put("gid", "ai_addarticle");
	
				ArrayList<HashMap<String, Object>> aElements = new ArrayList<HashMap<String, Object>>();
	
				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.put("key", "title");
				temp.put("type", "tf");
				temp.put("plh", "title");
				temp.put("res", "yes");
				aElements.add(temp);
				
				temp = new HashMap<String, Object>();
				temp.put("type", "g");
				aElements.add(temp);
				
				temp = new HashMap<String, Object>();
				temp.put("key", "desc");
				temp.put("type", "ta");
				temp.put("tah", "50");
				temp.put("res", "yes");
				aElements.add(temp);
				
				temp = new HashMap<String, Object>();
				temp.put("type", "g");
				aElements.add(temp);
				
				temp = new HashMap<String, Object>();
				temp.put("key", "image");
				temp.put("type", "i");
				temp.put("title", GenericViewController.localizedString("Attach image"));
				temp.put("res", "yes");
				aElements.add(temp);
				
				ArrayList<HashMap<String, Object>> aButtons = new ArrayList<HashMap<String, Object>>();
				
				HashMap<String, Object> btn = new HashMap<String, Object>();
				btn.put("a", "closeModal");
				btn.put("p", "ln");
				btn.put("t", GenericViewController.localizedString("Cancel"));
				btn.put("br", "yes");
				aButtons.add(btn);
				
				btn = new HashMap<String, Object>();
				btn.put("a", "addarticle");
				btn.put("pr", args.get(0));
				btn.put("p", "rn");
				btn.put("t", GenericViewController.localizedString("Send"));
				btn.put("br", "yes");
				aButtons.add(btn);
	
				FormViewController ai = new FormViewController(parentActivity);
				ai.configs = aConfigs;
				ai.elements = aElements;
				ai.buttons = aButtons;
				
				ai.initialize();
				parentActivity.modal(ai, avi);
			}
		});
	}

	public void post_(ArrayList<String> args) {
		parentActivity.runOnUiThread(new Runnable() {
            public void run() {
				// A modal form with only a description; group id "post_addarticle" is what addpost
				// reads.
				HashMap<String, Object> aConfigs = new HashMap<String, Object>();
				aConfigs.put("title", GenericViewController.localizedString("Add Post"));
				aConfigs.put("al", "l");
				aConfigs.put("gid", "post_addarticle");
	
				ArrayList<HashMap<String, Object>> aElements = new ArrayList<HashMap<String, Object>>();
	
				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.put("key", "desc");
				temp.put("type", "ta");
				temp.put("tah", "50");
				temp.put("res", "yes");
				aElements.add(temp);
				
				ArrayList<HashMap<String, Object>> aButtons = new ArrayList<HashMap<String, Object>>();
				
				HashMap<String, Object> btn = new HashMap<String, Object>();
				btn.put("a", "closeModal");
				btn.put("p", "ln");
				btn.put("t", GenericViewController.localizedString("Cancel"));
				btn.put("br", "yes");
				aButtons.add(btn);
				
				btn = new HashMap<String, Object>();
				btn.put("a", "addpost");
				btn.put("pr", args.get(0));
				btn.put("p", "rn");
				btn.put("t", GenericViewController.localizedString("Send"));
				btn.put("br", "yes");
				aButtons.add(btn);
	
				FormViewController ai = new FormViewController(parentActivity);
				ai.configs = aConfigs;
				ai.elements = aElements;
				ai.buttons = aButtons;
				
				parentActivity.modal(ai, avi);
			}
		}); 
	}

	public void addarticle(ArrayList<String> args) {
		// Posts the form with the category, closes the modal and quietly refreshes parent, the
		// view that was on top of the stack when this form controller was created.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("act", "addarticle");
		data.put("cat", args.get(0));
		data.putAll(UtilitiesClass.dataForForm("ai_addarticle"));
		
		xActionManager.getInstance().postXActionWithData(data, this, DataRequest.APSHudType.kAPSHudTypeNone);
		
		closeModal(null);
		parent.qrefresh(null);
	}

	public void addpost(ArrayList<String> args) {
		// Same as addarticle for the post form.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("act", "addpost");
		data.put("cat", args.get(0));
		data.putAll(UtilitiesClass.dataForForm("post_addarticle"));
		
		xActionManager.getInstance().postXActionWithData(data, this, DataRequest.APSHudType.kAPSHudTypeNone);
		
		closeModal(null);
		parent.qrefresh(null);
	}

	/**
	 * In landscape, lbi is preferred and bi is the fallback; in portrait only bi counts. For
	 * example, only lbi set gives no image in portrait.
	 */
	public String backgroundImage() {
		String _bi = null;
		if(GlobalSettings.currentOrientationIsLandscape) {
			if(lbi != null) {
				_bi = lbi;
			}
			else if(bi != null) {
				_bi = bi;
			}
		}
		else {
			if(bi != null) {
				_bi = bi;
			}
		}
		
		return _bi;
	}

	public void rfiles_(ArrayList<String> args) {
		// Deletes the files directly inside each named folder under the app's files directory,
		// skipping null names and paths that lead outside it.
		for (String file : args) {
			if(file != null) {
				String base = CoreGlobalSettings.getIntFilesDir();
				String folder = base+file;
				if(!isInsideFolder(base, folder)) {
					DebugClass.Log("Invalid folder: "+file);
					continue;
				}
				String[] filesResource = (new File(folder)).list();
				if(filesResource != null) {
					ArrayList<String> resourcePaths = new ArrayList<String>(Arrays.asList(filesResource));
					
					// File.delete() does not remove a subfolder that still has content.
					for(int j=0; j < resourcePaths.size(); j++) {
						 (new File(folder, resourcePaths.get(j))).delete();
					}
				}
			}
		}
	}

	/**
	 * Compares canonical paths, so "../x" cannot leave the base. The separator added to the prefix
	 * keeps a sibling such as "files2" from matching "files", and an I/O error counts as outside.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base == null ? "" : base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Each file takes four arguments: URL, title, thumbnail and folder, and the whole list may end
	 * with an action and its params. For example, 6 arguments are one file plus an action, and 8
	 * are two files.
	 */
	public void getfiles_(ArrayList<String> args) {
		// Four arguments per file (url, title, thumb, folder),
		// optionally followed by an action and its params
		if(!(args.size() % 4 == 0 || (args.size()-2) % 4 == 0)) { DebugClass.Log("Invalid number of arguments!"); return; }
		
		pendingAction = null;
		int fcount;
		

		// The two counts cannot both be multiples of 4, so the trailing action is recognised
		// without ambiguity.
		if((args.size()-2) % 4 == 0) {
			fcount = (args.size()-2)/4;
			pendingAction = new Action();
			pendingAction.action = args.get(args.size()-2);
			// In the params, "__" stands for "::".
			pendingAction.params = args.get(args.size()-1).replace("__", "::");
		}
		else {
			fcount = args.size()/4;
		}
		
		ArrayList<MultiFileDataSource.FileRequest> resources = new ArrayList<MultiFileDataSource.FileRequest>(); 
		for (int i=0; i < fcount; i++) {
			DebugClass.Log("File to retrieve: "+args.get((i*4)));
			MultiFileDataSource.FileRequest r = new MultiFileDataSource.FileRequest();
			r.url = args.get((i*4));
			r.title = args.get((i*4)+1);
			String thumb = args.get((i*4)+2);
			// An empty thumbnail counts as none.
			if(thumb == null || thumb.length() <= 0) { thumb = null; }
			r.thumb = thumb;
			r.folder = args.get((i*4)+3);
			
			resources.add(r);
		}
		
		// The data source is told, by method name, to call resourcesDownloaded when done.
		MultiFileDataSource filedataSource = new MultiFileDataSource(this, "resourcesDownloaded");
		filedataSource.downloadResources(resources);
	}

	public void resourcesDownloaded() {	
		// The pending action runs once and is then cleared.
		if(pendingAction != null) {
			ActionManager.getInstance().performAction(pendingAction, this);
			pendingAction = null;
		}
	}

	/**
	 * Arg 0 is a URL or a local path, arg 1 the file extension. A URL with protocol and host is
	 * downloaded into "temp" under a name starting with "doc-" and then shown; a local path that
	 * exists is shown at once.
	 */
	public void vdoc_t_(ArrayList<String> args) {
		// If can be converted to URL then download resource first
		URL url = null;
		try {
			url = new URL(args.get(0));
			if(url != null && url.getProtocol() != null && url.getHost() != null) {
				// Download into the temp folder
				String title = "doc-"+(new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US)).format(new Date())+"."+args.get(1);
				
				MultiFileDataSource filedataSource = new MultiFileDataSource(this, "presentDocumentPreviewWithUrl");
				MultiFileDataSource.FileRequest r = new MultiFileDataSource.FileRequest();
				r.url = args.get(0);
				r.title = title;
				r.folder = "temp";
				
				filedataSource.downloadResources(new ArrayList<MultiFileDataSource.FileRequest>(Arrays.asList(new MultiFileDataSource.FileRequest[] {r})));
			}
		} catch (Exception e) { }
		
		// Text that is not a URL leaves url null, so it is treated as a local file path.
		if(url == null) {
			File fn = new File(args.get(0));
			if(fn.exists()) {
				presentDocumentPreviewWithUrl(args.get(0));
			}
			else {
				alert_(new ArrayList<String>(Arrays.asList(new String[] {"Document not found!"})));
			}
		}
	}

	/**
	 * configures all child views
	 */
	public abstract void configureChild();

	/**
	 * initializes all child views
	 */
	public abstract View initializeChild();

	public void presentDocumentPreviewWithUrl(String filename) {
		File file = new File(filename);

		Uri targetUri = Uri.fromFile(file);
		String extension = MimeTypeMap.getFileExtensionFromUrl(targetUri
				.toString());
		String mimetype = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(extension);

		// An mp4 plays in the video player. Other files open with the type found from their
		// extension, for example "report.pdf" as application/pdf, or with no type when it is
		// unknown.
		if (extension.equals("mp4"))
			pv_(new ArrayList<String>(Arrays.asList(new String[] { filename })));
		else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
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
		// Before Honeycomb the text clipboard is used; later versions get a ClipData labeled with
		// the copied text itself.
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

		parentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(parentActivity, localizedString("Copied to clipboard"), Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void hideframe_(ArrayList<String> args) {
		// "yes" records whether the tab bar, toolbar and navigation bar were visible, as 1 or 0,
		// then hides them; any other value restores only the states that were recorded.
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

	/**
	 * Hook with no behavior here.
	 */
	public void send_(ArrayList<String> args) {
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void addevent_(ArrayList<String> args) {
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
					newCalendar.add(Calendar.HOUR_OF_DAY,
							Integer.parseInt(UtilitiesClass.getTimezone()));

					// A missing or unreadable start is now.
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
					// A missing or unreadable end is one hour, 3,600,000 ms, after the start.
					endDate = startDate + (1000 * 60 * 60);
				}

			} else {
				endDate = startDate + (1000 * 60 * 60);
			}

			if (args.size() > 3 && args.get(3) != null)
				description = args.get(3);

			if (args.size() > 4 && args.get(4) != null)
				location = args.get(4);

			// The extra text is appended to the description on a new line.
			if (args.size() > 5 && args.get(5) != null)
				description = (description != null ? description + System.getProperty("line.separator") : "")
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

			// From Ice Cream Sandwich on, the calendar's events URI is tried first and the generic
			// intent is the fallback; a failure of both is ignored.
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

	public ArrayList<HashMap<String, Object>> getTimelineActionForTimestamp(
			long timestamp, String mediaId) {
		// Returns the timeline actions of the given media whose window strictly contains the
		// timestamp; for example, tlst 10 and tlet 20 match 15 but not 10 or 20. Decimal bounds
		// make Integer.valueOf throw.
		ArrayList<HashMap<String, Object>> validActions = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < timelineActions.size(); i++) {
			int tlst = Integer.valueOf(timelineActions.get(i).get("tlst")
					.toString());
			int tlet = Integer.valueOf(timelineActions.get(i).get("tlet")
					.toString());
			String tln = timelineActions.get(i).get("tln").toString();

			if (tlst < timestamp && tlet > timestamp && mediaId.equals(tln)) {
				validActions.add(timelineActions.get(i));
			}
		}
		return validActions;
	}

	public void setTimelineDuration() {
		// Keeps the largest "tlet" per media; for example, 30 and 45 for the same media give 45.
		for (int i = 0; i < timelineActions.size(); i++) {
			String tln = timelineActions.get(i).get("tln").toString();
			long tlet = Long.valueOf(timelineActions.get(i).get("tlet")
					.toString());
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
		// Clears the reference to the timeline executor.
		timelineExecutor = null;
	}

	public void hud_(ArrayList<String> args) {
		// A null text shows nothing.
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
		// The settings stay global so the activity's result handling can find them.
		GlobalSettings.imagePickerControllerSettings = args;

		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		photoPickerIntent.putExtra("return-data", true);

		// request code 1: image picked from the gallery
		parentActivity.startActivityForResult(photoPickerIntent, 1);
	}

	public void snapigid_k_s_(ArrayList<String> args) {
		GlobalSettings.imagePickerControllerSettings = args;

		// Camera capture with the same stored settings.
		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra("return-data", true);
		// request code 2: image captured by the camera
		parentActivity.startActivityForResult(cameraIntent, 2);
	}

	/**
	 * Copies an asset to the temp file read by ei_send_, showing the HUD while it runs.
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
				// read() returns -1 at the end of the stream.
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();

				out.flush();
				out.close();
			} catch (IOException e) {
				// A missing asset shows an alert; alert_ posts its dialog to the UI thread, so
				// calling it from the background is fine.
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
		// Starts background location tracking, which the "glda" receiver listens to.
		BackgroundGeolocator.getInstance().startTracking();
	}

	public void glstop(ArrayList<String> args) {
		BackgroundGeolocator.getInstance().stopTracking();
	}

	public void gi_tg_(ArrayList<String> args) {
		// Loads an interstitial for ad unit arg 0 with targeting from the JSON object in arg 1 and
		// shows it as soon as it loads, as long as GlobalSettings allows another one.
		if (GlobalSettings.isInterstitialAllowed()) {
			final InterstitialAd mInterstitial = new InterstitialAd(
					parentActivity);

			HashMap<String, Object> targetingDictionary = new Gson().fromJson(
					args.get(1), HashMap.class);

			// A null or empty JSON gives a null map, and nothing is loaded.
			if (targetingDictionary == null)
				return;

			AdRequest.Builder arb = new AdRequest.Builder();

			Bundle targetingBundle = new Bundle();
			Iterator<?> iterator = targetingDictionary.entrySet().iterator();

			while (iterator.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, Object> pairs = (Map.Entry<String, Object>) iterator
						.next();

				// Every value is sent as text; Gson reads numbers as Double, so {"page": 2} sends
				// "2.0".
				targetingBundle.putString(pairs.getKey(),
						String.valueOf(pairs.getValue()));

				// The iterator empties the map as it goes; the map is not used afterwards.
				iterator.remove();
			}
			arb.addNetworkExtras(new AdMobExtras(targetingBundle));

			mInterstitial.setAdUnitId(args.get(0));
			mInterstitial.loadAd(arb.build());

			mInterstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mInterstitial.show();

					GlobalSettings.setInterstitialPlayed();
				}
			});
		}
	}

	public void tracke_cat_l_v_(ArrayList<String> args) {
		// Args are action, category, label and value, with the action first; for example, "12" as
		// value is sent as 12.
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

		// Sends a screen view only when there is a name and a tracker.
		if (screenName != null && tracker != null) {
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.AppViewBuilder().build());
			DebugClass.Log("Analytics - sent track with: " + screenName);
		}
	}

	public void trackagofs_(ArrayList<String> args) {
		DebugClass.Log("AGOF tracking view appeared: " + args.get(0));

		// Logs the view event and sends the logged events at once.
		IOLSession.logEvent(IOLEventType.ViewAppeared, args.get(0), null);
		IOLSession.sendLoggedEvents();
	}

	public void trackagofvp_(ArrayList<String> args) {
		DebugClass.Log("AGOF tracking view appeared: " + args.get(0));

		// Logs a video-play event; it goes out with the next send.
		IOLSession.logEvent(IOLEventType.VideoPlay, args.get(0), null);
	}

	public void trackagofe_(ArrayList<String> args) {
		// Arg 0 must be the exact name of an IOLEventType constant, or valueOf throws
		// IllegalArgumentException.
		IOLSession.logEvent(IOLEventType.valueOf(args.get(0)), args.get(1),
				args.get(2));
	}

	public void trackagofoo(ArrayList<String> args) {
		// Ends the session.
		IOLSession.terminateSession();
	}

	public void trackagofoi(ArrayList<String> args) {
		IOLSession.startSession();
	}

	public void trackoo(ArrayList<String> args) {
		// Opts the app out of analytics; trackoi opts it back in.
		GlobalSettings.googleAnalytics.setAppOptOut(true);
	}

	public void trackoi(ArrayList<String> args) {
		GlobalSettings.googleAnalytics.setAppOptOut(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a widget view with drag enabled moves: down blocks the widget's touch handling and
		// records the finger, each move shifts the margins, and up restores touch handling and
		// snaps to the nearest configured point.
		if (widgetParent != null && drag) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

			final int action = event.getAction();
			switch (action) {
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
				final float x = event.getRawX();
				final float y = event.getRawY();

				// Calculate the distance moved
				final int dx = (int) (x - mLastTouchX);
				final int dy = (int) (y - mLastTouchY);

				if (dragx) {
					params.leftMargin += dx;
					// A move that would leave the allowed range is undone on that axis, where a
					// max of -1 means the screen size. For example, with minx 0 and a margin of 3
					// moved by -5 to -2, the margin returns to 3.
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

				// This view's element in the widget, where the snap points are configured and the
				// new x and y are stored.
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
					// A single snap point is taken whatever the drop position.
					if (snapx.size() == 1) {
						x = snapx.get(0);
						element.put("x", x);
					} else {
						// Keeps the closest point and prefers the earlier one on a tie. For
						// example, points [0, 160, 320] and a drop at 100 give 160, since 60 is
						// less than 100.
						int closest = snapx.get(0);
						x = UtilitiesClass.androidXToiPhone(params.leftMargin, scaleHorizontally);

						for (int val : snapx) {
							if (Math.abs(x - closest) > Math.abs(val - x)) {
								closest = val;
							}
						}
						x = closest;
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
				// Animates from the current margins to the snapped position over snapd, placed with
				// the same alignment as the drag bounds. An axis without snap points stays where it
				// was dragged.
				if (snapx != null || snapy != null) {
					// Animates from the current margins to the snapped position over snapd; an
					// axis without snap points stays where it was dropped.
					ResizeAnimation ra = new ResizeAnimation(this,
							params.leftMargin, params.topMargin, snapx != null ? UtilitiesClass.iPhoneXToAndroid(x, scaleHorizontally, scaleHorizontallyAlignment) : params.leftMargin,
							snapy != null ? UtilitiesClass.iPhoneYToAndroid(y, scaleVertically, scaleVerticallyAlignment) : params.topMargin);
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
			// A non-dragging widget view tells the widget, by its avi, when a touch starts and
			// ends.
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
		// Every touch is consumed, including on full-size views.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Sends the same start and end signals, then leaves interception to RelativeLayout, so the
		// children still get the events.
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
		return super.onInterceptTouchEvent(ev);
	}

	public void log_(ArrayList<String> args) {
		// Writes arg 0 to the debug log.
		DebugClass.debugLog(args.get(0));
	}

	public String getAvi() {
		return avi;
	}
}
