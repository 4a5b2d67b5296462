package com.minevel.GenericViews;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;
import com.minevel.CoreServices.DebugClass;
import com.minevel.DataManagement.DataSourceDelegate;
import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.Action;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.GenericTimelineExecutor;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.CustomMenu;
import com.minevel.Views.CustomMenuItem;
import com.minevel.ViewsCustomFont.TextViewCustomFont;
import com.minevel.services.BackgroundGeolocator;
import com.makeramen.RoundedImageView;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class GenericViewController extends RelativeLayout implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener{

	private String bi;
	public boolean shouldPerformPageSelectedActions=false;
	public HashMap<String, Object> configs=null;
	public WidgetViewController widgetParent=null;
	ArrayList<HashMap<String,Object>> buttons;
	ArrayList<HashMap<String,Object>> launchActions;
	ArrayList<HashMap<String,Object>> pageSelectedActions;
	
	ArrayList<HashMap<String, Object>> toolBarButtons=null;
	ArrayList<HashMap<String, Object>> navBarButtons=null;
	public CustomMenu mMenu=null;
	ArrayList<CustomMenuItem> toolBarMenuItems=null;
	public boolean scaleHorizontally=true;
	public Action genericAction;
	public String storeName=null;
	public int width,height;
	public HashMap<RoundedImageView,ImageManager.ImageRequest> imgsToLoad;
	private String currentbi;
	LinearLayout leftNavigation;
	LinearLayout centerInCenterNavigation;
	LinearLayout rightNavigation;
	RoundedImageView navigationBarImage;
	RelativeLayout navigationBarLayout;
	View childView;
	GenericTimelineExecutor timelineExecutor;
	VideoView vv;
	private BroadcastReceiver notificationsChangedNotifications=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DebugClass.Log("LCSNOTS: received event");
			qrefresh(null);
			reloadData();
			// Besides refreshing now, the flag makes the view reload again the next time it
			// appears.
			shouldReloadOnAppear=true;
		}
	};
	public MainActivity parentActivity;
	public GenericViewController parent;

	public void onStop(){
		// onPause runs first, while children and references are still in place.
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
		// Detaching from the store stops updates from reaching a view that is being torn down.
		if(storeName!=null){
			GlobalSettings.removeCollectorFromStore(this, storeName);
		}
		vv=null;
		parent=null;
		widgetParent=null;
		genericAction=null;
		// The executor is stopped before the reference is dropped so it does not keep running
		// unowned.
		if(timelineExecutor!=null)
			timelineExecutor.stop();
		timelineExecutor=null;
		removeAllViews();
		// parentActivity is used to unregister, so it must still be set here; it is never cleared
		// in this method.
		LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(favoritesChangedNotifications);
		LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(notificationsChangedNotifications);
		LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(backgroundLocationUpdateReceiver);
		// Tracking is stopped whenever "glda" is anything other than "no".
		if (!GenericViewController.getVarValueString(GenericViewController.this.configs, GenericViewController.this.configs, "glda", "no").equals("no")) {
			BackgroundGeolocator.getInstance().stopTracking();
		}
		// The receivers are nulled only after they have been unregistered.
		favoritesChangedNotifications=null;
		notificationsChangedNotifications=null;
		if(imgsToLoad!=null){
			imgsToLoad.clear();
			imgsToLoad=null;
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation comes from comparing the current screen height and width, not from
		// newConfig.
		if (UtilitiesClass.getHeight() < UtilitiesClass.getWidth()){
			GlobalSettings.currentOrientationIsLandscape=true;
		}else{
			GlobalSettings.currentOrientationIsLandscape=false;
		}
		if(navigationBarLayout!=null)
			viewRotated();
        // A new background view is built only when the image value changes; otherwise the existing
        // one stays.
        String backgroundImage=backgroundImage();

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
            // At index 0 the background sits below every other child and is laid out under the
            // title bar.
            addView(imageView, 0);
        }
		if(GlobalSettings.audioManager!=null&&GlobalSettings.audioManager.isShowing()){
			GlobalSettings.audioManager.resizeFit();
		}
        if (!GlobalSettings.currentOrientationIsLandscape) {
            // Configs may hold separate "port" and "land" prefixed actions that run after each
            // rotation.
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
			// Inside a widget the menu fits to the widget's scaled width; otherwise it uses the
			// full screen width.
			mMenu.fitItems(widgetParent!=null?UtilitiesClass.iPhoneXToAndroid(width,scaleHorizontally):UtilitiesClass.getWidth());
		}
    }

	public void viewRotated() {
		// Landscape phones get a 38dp bar and everything else 44dp; at density 2.0 that is 76px
		// versus 88px.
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
				// In landscape the keys get an "l" suffix ("nbil") and fall back to the plain key;
				// portrait reads "nbi" first and falls back to "nbil".
				String prefix=GlobalSettings.currentOrientationIsLandscape?"l":"";
				String alternativePrefix=!GlobalSettings.currentOrientationIsLandscape?"l":"";
				if(navigationBarImage!=null){
					navigationBarLayout.removeView(navigationBarImage);
					// The callback is cleared and the bitmap released before the old image is
					// dropped, so the drawable keeps no link back to the removed view.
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
				// A nonzero cap value draws the image with a stretch cap from the left edge; with
				// no cap it uses the "stf" content mode.
				if(getVarValueInteger(configs,configs,"nbi"+prefix+"c",getVarValueInteger(configs,configs,"nbi"+alternativePrefix+"c", 0))!=0 ){
					imgreq.leftCap=getVarValueInteger(configs,configs,"nbi"+prefix+"c",getVarValueInteger(configs,configs,"nbi"+alternativePrefix+"c", 0));
					imgreq.topCap=0;
				}else{
					imgreq.contentMode="stf";
				}
				ImageManager.getInstance().getImage(imgreq);
				
				if(getVarValueString(configs, configs, "nbtl", "no").equals("yes")){
					// ImageView alpha here is on a 0–255 scale, so 190 is roughly 75% opaque.
					navigationBarImage.setAlpha(190);
				}
				// Index 0 puts the image behind the bar's buttons; bringToFront then lifts the
				// whole bar above its siblings.
				navigationBarLayout.addView(navigationBarImage,0);
				navigationBarLayout.bringToFront();
			}
		});
		
	}

	private void loadMenuItems() {
		toolBarMenuItems =new ArrayList<>();
		for(int i = 0; i< toolBarButtons.size(); i++) {
			HashMap<String, Object> tempButton = toolBarButtons.get(i);
			CustomMenuItem cmi = new CustomMenuItem();
			cmi.setCaption(getVarValueLocalizedString(tempButton, tempButton, "t", ""));
			cmi.setImageLink(getVarValueString(tempButton, tempButton, "i", null));
			cmi.setBordered(getVarValueString(tempButton, tempButton, "br", "no"));
			// Each item's "tc" wins; otherwise the page's "nbt" colour is used, defaulting to
			// "6e85a2".
			cmi.setBackgroundColor(getVarValueString(tempButton, tempButton, "tc", getVarValueString(configs, configs, "nbt", "6e85a2")));
			// Ids start at 1, and MenuItemSelectedEvent relies on this offset to find the button
			// map again.
			cmi.setId(i + 1);
			toolBarMenuItems.add(cmi);
		}
		mMenu.setMenuItems(toolBarMenuItems);
	}

	@Override
	public void MenuItemSelectedEvent(CustomMenuItem selection) {
		// Menu item ids are set to index + 1 in loadMenuItems, so subtracting 1 maps a selection
		// back to its toolBarButtons entry.
		ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(toolBarButtons.get(selection.getId()-1)),this);
	}

	@SuppressLint("NewApi")
	public void toggleb_(ArrayList<String> args) {
		// args.get(0) is a zero-based index into buttons and is checked only against the upper
		// end.
		if(Integer.parseInt(args.get(0))>buttons.size()-1)
			DebugClass.Log("Invalid button index!");
		else{
			HashMap<String,Object> tempButton=buttons.get(Integer.parseInt(args.get(0)));
			// Only buttons that are not grouped and have an alternate image ("ai") can toggle. The
			// state lives in the map as the string "toggled", and an absent key counts as "false".
			if(tempButton.get("groupedType")==null&&tempButton.get("ai")!=null){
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
					if(getVarValueString(tempButton, tempButton, "br", "no").equals("yes")){
						int tempButtonColor;
						if(tempButton.get("tc")!=null)
							tempButtonColor=UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
						else
							tempButtonColor=UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "nbt", "6e85a2"));
						int buttonColor;
						int alternateButtonColor;
						int tempAlternateButtonColor=UtilitiesClass.ContrastBrightnessColor(tempButtonColor);
						// The two colours are ordered by CompareBrightnessColor, so the same one
						// ends up on top whichever was configured.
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
			            // Eight values give an x and y radius for each of the four corners, all
			            // 5px.
			            gradientBackground.setCornerRadii(new float[]{5,5,5,5,5,5,5,5});
			            gradientBackground.setStroke(2, Color.BLACK);
			            // setBackground exists only from API 16, so older devices use
			            // setBackgroundDrawable.
			            if (android.os.Build.VERSION.SDK_INT < 16) {
			                butLayTemp.setBackgroundDrawable(gradientBackground);
			            } else {
			                butLayTemp.setBackground(gradientBackground);
			            }
					}
				}
				// This reads the state after the flip, so a button that has just been turned on
				// runs its main action, and one turned off runs its "a"-prefixed alternative.
				if(getString(tempButton,"toggled").equals("true"))
					ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(tempButton),this);
				else
					ActionManager.getInstance().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(tempButton,"a"),this);
			}
		}
	}

	public void performLaunchActions() {
		if(launchActions!=null){
			for(HashMap<String,Object> action:launchActions){
				ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(action), this);
			}
		}
	}
	
	public void performPageSelectedActions() {
		if(pageSelectedActions!=null){
			for(HashMap<String,Object> action:pageSelectedActions){
				ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(action), this);
			}		
		}else{
			// With no list loaded yet, the flag records the request so the actions can be run
			// later.
			shouldPerformPageSelectedActions=true;
		}
	}

	public void setb_ts_(ArrayList<String> args) {
		if(Integer.parseInt(args.get(0))>buttons.size()-1)
			DebugClass.Log("Invalid button index!");
		else{
			HashMap<String, Object> tempButton = buttons.get(Integer.parseInt(args.get(0)));
			// "1" asks for toggled and "0" for untoggled; toggleb_ runs only when the current
			// state differs, and any other value does nothing.
			if (getVarValueString(tempButton, tempButton, "toggled", "false").equals("true")&&args.get(1).equals("0")||
					getVarValueString(tempButton, tempButton, "toggled", "false").equals("false")&&args.get(1).equals("1")) {
				toggleb_(args);
			}
		}
	}

	public void addDisable(String buttonName){
		if(toolBarButtons!=null&&toolBarMenuItems!=null){
			for(int i = 0; i< toolBarButtons.size(); i++) {
				HashMap<String, Object> tempButton = toolBarButtons.get(i);
				// Buttons are matched by their "a" value, so every button sharing that name is
				// disabled.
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
					// The button is looked for by tag in the left, then centre, then right
					// container, and the right one is used without a check.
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
				if(getVarValueString(tempButton, tempButton, "a","").equals(buttonName)){
					cmi.setCaption(getVarValueString(tempButton,tempButton,"t2",""));
					cmi.setImageLink(getVarValueString(tempButton,tempButton,"i2",null));
				}
				// addSwap is called on every toolbar item, but caption and image change only on
				// the matching ones.
				cmi.addSwap();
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
				// The icon and caption are replaced only when "i2" or "t2" is present; "swapped"
				// is set either way.
				if(button.findViewById(android.R.id.icon)!=null&&tempButton.get("i2")!=null)
					ImageManager.getInstance().getImage(new ImageManager.ImageRequest(tempButton.get("i2").toString(), (RoundedImageView) button.findViewById(android.R.id.icon), true));
				if(button.findViewById(android.R.id.text1)!=null&&tempButton.get("t2")!=null)
					((TextViewCustomFont) button.findViewById(android.R.id.text1)).setCustomText(localizedString(tempButton.get("t2").toString()));
				tempButton.put("swapped", "true");			
			}
		}
	}
}
