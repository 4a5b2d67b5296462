package com.minevel.GenericViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.VideoView;
import com.minevel.CoreServices.DebugClass;
import com.minevel.DataManagement.DataSourceDelegate;
import com.minevel.DataManagement.RequestResponse;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.MusicService;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.CustomMenu;
import com.minevel.ViewsCustomFont.TextViewCustomFont;
import com.makeramen.RoundedImageView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base class for all view controllers; 
 * contains variables necessary for building the views 
 * as well as methods for handling their events
 */
public abstract class GenericViewController extends RelativeLayout implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener {
	
	//VARIABLE DECLARATIONS FOR VIEWS
	public HashMap<String, Object> configs = null;
	public GenericViewController parent;
	public boolean firstRun = true;
	public WidgetViewController widgetParent = null;
	public boolean ignoreNavigationConfigs = false;
	boolean networkError;
	
	//CONFIGS FOR UI ELEMENTS
	public ArrayList<HashMap<String,Object>> elements;
	/**
	 * Keys are the image views of this controller; recycleImages clears them and restoreImages
	 * requests them again.
	 */
	public HashMap<RoundedImageView, ImageManager.ImageRequest> imgsToLoad;
	ArrayList<HashMap<String, Object>> buttons;
	
	//MENU ELEMENTS
	public CustomMenu mMenu = null;
	RelativeLayout navigationBarLayout;
	
	//ORIENTATION HANDLING
	public boolean portraitAllowed = GlobalSettings.portraitAllowed;
	public boolean landscapeAllowed = GlobalSettings.landscapeAllowed;
	public boolean scaleHorizontally = true;
	public int width;
	/**
	 * Written in onPause and compared in onResume; false until the first pause.
	 */
	boolean lastSeenInLandscape;
	public String avi;
	/**
	 * Set false by a non-modal pause and true again in onResume.
	 */
	public boolean activeView = true;
	RoundedImageView splashScreen;
	ArrayList<HashMap<String,Object>> hiddenActions;
	
	//URI 
	Uri uri;
	View childView;
	
	//vv variables, so that videos will stop when 
	//app goes in background, and resume back automatically
	VideoView vv;

	public MainActivity parentActivity;

