/*
 * Supplies grid cells for a GridViewController, showing each item map either as a widget view
 * controller created for the item's resolved type value or as a rounded image loaded through
 * ImageManager. setViewTypes and setGridView must both be called before the grid asks for views,
 * because getViewTypeCount, getViewType and getView read the set and the controller without null
 * checks. getView stores two tags on every cell it returns: the kind ("wd" or "i") and the value
 * from getViewType. When a view is recycled, it compares those tags with the current item to
 * decide whether to build a fresh cell or rebind the existing one.
 */
package com.minevel.GenericViews;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.minevel.Dolphin.R;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.UtilitiesClass;
import com.makeramen.RoundedImageView;

import java.util.HashMap;
import java.util.HashSet;

public class StaggeredGridAdapter extends ArrayAdapter<HashMap<String, Object>> {
	
	/**
	 * Grid controller whose elements, configs, sizes and image settings drive every lookup below;
	 * it is set through setGridView.
	 */
	private GridViewController linkedGridView;
	/**
	 * Allowed type values; its first element in iteration order is the fallback for unknown or
	 * out-of-range items.
	 */
	private HashSet<String> viewTypes;

	public StaggeredGridAdapter(Context c)		
	{
		super(c, android.R.id.text1);
	}

	/**
	 * Requires setViewTypes to have been called; the count is the number of distinct allowed
	 * values.
	 */
	@Override
	public int getViewTypeCount()
	{
		return viewTypes.size();
	}
	
