package com.minevel.GenericViews;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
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

public abstract class GenericViewController extends RelativeLayout implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener {

    // Opens driving directions from the current location to the coordinates given in the message
    private static class GetLocation extends Handler {
        private MainActivity parentActivity;

        public GetLocation(MainActivity parentActivity) {
            this.parentActivity = parentActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // The HUD is hidden before parsing, so it goes away even when the parameters are
                // wrong.
                HudManager.getInstance().hideHud();
                // msg.obj must be a list whose item 0 is the destination as a list of two strings
                // (latitude, then longitude) and whose item 1 is the origin Coordinates. Any other
                // shape throws and is only logged.
                ArrayList<String> args = (ArrayList<String>) ((ArrayList) msg.obj).get(0);
                UtilitiesClass.Coordinates coords = (UtilitiesClass.Coordinates) ((ArrayList) msg.obj).get(1);
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("http://maps.google.com/maps?saddr=" + coords.getLatitude() + ","
                        + coords.getLongitude() + "&daddr=" + args.get(0) + "," + args.get(1)));
                parentActivity.startActivity(intent);
            } catch (Exception e) {
                DebugClass.Log("Wrong parameters for dirl_l");
            }
        }
    }

    private static GetLocation getLocation = null;

    private static boolean shouldReloadOnAppear = false;


	public MainActivity parentActivity;
	public GenericViewController parent;
	public String paramXml;
    public boolean allowBack = true;
	
	LinearLayout leftNavigation;
    LinearLayout centerInCenterNavigation;
	RelativeLayout centerNavigation;
	LinearLayout rightNavigation;
    RelativeLayout navigationBarLayout;
    TextViewCustomFont navigationBarTitle;
	RoundedImageView navigationBarLogo;
    RoundedImageView navigationBarImage;
    RoundedImageView splashScreen;
    VideoView vv;
    View childView;
    LocalContentSource cs;
    private WebView functionsContainer;
    Uri uri;

    public HashMap<RoundedImageView, ImageManager.ImageRequest> imgsToLoad;
	
	public Action genericAction;
    public int snapd;
    public int width;
    public int height;
    public int x;
    public int y;
    public int maxx;
    public int miny;
    public int minx;
    public int maxy;

    public boolean shouldPerformPageSelectedActions = false;
    public HashMap<String, Long> timelineDurations = new HashMap<String, Long>();


	public HashMap<String, Object> configs = null;
	HashMap<String, Object> configModifiers = null;
	
	public ArrayList<HashMap<String, Object>> elements;
    ArrayList<HashMap<String, Object>> launchActions;
	ArrayList<HashMap<String, Object>> pageSelectedActions;
	ArrayList<HashMap<String, Object>> menuElements;
    ArrayList<HashMap<String, Object>> timelineActions;
	ArrayList<HashMap<String, Object>> visibleActions;
    ArrayList<HashMap<String, Object>> actionGroups;
    ArrayList<HashMap<String, Object>> hiddenActions;
    ArrayList<HashMap<String, Object>> sections;
	ArrayList<HashMap<String, Object>> elementTemplate;
	ArrayList<HashMap<String, Object>> buttons;
	ArrayList<HashMap<String, Object>> functions;

	HashMap<String, Object> elementFavorite;
    HashMap<String, Object> attachedRequestData = null;
	HashMap<String, Object> parentElement = null;
	HashMap<String, Object> passedData = null;
	
	public boolean firstRun = true;
	boolean shouldLoadElements = false;
    boolean lastSeenInLandscape;
    boolean networkError;
	
	private float mLastTouchX;
    private float mLastTouchY;

    public boolean locationRequestData = false;
    public int locationRequestAccuracy = 2;

    public WidgetViewController widgetParent = null;

    public int selectedItem = -1;
    public int page = 0;
    public int namePositionOfViewInBackstack = -1;
    public boolean isSplitMaster = false;

    private Action pendingAction = null;

    public int navBarVisible = -1;
    public int tabBarVisible = -1;
    public int toolbarVisible = -1;
    public String lastAnimation = null;

    public boolean drag;
    public boolean dragx;
    public boolean dragy;

    String parentAvi = null;
    public String avi;
    public String imageContentMode;
    public boolean imageFadeIn;
    public boolean imageAsync;
    public boolean imageShowActivity;
    public boolean ignoreNavigationConfigs = false;


    public String dispatch = null;

    float currentAlpha = 1.0f;
    float alpha = 1.0f;
    float oldalpha = 1.0f;

    boolean doNotInitialize = false;
    private String currentbi;
    private String lbi;
    private String bi;
    public String storeName = null;
    public String navz = "";


    ArrayList<HashMap<String,Object>> toolBarButtons = null;
    ArrayList<HashMap<String,Object>> navBarButtons = null;

    public boolean isModal = false;
    public CustomMenu mMenu = null;
    ArrayList<CustomMenuItem> toolBarMenuItems = null;
    long latestBackgroundEntry = -1L;
    Location foundLocation = null;
    boolean menuBarChild = false;
    int adsHeight = 0;
    public AdManager adManager = null;
    public boolean hudlessLoad = false;
    RoundedImageView hudlessLoadImageView = null;
    public boolean portraitAllowed = GlobalSettings.portraitAllowed;
    public boolean landscapeAllowed = GlobalSettings.landscapeAllowed;
    public boolean ah = false;
    public boolean scaleVertically = true;
    public boolean scaleHorizontally = true;
    public String scaleHorizontallyAlignment = "c";
    public String scaleVerticallyAlignment = "c";
    public boolean activeView = true;

    public boolean ignorePadSettings = false;


	private BroadcastReceiver favoritesChangedNotifications = new BroadcastReceiver() 
	{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	// The reload prefers stored data and shows a spinner, unlike the first load in
	    	// initialize.
	    	DataRequest dataRequest = new DataRequest(paramXml, GenericViewController.this, localizedString("Checking for new data"));
            if (dispatch != null){
                dataRequest.dispatch = dispatch;
            }
            dataRequest.hud = APSHudType.kAPSHudTypeSpinner;
            dataRequest.cache = APSCachePolicy.kAPSCachePolicyPreferStored;
            
            HashMap<String,Object> requestData = new HashMap<String, Object>();
            // Attached request data replaces the view-size and referrer fields rather than being
            // merged with them. When GET requests are forced, neither is sent.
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

    private BroadcastReceiver notificationsChangedNotifications = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            DebugClass.Log("LCSNOTS: received event");
            qrefresh(null);
            reloadData();
            // This is static, so every controller sees the flag, not only the one that received
            // the event.
            shouldReloadOnAppear = true;
        }
    };

    BroadcastReceiver smsSentReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // -1 means the message was sent, 1 to 4 are the SMS error codes
            switch (getResultCode()) {
                case -1:
                    ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(configs, "sms"), GenericViewController.this);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(configs, "smse"), GenericViewController.this);
                    alert_(new ArrayList<String>(Arrays.asList(new String[]{localizedString("Device can not send text messages")})));
                    break;
                default:
                    break;
            }
            // The receiver unregisters itself after the first result of any kind, so it must be
            // registered again for every message sent.
            parentActivity.unregisterReceiver(smsSentReceiver);
        }
    };

    protected BroadcastReceiver audioMatchReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {}
    };

    private BroadcastReceiver backgroundLocationUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            double distance = intent.getDoubleExtra("distance", 0.0);
            String oldGldPr = getVarValueString(configs, configs, "gldpr", "");
            if (!oldGldPr.equals("")) {
                // Each "[distance]" placeholder is replaced with the reported distance, e.g.
                // "d=[distance]" and 12.5 give "d=12.5". An empty value is left as it is.
                String gldpr = oldGldPr.replace("[distance]", Double.toString(distance));
                configs.put("gldpr", gldpr);
            }
            // This runs even when "gldpr" is empty or missing. In that case the action sees no
            // substituted distance.
            new ActionManager().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(configs, "gld"), GenericViewController.this);
            // restore the unexpanded parameters for the next update
            configs.put("gldpr", oldGldPr);
        }
    };

    GenericTimelineExecutor timelineExecutor;



    public GenericViewController(Context context) {
        super(context);
    }

    public GenericViewController(MainActivity parent) {
		super(parent);
        parentActivity = parent;
		GlobalSettings.currentView = this;	
		// The parent is whatever is on top of the view stack when this is constructed, before this
		// view is pushed. With an empty stack it is null.
		if (parentActivity.viewStack.size() - 1 >= 0){
            this.parent = parentActivity.viewStack.get(parentActivity.viewStack.size() - 1);
        }
        else{
            this.parent = null;
        }
	}
    public GenericViewController(MainActivity parent, Intent dataIntent) {
        super(parent);
        parentActivity = parent;
        paramXml = dataIntent.getStringExtra("paramXml");

        if (dataIntent.getSerializableExtra("attachedRequestData") != null){
        	attachedRequestData = new HashMap<String, Object>();
            // The serialized extra is wrapped under the "data" key rather than merged into the
            // request fields.
            attachedRequestData.put("data", dataIntent.getSerializableExtra("attachedRequestData"));
        }

        locationRequestData = dataIntent.getBooleanExtra("locationRequestData", false);
        // Accuracy keeps its default of 2 unless the intent carries an explicit value.
        if (dataIntent.getStringExtra("locationRequestAccuracy") != null){
        	locationRequestAccuracy = UtilitiesClass.getAccuracy(dataIntent.getStringExtra("locationRequestAccuracy"));
        }
        menuBarChild = dataIntent.getBooleanExtra("menuBarChild", false);
        hudlessLoad = dataIntent.getBooleanExtra("hudlessLoad", false);
        
        if (dataIntent.getStringExtra("dispatch") != null){
        	dispatch = dataIntent.getStringExtra("dispatch");
        }
        
        GlobalSettings.currentView = this;
        // Unlike the single-argument constructor, this one accepts a null view stack and leaves
        // parent null.
        if (parentActivity.viewStack != null && parentActivity.viewStack.size() - 1 >= 0){
        	this.parent = parentActivity.viewStack.get(parentActivity.viewStack.size() - 1);
        }else{
        	this.parent = null;
        }
    }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void relayoutView(final int duration){
		// Layout params may only be changed on the UI thread, so callers may invoke this from any
		// thread.
		parentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                    int newDuration = duration;
                    // On the first run a list or form with no size yet would animate from nothing,
                    // so it is placed at once instead.
                    if(firstRun && (GenericViewController.this instanceof ListViewController || GenericViewController.this instanceof FormViewController)){
                        if (width == 0 || height == 0){
                            newDuration = 0; // no need for animation here
                        }
                    }
					if (newDuration == 0) {
			    		// width, height, x and y are in iPhone units and are scaled to Android
			    		// pixels. Positions also use the configured alignment.
			    		layoutParams.width  = UtilitiesClass.iPhoneXToAndroid(GenericViewController.this.width, scaleHorizontally);
						layoutParams.height = UtilitiesClass.iPhoneYToAndroid(GenericViewController.this.height, scaleVertically);
                        layoutParams.leftMargin = UtilitiesClass.iPhoneXToAndroid(GenericViewController.this.x, scaleHorizontally, scaleHorizontallyAlignment);
                        layoutParams.topMargin  = UtilitiesClass.iPhoneYToAndroid(GenericViewController.this.y, scaleVertically, scaleVerticallyAlignment);
			
						setLayoutParams(layoutParams);	
                        if(oldalpha != alpha){
                            AlphaAnimation aa = new AlphaAnimation(oldalpha, alpha); // from, to
                            // A zero-length animation with fill-after applies the new alpha
                            // immediately and keeps it after the animation ends.
                            aa.setDuration(0);
                            aa.setFillAfter(true);
                            startAnimation(aa);
                        }
					} else {
                        // The AnimationSet shares one linear interpolator across the resize and
                        // the fade.
                        AnimationSet anims = new AnimationSet(true);
                        anims.setInterpolator(new LinearInterpolator());

                        // This resizes from the current on-screen params to the target computed
                        // from the iPhone-unit frame.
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
                    // Visibility is switched at once, before the scheduled animation has run.
                    if(GenericViewController.this.alpha == 0){
                        GenericViewController.this.setVisibility(View.GONE);
                    }
                    else{
                        GenericViewController.this.setVisibility(View.VISIBLE);
                    }
				}else{
					// Inside a StaggeredGridView only the height is applied. Width, position and
					// alpha are ignored.
					StaggeredGridView.GridLayoutParams layoutParams = (StaggeredGridView.GridLayoutParams) getLayoutParams();
					layoutParams.height = UtilitiesClass.iPhoneYToAndroid(GenericViewController.this.height, scaleVertically);
				}
			}
		});
	}
	
	
	
	
	public void initialize(){
        initialize(false);
	}

    public void initialize(boolean doNotInitialize){
        this.doNotInitialize = doNotInitialize;

        // The installdone action is posted on every initialize until the stored "installsaved"
        // flag is no longer "false". It is never posted in test mode.
        if (ACoreServices.getFromSharedPreferences("installsaved", "false").equals("false") && GlobalSettings.testMode == false){
            HashMap<String, Object> xAction = new HashMap<String, Object>();
            xAction.put("act", "installdone");
            xActionManager.getInstance().postXActionWithData(xAction, this, APSHudType.kAPSHudTypeNone);
        }

        // The pending image map is recreated on every initialize, so any earlier entries are
        // dropped.
        imgsToLoad = new HashMap<RoundedImageView, ImageManager.ImageRequest>();

        this.setBackgroundColor(Color.WHITE);
        this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A view hosted in a widget is laid out with its own frame at once instead of staying
        // full-screen.
        if(widgetParent != null){
            relayoutView(0);
        }

        if (firstRun){
            // An empty paramXml means no data is fetched. The view is only registered under avi so
            // that queued actions can reach it.
            if (paramXml != null && paramXml.equals("")){
                GlobalSettings.activeViews.put(avi, this);
                if (GlobalSettings.queuedActions.get(avi) != null){
                    // remove() both returns and clears the queue, so queued actions run once.
                    // Actions under avi take precedence, and those under navz run only if there
                    // are none for avi.
                    new ActionManager().performActions(GlobalSettings.queuedActions.remove(avi), this);
                }
                else if (GlobalSettings.queuedActions.get(navz) != null){
                    new ActionManager().performActions(GlobalSettings.queuedActions.remove(navz), this);
                }
            }
            else if (configs == null){
                if (hudlessLoad){
                    hudlessLoadImageView = new RoundedImageView(parentActivity);
                    // This is a 20-unit square spinner, scaled by getIntegerRatio and centered in
                    // the view.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getIntegerRatio(20), getIntegerRatio(20));
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    hudlessLoadImageView.setLayoutParams(lp);
                    addView(hudlessLoadImageView);

                    hudlessLoadImageView.setScaleType(ImageView.ScaleType.CENTER);
                    GradientDrawable bg = new GradientDrawable();
                    bg.setColor(Color.WHITE);
                    // Eight values give the x and y radius for each of the four corners.
                    bg.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
                    hudlessLoadImageView.setBackgroundDrawable(bg);
                    hudlessLoadImageView.setScaleTypeForResources();
                    hudlessLoadImageView.setImageResource(R.drawable.loading);
                    // The frame animation is started in a posted runnable, after the view is
                    // attached. The null check covers the field being cleared before the runnable
                    // runs.
                    hudlessLoadImageView.post(new Runnable() {
                        @Override
                        public void run() {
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
                // No HUD is shown during app start or a hudless load, since the inline spinner
                // replaces it.
                if(GlobalSettings.startApp || hudlessLoad){
                    dataRequest.hud = APSHudType.kAPSHudTypeNone;
                }
                dataRequest.forceRefresh = false;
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
	
	
	
	
    public void configureStarted(){}

    /**
     * The default height is unbounded. Subclasses with measurable content return their own height.
     */
    public int contentHeight(){
        return Integer.MAX_VALUE;
    }

    public void refreshElements(){
        // Visible actions run only on the first run, once per entry, in list order.
        if(firstRun && visibleActions != null){
            for (int i = 0; i < visibleActions.size(); i ++){
                ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(visibleActions.get(i)), this);
            }
        }
    }

    public void listSizeChanged(int height){
        if(widgetParent != null){
            // The new pixel height is converted back to iPhone units before the widget parent is
            // told, to keep height in the same units as the frame.
            GenericViewController.this.height = UtilitiesClass.androidYToiPhone(height, scaleVertically);
            widgetParent.widgetSizeChanged(GenericViewController.this);
        }
    }


}
