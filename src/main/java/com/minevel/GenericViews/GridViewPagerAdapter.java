package com.minevel.GenericViews;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.minevel.Dolphin.R;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.UtilitiesClass;
import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

//Class responsible for inflating and populating the Pagers for the grid view.
public class GridViewPagerAdapter extends RecyclingPagerAdapter
{
	/**
	 * Stored by reference through setData. getCount and getView read it directly, so it must be
	 * set first.
	 */
	private ArrayList<HashMap<String, Object>> DATA;
	/**
	 * Must be set through setLinkedView before getViewType or getView run, since both read its
	 * configs and sizes.
	 */
	private GridViewController linkedGridView;
	
	public GridViewPagerAdapter(HashSet<String> allowedViews)
	{
		super(allowedViews);
	}

	@Override
	public int getViewTypeCount()
	{
		// There is one recycling bucket per allowed view type string.
		return viewTypes.size();
	}
	
	//Get the view type of the view to inflate.
	public String getViewType(int position)
	{
		//Get the view type of the cell.
		String type = null;
		
		//Make sure position exists.
		if(position >= 0 && position <= linkedGridView.elements.size() - 1)
		{
			//Get the dictionary.
			HashMap<String, Object> currentDictionary = DATA.get(position);
			
			//Get the view type of the cell.
			type = GenericViewController.getVarValueString(currentDictionary, linkedGridView.configs, linkedGridView.viewTypeTagName, null);
			
			//If the type isn't there look for an image: tag.
			if(type == null)
			{
				// Fallback lookup order is "i", then "image", then "img", and it stays null if
				// none is present.
				type = GenericViewController.getVarValueString(currentDictionary, currentDictionary, "i", GenericViewController.getVarValueString(currentDictionary, currentDictionary, "image", GenericViewController.getVarValueString(currentDictionary, currentDictionary, "img", null)));
			}
			
			//Make sure we got a type.  If we didn't default to the first type in the set.
			if(!viewTypes.contains(type))
			{
				// Any value not in viewTypes, including an image value found through the fallback
				// tags, is replaced by the first type the set's iterator returns. HashSet order is
				// unspecified, and an empty set makes next() throw.
				type = viewTypes.iterator().next();
			}
		}
		//Out of range.  Default.
		else
		{
			type = viewTypes.iterator().next();
		}
		
		return type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup container)
	{
		//Get the view at the position.
		String viewType = null;
		String paramXML = null;
		final HashMap<String, Object> currentCellDictionary = DATA.get(position);
		
		//If the view exists read its stored view type and paramXML.
		if(convertView != null)
		{
			//Get the stored view type (the default tag holds the position now, so it comes from the class).
			viewType = convertView instanceof WidgetViewController ? "wd" : "i";
			
			//Get the stored params.
			paramXML = (String)(convertView).getTag(R.id.text);
		}
		
		//Get the cell's view type.
		String viewerType = "i";
		// A cell is a widget only when it carries a view type tag; otherwise it is an image. A
		// recycled view is reused only if it has the same kind and a matching or unset paramXML.
		if(GenericViewController.getVarValueString(currentCellDictionary, linkedGridView.configs, linkedGridView.viewTypeTagName, null) != null)
		{
			viewerType = "wd";
		}
		
		//Get the paramXML for the cell type.
		String newParamXML = getViewType(position);
		
		//Recycle?
		if(viewType != null && viewerType.equals(viewType) && (paramXML == null || newParamXML.equals(paramXML)))
		{	//Recycle paths
			
			//Get the cell's view type.
			if(viewerType.equals("wd"))
			{
				//Get the widget.
				final WidgetViewController viewerWidget = (WidgetViewController)convertView;
				
				//Set the bound data then rebind.
				viewerWidget.boundValues = currentCellDictionary;
				// Update the index before rebind so the widget binds against the current row.
				viewerWidget.cellItemIndex = position;
				viewerWidget.rebind();
			}
			else
			{	//Is image.  Get the URL and set it for the image.
				// For image cells, getViewType supplies the image URL; for widgets, the same
				// string is used as the paramXml.
				ImageManager.ImageRequest request = new ImageManager.ImageRequest(getViewType(position));
				request.imageView = (RoundedImageView)convertView;
				// Defaults are radius 0, content mode "afl" and the grid's own height and width,
				// unless the cell or configs override them.
				request.radius = GenericViewController.getVarValueInteger(currentCellDictionary, linkedGridView.configs, "icr", 0);
				request.contentMode = GenericViewController.getVarValueString(currentCellDictionary, linkedGridView.configs, "icm", "afl");
				request.height = GenericViewController.getVarValueInteger(currentCellDictionary, linkedGridView.configs, "ish", linkedGridView.height);
				request.width = GenericViewController.getVarValueInteger(currentCellDictionary, linkedGridView.configs, "isw", linkedGridView.width);
				request.overlayurl = GenericViewController.getVarValueString(currentCellDictionary, linkedGridView.configs, "oi", null);
				request.activity = linkedGridView.imageShowActivity;
				request.fadein = linkedGridView.imageFadeIn;
				
				// Every request field must be set before this call, because the request is handed
				// off here.
				ImageManager.getInstance().getImage(request);
								
				//Set the click listener.
				request.imageView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						//Handle the actions.
						ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(currentCellDictionary), linkedGridView, linkedGridView.genericAction);
					}
					
				});
				
				//Store the params
				convertView.setTag(R.id.text, newParamXML);
			}
		}
		else
		{	//Inflate another copy.

			//Get the cell's view type.
			if(viewerType.equals("wd"))
			{	//Widget path.  Get a new widget instance.
				// These flags are set before initialize() below so the new widget is built as a
				// headless cell template.
				WidgetViewController viewerWidget = (WidgetViewController)UtilitiesClass.getViewControllerOfType(linkedGridView.parentActivity, "wd", (new Intent()).putExtra("paramXml", getViewType(position)));
				viewerWidget.hudlessLoad = true;
				viewerWidget.isCellTemplate = true;
				viewerWidget.cellItemIndex = position;
				viewerWidget.ignoreNavigationConfigs = true;
				viewerWidget.isModal = linkedGridView.isModal;
				
				//If the nopad flag is set, override padding configs.
				if(GenericViewController.getVarValueString(currentCellDictionary, linkedGridView.configs, "nopad", "no").equals("yes"))
				{
					// Only an exact "yes" enables this; any other value keeps the pad settings.
					viewerWidget.ignorePadSettings = true;
				}
				
				//Set the parent.
				viewerWidget.parent = linkedGridView;
				
				//If the dictionary has loc:yes set location requesting on the widget.
				if(GenericViewController.getVarValueString(currentCellDictionary, linkedGridView.configs, "loc", "no").equals("yes"))
				{
					// Only an exact "yes" turns on location requests.
					viewerWidget.locationRequestData = true;
				}
				
				//See if there's a location accuracy override on the widget.
				String locAccuracy = GenericViewController.getVarValueString(currentCellDictionary, linkedGridView.configs, "loca", null);
				if(locAccuracy != null)
				{
					//set the location accuracy on the widget.
					viewerWidget.locationRequestAccuracy = UtilitiesClass.getAccuracy(locAccuracy);
				}
				
				//Set the bound data.
				viewerWidget.boundValues = currentCellDictionary;
				
				//Init from the bound data.
				viewerWidget.initialize();

				//Manually set the height.
				viewerWidget.height = (int)Float.parseFloat(GenericViewController.getVarValueString(currentCellDictionary, linkedGridView.configs, "ch", String.valueOf(linkedGridView.cellHeight)));
				
				//Relayout the view for the height.
				viewerWidget.relayoutView(0);
				
				//Store the view type.
				convertView = viewerWidget;
				convertView.setTag("wd");
			}
			else
			{	//Image path.  Get new instance of RoundedImageView.
				// A fresh image view is created on the parent activity, so that activity must be
				// set before any cells are shown.
				convertView = new RoundedImageView(linkedGridView.parentActivity);
				final RoundedImageView convertRIV = (RoundedImageView)convertView;
				ImageManager.ImageRequest request = new ImageManager.ImageRequest(getViewType(position));
				request.imageView = convertRIV;
				request.radius = GenericViewController.getVarValueInteger(currentCellDictionary, linkedGridView.configs, "icr", 0);
				request.contentMode = GenericViewController.getVarValueString(currentCellDictionary, linkedGridView.configs, "icm", "afl");
				request.height = GenericViewController.getVarValueInteger(currentCellDictionary, linkedGridView.configs, "ish", linkedGridView.height);
				request.width = GenericViewController.getVarValueInteger(currentCellDictionary, linkedGridView.configs, "isw", linkedGridView.width);
				request.overlayurl = GenericViewController.getVarValueString(currentCellDictionary, linkedGridView.configs, "oi", null);
				request.activity = linkedGridView.imageShowActivity;
				request.fadein = linkedGridView.imageFadeIn;
				
				ImageManager.getInstance().getImage(request);
				
				//Add the click listener.
				convertRIV.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						//Handle the actions.
						ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(currentCellDictionary), linkedGridView, linkedGridView.genericAction);
					}
					
				});
				
				//Store the view type.
				convertView.setTag("i");
			}
			
			//Store the params
			convertView.setTag(R.id.text, newParamXML);
		}
		
		//Store the current position in the list.
		convertView.setTag(Integer.valueOf(position));
		
		return convertView;
	}

	@Override
	public int getCount()
	{
		return DATA.size();
	}
	
	//Save the data in it's dictionary.
	public void setData(ArrayList<HashMap<String, Object>> dictionaries)
	{
		// The caller's list is kept as-is, so later changes to it show up in getCount and getView.
		DATA = dictionaries;
	}
	
	//Save the linked grid view.
	public void setLinkedView(GridViewController grid)
	{
		linkedGridView = grid;
	}

}