	/**
	 * Resolves an item's type value from the viewTypeTagName lookup first, and otherwise from the
	 * item's own "i", then "image", then "img" value. Positions outside linkedGridView.elements
	 * and values not in viewTypes both fall back to the set's first element, so any returned value
	 * is a member of viewTypes.
	 */
	public String getViewType(int position) {
		String viewType;
		if (position<0 || position>linkedGridView.elements.size()-1)
			viewType = viewTypes.iterator().next();
		else {
			HashMap<String, Object> item = getItem(position);
			viewType = GenericViewController.getVarValueString(item, linkedGridView.configs, linkedGridView.viewTypeTagName, null);
			if (viewType==null) // nothing set for viewtype
				viewType = GenericViewController.getVarValueString(item, item, "i", GenericViewController.getVarValueString(item, item, "image", GenericViewController.getVarValueString(item, item, "img", null))); // see if we have image data
			if (!viewTypes.contains(viewType))
				viewType = viewTypes.iterator().next();
		}
		return viewType;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final HashMap<String,Object> binding = getItem(position);
		String oldViewType, oldParamXml, curViewType;
		oldViewType = oldParamXml = null;
		if (convertView!=null)
		{
			// Tags written by an earlier call: the default tag holds the kind, and R.id.text holds
			// the getViewType value.
			oldViewType = (String)convertView.getTag();
			oldParamXml = (String)convertView.getTag(R.id.text);
		}
		// The kind depends only on whether the viewTypeTagName lookup finds a value, so an item
		// resolved through its image keys is shown as an image.
		if (GenericViewController.getVarValueString(binding, linkedGridView.configs, linkedGridView.viewTypeTagName, null)!=null)
			curViewType = "wd";
		else
			curViewType = "i";
		String paramXml = getViewType(position);
 		// A new cell is built when the recycled view has no kind tag, its kind differs, or its
 		// stored type value differs; otherwise it is rebound in place.
 		if (oldViewType==null || !curViewType.equals(oldViewType) || (oldParamXml!=null && !paramXml.equals(oldParamXml)))
		{
			if (curViewType.equals("wd")) // view of type identified by wd
			{
				WidgetViewController vc = (WidgetViewController)UtilitiesClass.getViewControllerOfType(linkedGridView.parentActivity, "wd", new Intent().putExtra("paramXml", getViewType(position)));
				vc.hudlessLoad = true;
				vc.isCellTemplate = true;
				vc.cellItemIndex = position;
				vc.ignoreNavigationConfigs = true;
				vc.isModal = linkedGridView.isModal;
				if (GenericViewController.getVarValueString(binding, linkedGridView.configs, "nopad", "no").equals("yes"))
					vc.ignorePadSettings = true;
				vc.parent = linkedGridView;
				if (GenericViewController.getVarValueString(binding, linkedGridView.configs, "loc", "no").equals("yes"))
					vc.locationRequestData = true;
				String locaStr = GenericViewController.getVarValueString(binding, linkedGridView.configs, "loca", null);
				if (locaStr!=null)
					vc.locationRequestAccuracy = UtilitiesClass.getAccuracy(locaStr);
				vc.boundValues = binding;
				vc.initialize();
				// With one column, each item may set its own height through "ch", parsed as a
				// float and truncated, e.g. "120.7" gives 120; with several columns all cells
				// share cellHeight.
				if (linkedGridView.columns==1)
					vc.height = (int) Float.parseFloat(GenericViewController.getVarValueString(binding, linkedGridView.configs, "ch", String.valueOf(linkedGridView.cellHeight)));
				else
					vc.height = linkedGridView.cellHeight;
				vc.relayoutView(0);
				convertView = vc;
				convertView.setTag("wd");
			} else // probably image view
			{
				RoundedImageView iv = new RoundedImageView(linkedGridView.parentActivity);
				convertView = iv;
				// The getViewType value is the image source here. Size defaults to the grid's own
				// height and width, corner radius to 0 and content mode to "afl", unless the item
				// or configs set "icr", "icm", "ish" or "isw".
				ImageManager.ImageRequest ir = new ImageManager.ImageRequest(getViewType(position));
				ir.imageView = iv;
				ir.radius = GenericViewController.getVarValueInteger(binding, linkedGridView.configs, "icr", 0);
				ir.contentMode = GenericViewController.getVarValueString(binding, linkedGridView.configs, "icm", "afl");
				ir.height = GenericViewController.getVarValueInteger(binding, linkedGridView.configs, "ish", linkedGridView.height);
				ir.width = GenericViewController.getVarValueInteger(binding, linkedGridView.configs, "isw", linkedGridView.width);
				ir.overlayurl = GenericViewController.getVarValueString(binding, linkedGridView.configs, "oi", null);
				ir.activity = linkedGridView.imageShowActivity;
				ir.fadein = linkedGridView.imageFadeIn;

				ImageManager.getInstance().getImage(ir);
				
				// A tap runs the action described by this item's map, with the grid passed along
				// to the action.
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(binding), linkedGridView, linkedGridView.genericAction);
					}
				});

				iv.setTag("i");
			}
			// Recorded so a later reuse can tell whether this cell was built for the same type
			// value.
			convertView.setTag(R.id.text, paramXml);
		} else { // all identifiers same - the existing view is rebound
			if (curViewType.equals("wd")) {
				WidgetViewController vc = (WidgetViewController)convertView;
				// Only the bound values and index change; the widget built for the same type value
				// is kept and refreshed by rebind.
				vc.boundValues = binding;
				vc.cellItemIndex = position;
				vc.rebind();
				// With one column the reused cell takes this item's own "ch" height, as a new one does.
				if (linkedGridView.columns==1) {
					vc.height = (int) Float.parseFloat(GenericViewController.getVarValueString(binding, linkedGridView.configs, "ch", String.valueOf(linkedGridView.cellHeight)));
					vc.relayoutView(0);
				}
			} else {
				// A recycled image view gets a fresh request with the same settings as a new one.
				// Its click listener is replaced so taps act on the current item rather than the
				// one it was built for.
				ImageManager.ImageRequest ir = new ImageManager.ImageRequest(getViewType(position));
				ir.imageView = (RoundedImageView)convertView;
				ir.radius = GenericViewController.getVarValueInteger(binding, linkedGridView.configs, "icr", 0);
				ir.contentMode = GenericViewController.getVarValueString(binding, linkedGridView.configs, "icm", "afl");
				ir.height = GenericViewController.getVarValueInteger(binding, linkedGridView.configs, "ish", linkedGridView.height);
				ir.width = GenericViewController.getVarValueInteger(binding, linkedGridView.configs, "isw", linkedGridView.width);
				ir.overlayurl = GenericViewController.getVarValueString(binding, linkedGridView.configs, "oi", null);
				ir.activity = linkedGridView.imageShowActivity;
				ir.fadein = linkedGridView.imageFadeIn;
				
				ImageManager.getInstance().getImage(ir);
				
	        	convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(binding), linkedGridView, linkedGridView.genericAction);
					}
				});
				convertView.setTag(R.id.text, paramXml);
			}
		}
		return convertView;
	}
	
	public void setViewTypes(HashSet<String> vTypes) {
		viewTypes = vTypes;
	}
	
	public void setGridView(GridViewController vc) {
		linkedGridView = vc;
	}
}
