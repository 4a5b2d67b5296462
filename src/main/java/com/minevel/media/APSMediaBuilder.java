/*
 * Reads a JSON configuration from a URL and turns it into a flat playlist. An item with a "vast"
 * key becomes an ad break copied from a shared template. Every other item becomes a content unit
 * with its overlays, fixed and dynamic mid-rolls and nested fallback units. "adDefaults" updates
 * the template before any break is copied, so all breaks built afterwards share those values. The
 * finished list replaces the previous one in a single assignment, once loading has ended.
 */
package com.minevel.media;

import com.minevel.media.events.APSMediaEvent;
import com.minevel.media.events.APSMediaOverlay;
import com.minevel.media.events.APSMediaUnit;
import com.minevel.vast.APSVASTAdBreak;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Builds the playlist from a configuration document (JSON; its keys are listed in README.md):
 * content units, and VAST ad breaks before or after them, within them at a point, or spread
 * over them.
 */
public class APSMediaBuilder {
	// the settings every ad break starts from
	public APSVASTAdBreak adBreakTemplate = new APSVASTAdBreak();
	/**
	 * Replaced as a whole by configureFromURL; it is empty until a configuration has been loaded.
	 */
	private ArrayList<APSMediaEvent> mediaUnits = new ArrayList<APSMediaEvent>();

	/**
	 * Loads the document on a worker thread and waits for it, so mediaUnits() is ready on return.
	 */
	public void configureFromURL(final URL url) {
		// Filled on the loader thread and published only after join. On a parse error it keeps the
		// items added before the failure.
		final ArrayList<APSMediaEvent> playlist = new ArrayList<APSMediaEvent>();
		Thread loader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = url.openStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					// Copies the stream in 4 KB chunks until read reports the end of the stream.
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
					in.close();
					JSONObject config = new JSONObject(out.toString("UTF-8"));
					// The template is changed before the playlist is walked, so every break copied
					// below sees the new values. A key that is missing keeps the template's
					// current value.
					JSONObject defaults = config.optJSONObject("adDefaults");
					if (defaults != null) {
						adBreakTemplate.preloadInterval = defaults.optInt("preloadInterval", adBreakTemplate.preloadInterval);
						adBreakTemplate.timeout = defaults.optInt("timeout", adBreakTemplate.timeout);
					}
					// getJSONArray throws when "playlist" is missing, and the result is an empty
					// playlist.
					JSONArray items = config.getJSONArray("playlist");
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						// The presence of "vast" alone makes the item an ad break. Of its other
						// keys, only "start" is read.
						playlist.add(item.has("vast") ? adBreak(item) : unit(item));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		loader.start();
		try {
			// Blocks the caller until the loader thread ends, so the method behaves as a
			// synchronous call.
			loader.join();
		} catch (InterruptedException e) {
		}
		mediaUnits = playlist;
	}

	public ArrayList<APSMediaEvent> mediaUnits() {
		return mediaUnits;
	}

	/**
	 * Each break is a copy of the template pointed at the item's "vast" URL. "start" accepts the
	 * APSMediaEvent point formats; for example, "50%" stays pending until the content duration is
	 * known.
	 */
	private APSVASTAdBreak adBreak(JSONObject item) {
		APSVASTAdBreak b = adBreakTemplate.copyWithURL(item.optString("vast"));
		if (item.has("start")) {
			b.setStartPoint(item.optString("start"));
		}
		return b;
	}

