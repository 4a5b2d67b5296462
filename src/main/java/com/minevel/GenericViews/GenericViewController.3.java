package com.minevel.GenericViews;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.minevel.AdManager.AdManager;
import com.minevel.CoreServices.CoreGlobalSettings;
import com.minevel.CoreServices.DebugClass;
import com.minevel.CoreServices.SecuredStorage;
import com.minevel.DataManagement.DataSourceDelegate;
import com.minevel.Dolphin.R;
import com.minevel.LocalContentSources.LCSFavorites;
import com.minevel.LocalContentSources.LCSNotifications;
import com.minevel.LocalContentSources.LocalContentSource;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.Collection;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.CustomMenu;
import com.minevel.ViewsCustomFont.TextViewCustomFont;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.makeramen.RoundedImageView;
import de.infonline.lib.IOLSession;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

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
	
	/**
	 * <p>
	 * The {@link MainActivity} hosting this view controller.
	 * </p>
	 */
	public MainActivity parentActivity;
	/**
	 * Set from config "allowback" on the first configureView() call; any value other than "yes"
	 * turns it off.
	 */
	public boolean allowBack = true;
	/**
	 * <p>
	 * When <EJS>true</EJS>, {@link #performPageSelectedActions()} is run at the end of {@link #configureView()}.
	 * </p>
	 */
	public boolean shouldPerformPageSelectedActions = false;
	/**
	 * <p>
	 * The {@link java.util.HashMap} holding the configuration of this view controller.
	 * </p>
	 */
	public HashMap<String, Object> configs = null;
	/**
	 * <p>
	 * <EJS>true</EJS> until {@link GenericViewController#configureView()} has run once. Some parts of
	 * <EJS>configureView()</EJS> are only run on the first call.
	 * </p>
	 */
	public boolean firstRun = true;
	/**
	 * When true, content comes from the local content source named by "lcst" instead of
	 * configureChild(), and the child view is not placed by configureView().
	 */
	boolean shouldLoadElements = false;
	/**
	 * <p>
	 * The widget this view belongs to, or <EJS>null</EJS> for a full size view.
	 * </p>
	 */
	public WidgetViewController widgetParent = null;
	/**
	 * <p>
	 * When <EJS>true</EJS> the toolbar and navigation bar are not created.
	 * </p>
	 */
	public boolean ignoreNavigationConfigs = false;
	/**
	 * Opacity from config "oa", applied to the child view on the first run; stays 1.0 when "oa" is
	 * absent.
	 */
	float currentAlpha = 1.0f;
	public ArrayList<HashMap<String, Object>> elements;
	ArrayList<HashMap<String, Object>> elementTemplate;
	LocalContentSource cs;
	/**
	 * <p>
	 * Abstract view identifier, the key of this view controller in {@link GlobalSettings#activeViews}.
	 * In {@link #configureView() configureView()} it is set to the current time in millis if none is configured.
	 * </p>
	 */
	public String avi;
	/**
	 * Actions queued under this name run only when none are queued under avi. Empty by default, so
	 * it matches actions queued under the empty key.
	 */
	public String navz = "";
	/**
	 * Index into widgetParent.backstackViews used for the navigation broadcast; -1 until set.
	 */
	public int namePositionOfViewInBackstack = -1;
	public boolean isSplitMaster = false;
	public String storeName = null;
	ArrayList<HashMap<String, Object>> buttons;
	/**
	 * Filled on the first run only when there are buttons; otherwise it stays null.
	 */
	ArrayList<HashMap<String, Object>> toolBarButtons = null;
	ArrayList<HashMap<String, Object>> navBarButtons = null;
	private String bi;
	private String lbi;
	private String currentbi;
	RoundedImageView navigationBarLogo;
	TextViewCustomFont navigationBarTitle;
	public boolean isModal = false;
	public CustomMenu mMenu = null;
	boolean menuBarChild = false;
	/**
	 * <p>
	 * Actions performed once, when the view controller is configured for the first time.
	 * </p>
	 */
	ArrayList<HashMap<String, Object>> launchActions;

	public AdManager adManager = null;
	public boolean portraitAllowed = GlobalSettings.portraitAllowed;
	public boolean landscapeAllowed = GlobalSettings.landscapeAllowed;
	public boolean scaleHorizontally = true;
	public int width;
	public int height;
	View childView;
	Uri uri;
	VideoView vv;
	
	/**
	 * <p>
	 * Image requests made for the views of this controller, keyed by the image view they load into.
	 * </p>
	 */
	public HashMap<RoundedImageView, ImageManager.ImageRequest> imgsToLoad;
	/**
	 * <p>
	 * Whether an activity indicator is shown while images load (config <EJS>ia</EJS>).
	 * </p>
	 */
	public boolean imageShowActivity;
	/**
	 * <p>
	 * Whether loaded images fade in (config <EJS>ifi</EJS>).
	 * </p>
	 */
	public boolean imageFadeIn;
	/**
	 * <p>
	 * Whether images load asynchronously (config <EJS>iasync</EJS>).
	 * </p>
	 */
	public boolean imageAsync;
	/**
	 * <p>
	 * The content mode used for images (config <EJS>icm</EJS>).
	 * </p>
	 */
	public String imageContentMode;
	
	RelativeLayout navigationBarLayout;
	LinearLayout centerInCenterNavigation;
	LinearLayout leftNavigation;
	RelativeLayout centerNavigation;
	LinearLayout rightNavigation;
	
	/**
	 * Builds the view from configs. It runs on every call, but the child view, background, tab
	 * bar, menu, navigation bar, ads, store and launch actions are built only while firstRun is
	 * true. When elements come from a local content source that cannot be found, it returns early
	 * and skips the ads, tracking and page selected steps.
	 */
	public void configureView() {
		if (firstRun) {
			configureStarted();

			// A generated avi is written back into configs so later reads of "avi" return the same
			// key. Two controllers configured in the same millisecond get the same key, and the
			// later one replaces the earlier in activeViews.
			if (this.avi == null){
				if (configs.get("avi")!=null){
					this.avi = configs.get("avi").toString();
				}else{
					this.avi = "" + System.currentTimeMillis();
					configs.put("avi", this.avi);
				}
			}
			
			// The controller is registered before queued actions run, so actions that look it up
			// by avi find it.
			GlobalSettings.activeViews.put(avi,this);
			// Load up actions if we have some
			if (GlobalSettings.queuedActions.get(avi) != null) {
				// Removing the entry makes queued actions run once. The avi queue wins; the navz
				// queue is left untouched when both exist.
				new ActionManager().performActions(GlobalSettings.queuedActions.remove(avi),this);
			}else if (GlobalSettings.queuedActions.get(navz) != null) {
				new ActionManager().performActions(GlobalSettings.queuedActions.remove(navz),this);
			}
			this.allowBack = getVarValueString(this.configs,this.configs, "allowback", "yes").equals("yes");
			String hasGld = getVarValueString(this.configs,this.configs, "glda","no");
			if (!hasGld.equals("no")){
				LocalBroadcastManager.getInstance(parentActivity).registerReceiver(backgroundLocationUpdateReceiver,
			      new IntentFilter("aps-events-background-location-updated"));
			}
			
			// Store information
			String store = getVarValueString(this.configs,this.configs, "store",null);
			// The format is "name::json". Everything after the first "::" is joined back with
			// "::", so JSON that contains "::" survives. For example, "news::[{\"k\":\"a::b\"}]"
			// gives name "news" and contents [{"k":"a::b"}].
			if (store != null ){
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

				// Gson parses JSON objects into LinkedTreeMap; each one is copied into a HashMap
				// so the collection holds the same map type as other elements.
				ArrayList<LinkedTreeMap<String, Object>> jsonStoreElements = new Gson().fromJson(storeContents, ArrayList.class);
				
				ArrayList<HashMap<String, Object>> elements = new ArrayList<HashMap<String,Object>>();
				for (LinkedTreeMap<String, Object> element: jsonStoreElements){
					elements.add(new HashMap<String, Object>(element));
				}
				Collection collection = new Collection();
				collection.elements = elements;
				collection.collectors = new ArrayList<>();
				// A collection with the same name is replaced, and its collectors list starts
				// empty.
				GlobalSettings.collections.put(storeName, collection);
			}
			loadStore();
		}
		// If we are modal, add a close button on the left of the navigation bar
		if (isModal && getVarValueString(this.configs,this.configs, "hmcb","no").equals("no")) {
			HashMap<String, Object> buttonClose = new HashMap<String, Object>();
			buttonClose.put("a", "closeModal");	
			buttonClose.put("p", "ln");	
			buttonClose.put("t", localizedString("Cancel"));	
			buttonClose.put("br", "yes");	
			if (this.buttons == null)
				this.buttons = new ArrayList<HashMap<String,Object>>();
			this.buttons.add(buttonClose);
		}
		// A split master with more than one view on the stack gets a Back button, but only when no
		// button already takes the left slot "ln". The button targets widgetParent.avi, so a split
		// master must have a widgetParent.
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
		
		this.processTags();
		
		// Orientation is set only for full size views and not during app start. If both "paa" and
		// "laa" turn out false, portrait is forced so at least one orientation stays allowed.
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
			if (!(this.landscapeAllowed) && !(this.portraitAllowed)) {
				this.portraitAllowed = true;
			}
			if (this.portraitAllowed) {
				if (this.landscapeAllowed) {
					UtilitiesClass.setOrientation(parentActivity, 0);
					// With both orientations allowed, the landscape flag follows the current
					// screen shape; otherwise it is fixed by the single allowed orientation.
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


		// The suffix is global, so the controller configured last sets it for all. Retina takes
		// precedence over tablet.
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
		this.bi = getVarValueString(this.configs,this.configs, "bi",null);
		this.lbi = getVarValueString(this.configs,this.configs, "lbi",null);
		// bi and lbi must be set before backgroundImage() is called.
		this.currentbi = this.backgroundImage();
		
		this.addScripts();

		// -1 is passed when the key is absent.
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
			// The whole value is passed as a single argument; it is not split.
			String[] split = {getVarValueString(this.configs,this.configs, "agofs","")};
			this.trackagofs_(new ArrayList(Arrays.asList(split)));
		}
		// Google Analytics screen tracking
		if (getVarValueString(this.configs,this.configs, "gans",null) != null) {
			String[] split = {getVarValueString(this.configs,this.configs, "gans",null)};
			this.tracks_(new ArrayList(Arrays.asList(split)));
		}
		// Google Analytics events
		if (getVarValueString(this.configs,this.configs, "gadi",null) != null) {
			String gadi =  getVarValueString(this.configs,this.configs, "gadi","");
			String gaditg = getVarValueString(this.configs,this.configs, "gaditg","");
			// gaditg is passed as an empty string when it is absent.
			String[] split = {gadi,gaditg};
			this.gi_tg_(new ArrayList(Arrays.asList(split)));
		}
		
		
		
		// Let the subclass create its child view
		if (firstRun) {
			this.childView = initializeChild();
			if (this.childView != null) {
				this.childView.setId(R.id.childView);
			}
			
			// LOAD UP THE LAUNCH ACTIONS
			if (this.launchActions != null) {
				for (int i = 0; i < this.launchActions.size(); i++) {
					ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(this.launchActions.get(i)),this);
				}
			}
			
			// Background video
			if (this.configs.get("bv") != null) {
				this.setBackgroundColor(Color.TRANSPARENT);
				final FrameLayout cover = new FrameLayout(parentActivity);
				cover.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				cover.setBackgroundColor(UtilitiesClass.getColorFromString(this.configs.get("bc").toString()));
				this.vv = new VideoView(parentActivity);
				
				// Values starting with "http" (https included) are streamed. Any other value is an
				// asset path, copied once into the files directory; an existing copy is reused and
				// not refreshed from the assets.
				if (this.configs.get("bv").toString().startsWith("http")) {
					uri = Uri.parse(this.configs.get("bv").toString());
					this.vv.setVideoURI(uri);
				}else {
					// Copy the video from the assets into the files directory if it is not there yet
					String videofile = CoreGlobalSettings.getIntFilesDir() + this.configs.get("bv");
					
					if (!(new File(videofile).exists())) {
						try {
							File parentDir = new File(videofile).getParentFile();
							if (parentDir != null)
								parentDir.mkdirs();
							InputStream myInput = parentActivity.getAssets().open(this.configs.get("bv").toString());
							OutputStream myOutput = new FileOutputStream(videofile);
							
							
							// Copies in 1 KB chunks until read() returns -1 at end of stream.
							byte[] buffer = new byte[1024];
							int length;
							while ((length = myInput.read(buffer)) > 0) {
								myOutput.write(buffer, 0, length);
							}
							//Close the streams
							myOutput.flush();
							myOutput.close();
							myInput.close();

							// Mode 666 makes the copy readable and writable by all processes, not
							// only the app.
							Runtime.getRuntime().exec("chmod 666 " + videofile);
							
							uri = Uri.parse(videofile);
							this.vv.setVideoURI(uri);
						} catch (Exception e) {
							DebugClass.Log("ERROR: Could not copy the video");
							// On failure the video view gets no URI, so the cover is never removed
							// by onPrepared.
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
				
				LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.addRule(RelativeLayout.BELOW,R.id.myTitleBarLayout);

				// A visible toolbar takes precedence over the tab bar as the lower edge.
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
				// Loops the video by rewinding and restarting it when it ends.
				this.vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.seekTo(0);
						mp.start();
					}
				});
				this.addView(this.vv);
				// Added after the video so the cover is drawn on top of it.
				this.addView(cover);
				
				
			}else {
				// A background image is used only when there is no background video.
				if (this.currentbi != null) {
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
					// The image is requested at full screen size, whatever the size of this view.
					imgreq.width = UtilitiesClass.getWidth();
					imgreq.height = UtilitiesClass.getHeight();
					imgreq.activity = false;
					imgreq.url = this.currentbi;
					imgreq.backgroundLayout = this;
					imgreq.imageView = imageView;
					imgreq.contentMode = getVarValueString(this.configs,this.configs, "bim","afl");
					if (this.imgsToLoad == null) 
						this.imgsToLoad = new HashMap<RoundedImageView, ImageManager.ImageRequest>();
					this.imgsToLoad.put(imgreq.imageView, imgreq);
					ImageManager.getInstance().getImage(imgreq);
					this.addView(imageView);
				}
			}
			
			// Only full size views that keep navigation configs drive the shared tab bar.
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
			if (this.buttons != null && this.buttons.size() > 0) {
				this.toolBarButtons = new ArrayList<HashMap<String,Object>>();
				
				for (int i = 0 ; i < this.buttons.size(); i++) {
					HashMap<String,Object> tempButton = this.buttons.get(i);
					// Every button is marked enabled, with the string "true".
					tempButton.put("enabled", "true");
					if (tempButton.get("p") != null) {
						// "ln", "tn" and "rn" go to the navigation bar and "t" to the toolbar.
						// Buttons with any other position, or none, are dropped.
						if (tempButton.get("p").equals("ln") || tempButton.get("p").equals("tn") || tempButton.get("p").equals("rn")) {
							this.navBarButtons.add(tempButton);
						}else if(tempButton.get("p").equals("t")){
							this.toolBarButtons.add(tempButton);
						}
					}
				}
				
				// The toolbar is created and added even when "tlv" hides it. Its colour falls back
				// from "tlt" to "nbt" to 6e85a2.
				if (!this.ignoreNavigationConfigs && !this.menuBarChild) {	
					mMenu = new CustomMenu(this.parentActivity,this,this.parentActivity.getLayoutInflater(),getVarValueString(this.configs,this.configs, "tli", null),UtilitiesClass.getColorFromString(getVarValueString(this.configs,this.configs, "tlt",getVarValueString(this.configs,this.configs, "nbt","6e85a2"))),
							getVarValueString(this.configs,this.configs,"tbv", "yes").equals("yes") && GlobalSettings.tabBarView != null);
					loadMenuItems();
					mMenu.fitItems(this.widgetParent != null?UtilitiesClass.iPhoneXToAndroid(this.width,this.scaleHorizontally): UtilitiesClass.getWidth());
					this.addView(mMenu.getToolbar());
					if (getVarValueString(this.configs,this.configs, "tlv","no").equals("no")) {
						mMenu.setVisibility(false);
					}
				}
			}
			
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
						// "nbla" takes precedence over "nblx". Right and centre use left margins
						// based on the full screen width. For example, with a screen of 1080 and a
						// logo width of 400, the margin is 680 for "r" and 340 for "c".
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
				viewRotated();				

				// Left, center and right containers of the navigation bar
				leftNavigation = new LinearLayout(parentActivity);
				leftNavigation.setOrientation(LinearLayout.HORIZONTAL);
				leftNavigation.setId(R.id.leftNavigation);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				param.addRule(RelativeLayout.CENTER_VERTICAL);
				param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				param.setMargins(5, 0, 0, 0);
				leftNavigation.setLayoutParams(param);
				
				centerNavigation = new RelativeLayout(parentActivity);
				centerNavigation.setId(R.id.centerNavigation);
				RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				param1.addRule(RelativeLayout.CENTER_IN_PARENT);
				// rightNavigation is added later; RelativeLayout resolves these ids at layout
				// time, so the centre sits between the left and right containers.
				param1.addRule(RelativeLayout.RIGHT_OF,R.id.leftNavigation);
				param1.addRule(RelativeLayout.LEFT_OF,R.id.rightNavigation);
				centerNavigation.setLayoutParams(param1);
				
				rightNavigation = new LinearLayout(parentActivity);
				rightNavigation.setOrientation(LinearLayout.HORIZONTAL);
				rightNavigation.setId(R.id.rightNavigation);
				RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				param2.addRule(RelativeLayout.CENTER_VERTICAL);
				param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				param2.setMargins(0, 0, 5, 0);
				rightNavigation.setLayoutParams(param2);
				
				
				
				centerInCenterNavigation = new LinearLayout(parentActivity);
				centerInCenterNavigation.setOrientation(LinearLayout.HORIZONTAL);
				RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				param3.addRule(RelativeLayout.CENTER_IN_PARENT);
				centerInCenterNavigation.setLayoutParams(param3);
				centerNavigation.addView(centerInCenterNavigation);
				navigationBarLayout.addView(leftNavigation);
				navigationBarLayout.addView(centerNavigation);
				navigationBarLayout.addView(rightNavigation);
				
				// Buttons are added before the check below, so a title appears only when no button
				// went to the centre.
				addNavigationbarButtons();
				if (getVarValueString(this.configs,this.configs, "nbtl","no").equals("yes")) {
					String transpColor  = getVarValueString(this.configs,this.configs, "nbt","6e85a2");
					// Characters past the sixth are dropped and "cc" is appended. For example,
					// "ff0000" and "ff000080" both become "ff0000cc".
					if (transpColor.length() > 6) {
						transpColor = transpColor.substring(0, 6);
					}
					transpColor += "cc";
					navigationBarLayout.setBackgroundColor(UtilitiesClass.getColorFromString(transpColor));
				}else {
					navigationBarLayout.setBackgroundColor(UtilitiesClass.getColorFromString(getVarValueString(this.configs,this.configs, "nbt","6e85a2")));
				}
				
				// The empty centre container is removed, and a title is shown only when no logo
				// was configured.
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
						params.addRule(UtilitiesClass.getAlignmentList(getVarValueString(this.configs,this.configs, "nba","c")));
						navigationBarTitle.setLayoutParams(params);
						navigationBarTitle.setPadding(10, 0, 10, 0);
						centerNavigation.addView(navigationBarTitle);
					}                                                                                                                                                    
				}
				
				this.addView(navigationBarLayout);
			}
			// Any exception while building the navigation broadcast is ignored so configuration
			// continues. "show" is true when the backstack holds more than one view.
			try {
				if (this.widgetParent != null) {
					ArrayList<GenericViewController> backstack = this.widgetParent.backstackViews.get(this.namePositionOfViewInBackstack);
					LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("navControllerNavigated").putExtra("navz", this.navz).putExtra("title", getVarValueLocalizedString(this.configs,this.configs, "title",null)).putExtra("show", backstack.size() > 1));
				}
			} catch (Exception e) {
			}
		}
		// These image settings are re-read on every call. Only "no" turns off "ia" and "ifi"; any
		// value other than "no" turns on "iasync".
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
		
		if (!shouldLoadElements) {
			configureChild();
		}else {
			
			cs = UtilitiesClass.getLocalCSOfType(getString(this.configs, "lcst"));
			if (cs == null) {
				return;
			}
			if (cs instanceof LCSFavorites) {
				registerForFavoritesChangedNotifications();
			}
			if (cs instanceof LCSNotifications) {
				registerForNotificationsChangedNotifications();
			}
			// The delegate and inputs must be set before retrieve().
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
			// Ads need "adp" set, a provider that is neither empty nor "none", and no "dropads"
			// bundle in secured storage.
			if (getVarValueString(this.configs,this.configs,"adp",null) != null && !provider.equals("") && !provider.equals("none") && !SecuredStorage.bundleExists("dropads")) {
				// Create an adManager
				adManager = new AdManager(parentActivity, this, provider,getVarValueString(this.configs,this.configs,"adk",GlobalSettings.adk), getVarValueString(this.configs,this.configs,"adspace",GlobalSettings.adspace), getVarValueString(this.configs, this.configs, "adp", "bottom"), getVarValueInteger(this.configs,this.configs,"ads", 1), getVarValueInteger(this.configs,this.configs,"adw", 320), getVarValueInteger(this.configs, this.configs, "adh",50), getVarValueInteger(this.configs, this.configs, "adr", 30), getVarValueString(this.configs,this.configs, "tlv","no").equals("yes"), GlobalSettings.tabBarView!=null && this.widgetParent == null && getVarValueString(this.configs,this.configs, "tbv","yes").equals("yes"));
			}
			// Other children are made transparent so the controller background shows through.
			if (!(childView instanceof WebView))
				childView.setBackgroundColor(Color.TRANSPARENT);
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
					// Top edge: a top ad takes precedence over the navigation bar. Bottom edge: a
					// bottom ad takes precedence over a visible toolbar, which takes precedence
					// over the tab bar.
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
					// addView fails if the child still has a parent, so it is detached first.
					if (((ViewGroup) childView.getParent()) != null)
						((ViewGroup) childView.getParent()).removeView(childView);
					this.addView(childView);
				}
				if (getVarValueString(configs, configs, "oa", null) != null) {
					// "oa" must be a number; Float.valueOf throws otherwise. The zero-length
					// animation with fillAfter applies the opacity at once.
					this.currentAlpha = Float.valueOf(getString(configs, "oa"));
					AlphaAnimation aa = new AlphaAnimation(0.0f, this.currentAlpha);
					aa.setDuration(0);
					aa.setFillAfter(true);
					childView.startAnimation(aa);
				}
				
			}
		}
		
		
		refreshElements();
		
		if (GlobalSettings.startApp) {
			parentActivity.onFirstViewLoaded();
			DebugClass.Log("We are at hide splash screen");
		}
		if (GlobalSettings.waitForViewsExist() ) 
			GlobalSettings.notifyAviLoaded(this.avi);
		
		// Cleared before tracking and finalizeChildConfiguration(), so both see firstRun as false.
		this.firstRun = false;
		
		// All done, track the view
		this.trackAnalytics();
		this.finalizeChildConfiguration();
		
		// Perform the page selected actions if requested
		if (shouldPerformPageSelectedActions) {
			// Cleared before the actions run, so a nested configureView() call does not run them
			// again.
			shouldPerformPageSelectedActions = false;
			performPageSelectedActions();
		}
		if (isSplitMaster) {
			// A split master selects its first item.
			this.select_(new ArrayList(Arrays.asList("0")));
		}
	}

}
