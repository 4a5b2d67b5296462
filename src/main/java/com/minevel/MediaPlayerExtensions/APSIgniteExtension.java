/*
 * Plugs the Ignite overlay type into the media framework's extension mechanism. When a VAST
 * non-linear node is turned into an overlay, the Ignite ad parameters are copied into the
 * overlay's parameter map under the keys that the overlay view controller reads.
 */
package com.minevel.MediaPlayerExtensions;

import com.minevel.extensions.APSFrameworkExtension;
import com.minevel.media.events.APSMediaOverlay;
import com.minevel.vast.APSVASTNonLinearNode;

import java.util.ArrayList;
import java.util.HashMap;

public class APSIgniteExtension implements APSFrameworkExtension
{
	public static final String APSIgniteFrameworkExtension = "com.minevel.mp.extensions.IGNITE";
	
	@Override
	public String type() {
		return APSIgniteFrameworkExtension;
	}
	
	@Override
	public void configureOverlayfromNodeTypeErrorURLsAdParameters(APSMediaOverlay o,APSVASTNonLinearNode node, String payload, ArrayList<Object> errorURLs, HashMap<String, Object> adParameters)
	{
		// The type string selects the Ignite overlay controller, and its parameter keys are the
		// constants defined there.
		o.type = APSMediaPlayerIgniteOverlayViewController.APSIgniteOverlay;
		// The view type "vt" and params "px" are copied even when absent, while "navz" and "durl"
		// below are copied only when present.
		o.parameters.put(APSMediaPlayerIgniteOverlayViewController.kAPSIgniteOverlayViewType,adParameters.get("vt"));
		o.parameters.put(APSMediaPlayerIgniteOverlayViewController.kAPSIgniteOverlayParams, adParameters.get("px"));
		if(adParameters.get("navz")!= null)
			o.parameters.put(APSMediaPlayerIgniteOverlayViewController.kAPSIgniteOverlayNavigationZone, adParameters.get("navz"));
		if(adParameters.get("durl") != null )
			o.parameters.put(APSMediaPlayerIgniteOverlayViewController.kAPSIgniteOverlayDispatch, adParameters.get("durl"));
	}
}