	/**
	 * Builds one content unit. Each fallback is parsed by calling this method again, so fallbacks
	 * get the same full treatment.
	 */
	private APSMediaUnit unit(JSONObject item) throws Exception {
		APSMediaUnit u = new APSMediaUnit();
		// A missing url or manager stays null, not an empty string.
		u.url = item.has("url") ? item.getString("url") : null;
		u.manager = item.has("manager") ? item.getString("manager") : null;
		u.trackingURLs = tracking(item.optJSONObject("tracking"));
		u.metadata = map(item.optJSONObject("metadata"));
		u.controlsParameters = map(item.optJSONObject("controlsParameters"));
		// Any value other than "top" or "bottom", including a missing key, gives no controls.
		String controls = item.optString("controls", "none");
		u.controlsDisplay = controls.equals("top") ? APSMediaUnit.APSMediaControlsDisplay.APSMediaControlsDisplayTop
				: controls.equals("bottom") ? APSMediaUnit.APSMediaControlsDisplay.APSMediaControlsDisplayBottom
				: APSMediaUnit.APSMediaControlsDisplay.APSMediaControlsDisplayNone;
		// An unknown or missing value means every break is played.
		String seek = item.optString("seekHandling", "all");
		u.seekHandling = seek.equals("first") ? APSMediaUnit.APSHandleSeekEvent.APSHandleSeekEventPlayFirstBreak
				: seek.equals("last") ? APSMediaUnit.APSHandleSeekEvent.APSHandleSeekEventPlayLastBreak
				: APSMediaUnit.APSHandleSeekEvent.APSHandleSeekEventPlayAllBreaks;
		u.pinchToFullscreen = item.optBoolean("pinchToFullscreen", false);
		u.shouldAutoplay = item.optBoolean("autoplay", true);
		u.canReplay = item.optBoolean("canReplay", false);
		// The configuration gives seconds and the unit stores milliseconds; for example, 12
		// becomes 12000.
		u.initialPlaybackTime = item.optInt("initialPlaybackTime", 0) * 1000;
		u.midcontentAdMinimumInitialOffset = item.optInt("midrollInitialOffset", 0);
		u.midcontentAdMinimumFinalOffset = item.optInt("midrollFinalOffset", 0);
		u.midcontentAdMinimumSpacing = item.optInt("midrollSpacing", 0);
		JSONArray list = item.optJSONArray("overlays");
		for (int i = 0; list != null && i < list.length(); i++) {
			// Each overlay gets a back-reference to its unit before it is added.
			APSMediaOverlay o = overlay(list.getJSONObject(i));
			o.parentUnit = u;
			u.addOverlay(o);
		}
		list = item.optJSONArray("midrolls");
		for (int i = 0; list != null && i < list.length(); i++) {
			u.events().add(adBreak(list.getJSONObject(i)));
		}
		list = item.optJSONArray("dynamicMidrolls");
		for (int i = 0; list != null && i < list.length(); i++) {
			APSVASTAdBreak b = adBreak(list.getJSONObject(i));
			// Flagged as dynamicPosition and kept in dynamicEvents(), apart from the fixed
			// mid-rolls in events().
			b.dynamicPosition = true;
			u.dynamicEvents().add(b);
		}
		list = item.optJSONArray("fallbacks");
		for (int i = 0; list != null && i < list.length(); i++) {
			// The list is created only when the first fallback appears, so a unit with no
			// fallbacks keeps buffet null.
			if (u.buffet == null) {
				u.buffet = new ArrayList<APSMediaUnit>();
			}
			u.buffet.add(unit(list.getJSONObject(i)));
		}
		return u;
	}

	private APSMediaOverlay overlay(JSONObject item) throws Exception {
		APSMediaOverlay o = new APSMediaOverlay();
		o.type = item.getString("type");
		o.parameters = map(item.optJSONObject("parameters"));
		o.metadata = map(item.optJSONObject("metadata"));
		o.trackingURLs = tracking(item.optJSONObject("tracking"));
		// An overlay starts at 0 and has no end (-1) unless "start" or "end" is given.
		o.setStartPoint(item.optString("start", "0"));
		o.setEndPoint(item.optString("end", "-1"));
		// A missing size keeps the overlay's own default of "100%".
		o.width = item.optString("width", o.width);
		o.height = item.optString("height", o.height);
		o.absoluteOffsetX = item.has("x") ? item.getString("x") : null;
		o.absoluteOffsetY = item.has("y") ? item.getString("y") : null;
		String position = item.optString("position", "");
		for (APSMediaOverlay.APSMediaOverlayPosition p : APSMediaOverlay.APSMediaOverlayPosition.values()) {
			// Matched case-insensitively against the enum name after its prefix; for example,
			// "bottomRight" selects kAPSMediaOverlayPositionBottomRight. No match keeps Fill.
			if (p.name().equalsIgnoreCase("kAPSMediaOverlayPosition" + position)) {
				o.position = p;
			}
		}
		o.zIndex = item.optInt("zIndex", 0);
		o.fadeInDuration = (float) item.optDouble("fadeIn", 0);
		o.repeatAfter = item.optInt("repeatAfter", -1);
		return o;
	}

	/**
	 * Maps each tracking key to its list of URL strings. A null object gives an empty map, and
	 * getJSONArray throws for a key whose value is not an array.
	 */
	private static HashMap<String, ArrayList<String>> tracking(JSONObject json) throws Exception {
		HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		for (Iterator<String> keys = json == null ? null : json.keys(); keys != null && keys.hasNext(); ) {
			String key = keys.next();
			ArrayList<String> urls = new ArrayList<String>();
			JSONArray list = json.getJSONArray(key);
			for (int i = 0; i < list.length(); i++) {
				urls.add(list.getString(i));
			}
			map.put(key, urls);
		}
		return map;
	}

	/**
	 * Flattens one level of a JSON object into strings with toString; for example, the number 5 is
	 * stored as "5", and a nested object is stored as its JSON text. Null input gives an empty
	 * map.
	 */
	public static HashMap<String, Object> map(JSONObject json) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = json == null ? null : json.keys(); keys != null && keys.hasNext(); ) {
			String key = keys.next();
			map.put(key, json.get(key).toString());
		}
		return map;
	}
}
