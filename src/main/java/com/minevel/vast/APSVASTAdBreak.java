/*
 * Tracking URLs flow down the wrapper recursion. Each Ad copies the inherited map, adds its
 * Impression and Error URLs and, for wrappers, its Tracking events, so inner creatives also carry
 * the URLs of every wrapper above them. Units and overlays collect in the instance lists during
 * load, and trigger hands them to the player. Before doing so, trigger decides from the player's
 * current unit whether the ads only join the queue or also put the interrupted unit after them.
 */
package com.minevel.vast;

import com.minevel.extensions.APSFrameworkExtension;
import com.minevel.media.APSMediaBuilder;
import com.minevel.media.APSMediaPlayer;
import com.minevel.media.events.APSMediaEvent;
import com.minevel.media.events.APSMediaOverlay;
import com.minevel.media.events.APSMediaUnit;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An ad break: its preload loads the VAST document at vastURL (following wrappers) into a unit
 * per Linear creative and an overlay per NonLinear. Triggered between units, it queues its units;
 * triggered while a unit plays, it plays them and then resumes that unit.
 */
public class APSVASTAdBreak extends APSMediaEvent {
	/**
	 * depth starts at 0, and a nested document is fetched only while depth < 5, so at most five
	 * wrapper hops follow the first document. Wrappers deeper than that are dropped without error.
	 */
	private static final int MAX_WRAPPERS = 5;
	public String vastURL;
	// the largest non-linear banner, -1 or -2 for none
	public int bannerMaxSizeWidth = -1;
	public int bannerMaxSizeHeight = -1;
	/**
	 * Cleared at each load so a reloaded break does not pile on earlier results; read by trigger.
	 */
	private ArrayList<APSMediaUnit> units = new ArrayList<APSMediaUnit>();
	private ArrayList<APSMediaOverlay> overlays = new ArrayList<APSMediaOverlay>();

	// a break with the template's settings
	public APSVASTAdBreak copyWithURL(String url) {
		// Only settings are copied; the new break's units and overlays stay empty until its own
		// load runs.
		APSVASTAdBreak b = new APSVASTAdBreak();
		b.vastURL = url;
		b.bannerMaxSizeWidth = bannerMaxSizeWidth;
		b.bannerMaxSizeHeight = bannerMaxSizeHeight;
		b.preloadInterval = preloadInterval;
		b.timeout = timeout;
		return b;
	}

	@Override
	protected boolean load() throws Exception {
		units.clear();
		overlays.clear();
		// A fresh empty map is the root of the inherited tracking URLs.
		loadVAST(vastURL, new HashMap<String, ArrayList<String>>(), 0);
		// False when nothing was found, for example a wrapper chain that never reaches a creative.
		return units.size() + overlays.size() > 0;
	}

	@Override
	public void trigger() {
		super.trigger();
		APSMediaPlayer player = APSMediaPlayer.getInstance();
		// A copy, so adding the resumed unit below leaves units unchanged for a later trigger.
		ArrayList<APSMediaUnit> queue = new ArrayList<APSMediaUnit>(units);
		player.addOverlays(overlays);
		// null means no unit is playing, so the ads join the queue and processQueue starts them.
		APSMediaUnit resume = player.currentUnit();
		if (resume == null) {
			player.insertMediaUnits(queue);
			player.processQueue();
		} else {
			// The interrupted unit goes after the ads so it comes back once they end.
			queue.add(resume);
			if (resume.canReplay) {
				player.replaceCurrentUnitWithUnits(queue);
			} else {
				player.insertMediaUnits(queue);
			}
			player.step();
		}
	}

	private void loadVAST(String url, HashMap<String, ArrayList<String>> inherited, int depth) throws Exception {
		APSVASTXMLNode vast = APSVASTXMLNode.fromURL(url);
		for (APSVASTXMLNode ad : vast.all("Ad")) {
			// Each Ad works on its own copy, so one ad's URLs never reach its siblings.
			HashMap<String, ArrayList<String>> tracking = copy(inherited);
			add(tracking, "impression", ad.all("Impression"));
			add(tracking, "error", ad.all("Error"));
			// all searches descendants at any depth, so any Wrapper element under this Ad makes it
			// a wrapper, and its creatives are not read here.
			if (!ad.all("Wrapper").isEmpty()) {
				// Wrapper Tracking events are pushed down so the inner creatives report them too.
				addEvents(tracking, ad.all("Tracking"));
				String next = ad.first("VASTAdTagURI");
				if (next != null && depth < MAX_WRAPPERS) {
					loadVAST(next, tracking, depth + 1);
				}
				continue;
			}
			for (APSVASTXMLNode linear : ad.all("Linear")) {
				APSMediaUnit unit = new APSMediaUnit();
				// Only the text of the first MediaFile under the Linear is used.
				unit.url = linear.first("MediaFile");
				// Copied per unit, so this Linear's own Tracking events are not shared with other
				// creatives.
				unit.trackingURLs = copy(tracking);
				addEvents(unit.trackingURLs, linear.all("Tracking"));
				unit.metadata.put("aps_meta_type", "ads.");
				units.add(unit);
			}
			for (APSVASTXMLNode nonLinearAds : ad.all("NonLinearAds")) {
				for (APSVASTXMLNode n : nonLinearAds.all("NonLinear")) {
					APSMediaOverlay o = overlay(new APSVASTNonLinearNode(n.element));
					o.trackingURLs = copy(tracking);
					// Tracking is read from the NonLinearAds parent, so every NonLinear in it gets
					// the same events.
					addEvents(o.trackingURLs, nonLinearAds.all("Tracking"));
					overlays.add(o);
				}
			}
		}
	}