	/**
	 * A modal pause leaves activeView true. Steps run in this order: queued action removed, hidden
	 * actions run, enterBackground, keyboard hidden, video stopped, orientation recorded.
	 */
	public void onPause(boolean modal) {
		// The WebView's onPause is called reflectively, and any failure is ignored so the rest of
		// the pause still runs.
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
			// Hidden actions run on every pause, not once; the list is never cleared here.
			for (int i=0; i<hiddenActions.size(); i++) {
				ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(hiddenActions.get(i)), this);
			}
		}
		
		enterBackground();
		
		//we remove the keyboard
		if(childView != null) {
			InputMethodManager mgr = (InputMethodManager) childView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(childView.getWindowToken(),0);
		}
		//we check if vv is present and stop its playback
		if(vv != null) {
			vv.stopPlayback();
		}
		// Recorded here so that onResume can call viewRotated when the orientation changed while
		// this view was away.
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
				// capped images keep their stretched background in a TableLayout at index 0
				if(imgreq.leftCap > 0 && imgreq.backgroundLayout.getChildAt(0) instanceof TableLayout)
					imgreq.backgroundLayout.removeViewAt(0);
				if(imageView != null) {
					if(imageView.getBackground() != null) {
						// The callback is detached before the background is dropped, so the
						// drawable no longer points back to this view.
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
			HashMap<RoundedImageView, ImageManager.ImageRequest> temp = new HashMap<RoundedImageView, ImageManager.ImageRequest>(imgsToLoad);
			// We iterate a copy because eraseable entries are removed from imgsToLoad inside the
			// loop. Eraseable images are still requested this time, but they are no longer
			// tracked, so later recycle and restore calls skip them.
			for (Map.Entry<RoundedImageView, ImageManager.ImageRequest> imgcnt : temp.entrySet()) {
				ImageManager.ImageRequest img = imgcnt.getValue();
				if(img.eraseable)
					imgsToLoad.remove(imgcnt.getKey());
				ImageManager.getInstance().getImage(img);
			}
		}
	}
	
	public void onResume() {
		if(functionsContainer != null)
			try { WebView.class.getMethod("onResume").invoke(functionsContainer); } catch(Exception e){}
		
		//make sure activeView is now true 
		activeView = true;
		DebugClass.Log("We are onResume");
		
		//we check if vv is present and restart its playback
		if(vv != null) {
			// The URI is set again before start because stopPlayback in onPause releases the
			// player.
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
			
			// With both orientations allowed, the orientation is measured again after
			// setOrientation.
			if(portraitAllowed && landscapeAllowed) {
				UtilitiesClass.setOrientation(parentActivity,0);
				if(UtilitiesClass.getHeight() < UtilitiesClass.getWidth())
		       		 GlobalSettings.currentOrientationIsLandscape = true;
		       	else
		       		 GlobalSettings.currentOrientationIsLandscape = false;
			} else if(!portraitAllowed) {
				// The flag is set directly to match the forced orientation instead of being
				// measured.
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
			// Widget children fit the menu to their own width scaled from width; other views use
			// the screen width.
			mMenu.fitItems((widgetParent != null) ? UtilitiesClass.iPhoneXToAndroid(width,scaleHorizontally) : UtilitiesClass.getWidth());
		}

		//if shouldReloadOnAppear == true
		if (shouldReloadOnAppear) {
			// shouldReloadOnAppear is static, so it is shared by every controller.
			reloadData();
		}
		
		HashMap<String,Object> smartAction = parentActivity.getScheduledAction();
		if(smartAction != null) {
			// Cleared before it runs, so the action fires once even if it leads to another
			// onResume.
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
			HashMap<String,Object> cfgTemp;
			cfgTemp = new HashMap<String,Object>(configs);
			// We iterate a copy so that putting into configs cannot raise a
			// ConcurrentModificationException. The first three characters are always cut, so
			// "padw" overwrites "w".
			for (String key : cfgTemp.keySet()) {
				if (key.contains("pad")) {
					// padvt should be left alone
					if(!key.equals("padvt"))
						configs.put(key.substring(3, key.length()), cfgTemp.get(key));
				}
			}
		}
		// Only configs exempt "padvt"; elements and buttons replace every key containing "pad".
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
		// The flag is set before the offline screen is built.
		this.networkError = true;
		networkUnavailable();
	}
	
	public void networkUnavailable() {
		// The offline screen is built only while firstRun is true; otherwise a failure just sets
		// networkError.
		if (firstRun) {
			// Startup is told the first view has loaded even though loading failed.
			if (GlobalSettings.startApp)
				parentActivity.onFirstViewLoaded();
			
			ScrollView sv = new ScrollView(parentActivity);

	        LayoutParams layout3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        sv.setLayoutParams(layout3);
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
	        
	        // Added last, so it covers the earlier children of this layout.
	        addView(sv);
	        
	        // Bring splash to front
			if (splashScreen != null) {
				// The splash is raised above the offline screen that was just added.
				splashScreen.bringToFront();
			}
		}
	}
	
	public static ArrayList<Integer> sortArrayList(ArrayList<Integer> listToSort) {
		if(listToSort == null)
			return null;
		boolean swapped = true;
		int j = 0;
		int tmp;
		// Bubble sort, ascending, done on the passed list itself, and the same object is returned.
		// Each pass pushes the largest remaining value to the end, so j shortens the scanned range
		// by one per pass. Sorting stops after a pass with no swap.
		while (swapped) {
			swapped = false;
			j++;
			for (int i = 0; i < listToSort.size() - j; i++) {
				if (listToSort.get(i) > listToSort.get(i+1)) {
			    	// Swaps neighbours i and i+1 in place. After removing i, the old i+1 sits at
			    	// i; it is removed and put back at i, and the saved value goes after it.
			    	// Example: [3,1,2] becomes [1,3,2], then [1,2,3].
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
		// A null hash or configs gives default_value here.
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
		// Lookup order is the landscape key in hash, the landscape key in configs, then the plain
		// key in hash and in configs. Example: text "w" in landscape is looked up as "lw" first.
		// In portrait newText equals text, so the same key is checked twice. Unlike
		// getVarValueString, a null hash or configs is not handled.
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
	 * Returns the input unchanged when there is no table or no entry for it.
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
		
		// The translation is applied to default_value too, not only to found values.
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
		// Limit -1 keeps trailing empty parts: "a::::b::" gives ["a","","b",""]. With no key and a
		// null default the result is null, not an empty list.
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
		// Same lookup order as getVarValueStringLandscape; "l" is prefixed only in landscape.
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
		// Scaling happens after reading, then the result is rounded. Example: 100 with ratio 1.5
		// gives 150; 7 with ratio 1.5 gives 11 (10.5 rounds up).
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
		// Same landscape lookup order, then the found value is scaled. Example: "lh" = 40 with
		// ratio 1.5 gives 60.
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
		// The ratio follows the global orientation flag at call time.
		return (GlobalSettings.currentOrientationIsLandscape) ? Math.round(retval*GlobalSettings.ratioForImagesLandscape) : Math.round(retval*GlobalSettings.ratioForImages);
	}
	
	/**
	 * Extracts number from string and rounds it given the ratio for device
	 * @param value - value to ratio-round
	 * @return - ratio-rounded value
	 */
	public static int getIntegerRatio(String value) {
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
		// The ratio follows the global orientation flag at call time. Example: 20 with a landscape
		// ratio of 1.25 gives 25.
		return (GlobalSettings.currentOrientationIsLandscape) ? Math.round(value * GlobalSettings.ratioForImagesLandscape) : Math.round(value * GlobalSettings.ratioForImages);
	}
	
	/**
	 * Get String from element
	 * @param hash - element from which we want string
	 * @param text - string key we are seeking for
	 * @return - returns value of the parameter found
	 */
	public static String getString(HashMap<String, Object> hash, String text) {
			// Throws NullPointerException when the key is missing; callers check get() first.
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
		// Values are parsed as floats and rounded, so "12.6" gives 13 and "12.4" gives 12. Blank
		// or whitespace-only text gives default_value. A missing key throws NullPointerException
		// at toString, which is why callers check get() first. Non-numeric text throws
		// NumberFormatException.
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
		// Blank text gives default_value; a missing key or non-numeric text throws, as in
		// getInteger.
		return (temp.length()>0) ? Float.parseFloat(temp) : default_value;
	}
	
	public GenericViewController grabParent() {
		return (parent != null) ? parent : null;
	}
	
	// webview paused and resumed together with this view
	private WebView functionsContainer;
	/**
	 * Static, so setting it affects every controller's next onResume.
	 */
	private static boolean shouldReloadOnAppear = false;
}
