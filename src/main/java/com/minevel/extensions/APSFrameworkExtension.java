package com.minevel.extensions;

import com.minevel.hub.KRAdapter;
import com.minevel.media.events.APSMediaOverlay;
import com.minevel.vast.APSVASTNonLinearNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fills an overlay from a VAST NonLinear whose apiFramework names this extension.
 */
public interface APSFrameworkExtension extends KRAdapter {
	void configureOverlayfromNodeTypeErrorURLsAdParameters(APSMediaOverlay o, APSVASTNonLinearNode node, String payload, ArrayList<Object> errorURLs, HashMap<String, Object> adParameters);
}