	private APSMediaOverlay overlay(APSVASTNonLinearNode node) throws Exception {
		APSMediaOverlay o = new APSMediaOverlay();
		o.position = APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionBottom;
		// Example: width 728 with bannerMaxSizeWidth 320 gives "320"; with the default -1 the
		// creative's width stays; a missing width attribute gives "-1".
		o.width = String.valueOf(limit(node.width(), bannerMaxSizeWidth));
		o.height = String.valueOf(limit(node.height(), bannerMaxSizeHeight));
		String shown = node.attribute("minSuggestedDuration");
		if (shown != null) {
			// Example: "00:00:15" becomes end point "15"; a value that does not match the time
			// pattern gives "-1".
			o.setEndPoint(String.valueOf(APSVASTXMLNode.durationFromString(shown)));
		}
		// null when there is no NonLinearClickThrough.
		o.parameters.put("clickthrough", node.first("NonLinearClickThrough"));
		String framework = node.apiFramework();
		// A class is looked up only when apiFramework is set, named by the fixed prefix plus that
		// attribute.
		Class<?> cls = framework == null ? null : APSMediaPlayer.getInstance().classForTypeInGroup(
				"com.minevel.mp.extensions." + framework, APSMediaPlayer.kAPSMediaPlayerFrameworkExtensionsGroup);
		// A framework extension configures the overlay itself from the raw node, the AdParameters
		// text, the Error URLs and their parsed form. Otherwise resources are tried in order:
		// static image, HTML, then iframe URL.
		if (cls != null) {
			String payload = node.first("AdParameters");
			ArrayList<Object> errors = new ArrayList<Object>();
			for (APSVASTXMLNode e : node.all("Error")) {
				errors.add(e.text());
			}
			((APSFrameworkExtension) cls.newInstance()).configureOverlayfromNodeTypeErrorURLsAdParameters(
					o, node, payload, errors, adParameters(payload));
		} else if (node.first("StaticResource") != null) {
			o.type = "com.minevel.mp.overlays.image";
			o.parameters.put("url", node.first("StaticResource"));
		} else if (node.first("HTMLResource") != null) {
			o.type = "com.minevel.mp.overlays.html";
			o.parameters.put("html", node.first("HTMLResource"));
		} else {
			o.type = "com.minevel.mp.overlays.html";
			// The last fallback; the url is null if IFrameResource is also absent.
			o.parameters.put("url", node.first("IFrameResource"));
		}
		return o;
	}

	// AdParameters as a JSON object, or as "key=value&key=value"
	private static HashMap<String, Object> adParameters(String payload) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (payload == null) {
			return map;
		}
		// A leading brace selects JSON; any other text is read as form pairs.
		if (payload.startsWith("{")) {
			return APSMediaBuilder.map(new JSONObject(payload));
		}
		for (String pair : payload.split("&")) {
			int eq = pair.indexOf('=');
			// Pairs without '=' or with an empty key are skipped. Example: "a=1&b&=2&c=x%20y"
			// gives a=1 and c="x y".
			if (eq > 0) {
				map.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static int limit(int size, int max) {
		// A non-positive max means no limit.
		return max > 0 && size > max ? max : size;
	}

	private static HashMap<String, ArrayList<String>> copy(HashMap<String, ArrayList<String>> map) {
		HashMap<String, ArrayList<String>> c = new HashMap<String, ArrayList<String>>();
		for (String key : map.keySet()) {
			// The lists are copied too, so adding URLs to the copy leaves the source unchanged.
			c.put(key, new ArrayList<String>(map.get(key)));
		}
		return c;
	}

	private static void add(HashMap<String, ArrayList<String>> map, String key, ArrayList<APSVASTXMLNode> urls) {
		for (APSVASTXMLNode url : urls) {
			// Text is trimmed, and empty text is skipped; a key's list is created only on its
			// first non-empty URL.
			if (url.text().length() > 0) {
				if (!map.containsKey(key)) {
					map.put(key, new ArrayList<String>());
				}
				map.get(key).add(url.text());
			}
		}
	}

	// Tracking elements by event name; "progress" ones by their "HH:MM:SS" offset
	private static void addEvents(HashMap<String, ArrayList<String>> map, ArrayList<APSVASTXMLNode> events) {
		for (APSVASTXMLNode event : events) {
			String name = event.attribute("event");
			if ("progress".equals(name)) {
				// A progress event without an offset leaves name null and is dropped, as is any
				// element without an event attribute.
				name = event.attribute("offset");
			}
			if (name != null) {
				ArrayList<APSVASTXMLNode> one = new ArrayList<APSVASTXMLNode>();
				one.add(event);
				add(map, name, one);
			}
		}
	}
}
