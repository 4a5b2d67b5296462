/*
 * Shows a generic view controller, built by view type and fed the ad's parameter XML, inside a
 * closable overlay. Call load first to build the holder and inner controller. Then call
 * addViewToContainer to attach the holder and its close button. stop runs the controller's exit
 * action before stopping it.
 */
package com.minevel.MediaPlayerExtensions;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.Action;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.overlaycontrollers.APSMediaPlayerClosableOverlayController;

import java.util.HashMap;

public class APSMediaPlayerIgniteOverlayViewController extends APSMediaPlayerClosableOverlayController
{
	public static final String APSIgniteOverlay = "com.minevel.mp.overlays.ignite";
	public static final String kAPSIgniteOverlayViewType = "aps_ignite_viewtype";
	public static final String kAPSIgniteOverlayParams = "aps_ignite_params";
	public static final String kAPSIgniteOverlayNavigationZone = "aps_ignite_navz";
	public static final String kAPSIgniteOverlayDispatch = "aps_ignite_dispatch";
	
	public String type(){return APSIgniteOverlay;}
		
	private HashMap<String,Object> _parameters;
	private RelativeLayout _viewHolder;
	private GenericViewController vc;
	
	public void load(Context c)
	{
		// The holder wraps the inner controller so that the close button can be layered on top of
		// it.
		_viewHolder = new RelativeLayout(c);
		Intent i = new Intent();
		i.putExtra("paramXml", (String) overlay.parameters.get(kAPSIgniteOverlayParams));
		vc = UtilitiesClass.getViewControllerOfType(GlobalSettings.currentView.parentActivity, (String) overlay.parameters.get(kAPSIgniteOverlayViewType), i);
		// The literal key equals kAPSIgniteOverlayDispatch, which the extension fills from the
		// ad's "durl".
		vc.dispatch =  GenericViewController.getVarValueString(overlay.parameters,overlay.parameters,"aps_ignite_dispatch",null);
		vc.hudlessLoad = true;
		vc.ignoreNavigationConfigs = true;
		vc.parent = GlobalSettings.currentView.parentActivity.firstVisibleView();
		// Location is requested only when "loc" is exactly "yes". A missing value defaults to
		// "no", which gives false.
		vc.locationRequestData = GenericViewController.getVarValueString(overlay.parameters,overlay.parameters,"loc","no").equals("yes");
		String loca = GenericViewController.getVarValueString(overlay.parameters,overlay.parameters,"loca",null);
		if( loca != null)
		{
			vc.locationRequestAccuracy = UtilitiesClass.getAccuracy(loca);
		}
		// All fields above are set first, since initialize runs after configuration.
		vc.initialize();
		_viewHolder.addView(vc);
	}
	
	/**
	 * Requires load to have run, otherwise _viewHolder is still null.
	 */
	public void addViewToContainer(ViewGroup v)
	{
		v.addView(_viewHolder);
		
		addCloseButtonWithParameters(_viewHolder,overlay.parameters);
	}
	
	public View getView()
	{
		return _viewHolder;
	}
	
	public void stop()
	{
		// A configured alternative action under prefix "e" runs against the parent view before the
		// controller is stopped.
		Action action = ActionManager.alternativeActionFromDictionaryWithPrefix(vc.configs, "e");
		if(action != null)
		{
			ActionManager.getInstance().performAction(action, vc.parent);
		}
		vc.onStop();
	}
}
