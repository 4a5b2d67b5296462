/*
 * A playable media event that carries playback settings and three lists of timed events: overlays,
 * fixed events and dynamic events. It can also hold fallback units in buffet. copyWithZone makes a
 * unit with fresh event lists over the same event objects, so adding or removing events in a copy
 * leaves the original's lists alone.
 */
package com.minevel.media.events;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A playable item: a media url (or a DRM manager's id in it), its tracking, overlays and timed
 * events.
 */
public class APSMediaUnit extends APSMediaEvent {
	public enum APSMediaControlsDisplay {
		APSMediaControlsDisplayNone, APSMediaControlsDisplayTop, APSMediaControlsDisplayBottom
	}

	public enum APSHandleSeekEvent {
		APSHandleSeekEventPlayAllBreaks, APSHandleSeekEventPlayFirstBreak, APSHandleSeekEventPlayLastBreak
	}

	public String url;
	public String manager;
	public HashMap<String, ArrayList<String>> trackingURLs = new HashMap<String, ArrayList<String>>();
	public HashMap<String, Object> metadata = new HashMap<String, Object>();
	public HashMap<String, Object> controlsParameters = new HashMap<String, Object>();
	public APSMediaControlsDisplay controlsDisplay = APSMediaControlsDisplay.APSMediaControlsDisplayNone;
	public APSHandleSeekEvent seekHandling = APSHandleSeekEvent.APSHandleSeekEventPlayAllBreaks;
	public boolean pinchToFullscreen = false;
	public boolean shouldAutoplay = true;
	public boolean canReplay = false;
	public boolean _positionedDynamicEvents = false;
	/**
	 * Milliseconds; the builder converts it from seconds.
	 */
	public int initialPlaybackTime = 0;
	public int midcontentAdMinimumInitialOffset = 0;
	public int midcontentAdMinimumFinalOffset = 0;
	public int midcontentAdMinimumSpacing = 0;
	/**
	 * Null until the builder meets a first fallback, so readers must check for null.
	 */
	public ArrayList<APSMediaUnit> buffet;

	private ArrayList<APSMediaEvent> overlays = new ArrayList<APSMediaEvent>();
	private ArrayList<APSMediaEvent> events = new ArrayList<APSMediaEvent>();
	private ArrayList<APSMediaEvent> dynamicEvents = new ArrayList<APSMediaEvent>();

	/**
	 * Returns the live list, so a caller's edits change the unit itself.
	 */
	public ArrayList<APSMediaEvent> overlays() {
		return overlays;
	}

	public ArrayList<APSMediaEvent> events() {
		return events;
	}

	public ArrayList<APSMediaEvent> dynamicEvents() {
		return dynamicEvents;
	}

	public void clearOverlays() {
		overlays.clear();
	}

	public void addOverlay(APSMediaOverlay overlay) {
		overlays.add(overlay);
	}

	/**
	 * Adopts the caller's list itself, not a copy.
	 */
	public void setEvents(ArrayList<APSMediaEvent> events) {
		this.events = events;
	}

	public APSMediaUnit copyWithZone() {
		APSMediaUnit u = new APSMediaUnit();
		u.url = url;
		u.manager = manager;
		// New maps, but the lists of tracking URLs inside them are still shared with the original.
		u.trackingURLs = new HashMap<String, ArrayList<String>>(trackingURLs);
		u.metadata = new HashMap<String, Object>(metadata);
		// controlsParameters and buffet are shared by reference with the copy.
		u.controlsParameters = controlsParameters;
		u.controlsDisplay = controlsDisplay;
		u.seekHandling = seekHandling;
		u.pinchToFullscreen = pinchToFullscreen;
		u.shouldAutoplay = shouldAutoplay;
		u.canReplay = canReplay;
		u.initialPlaybackTime = initialPlaybackTime;
		u.midcontentAdMinimumInitialOffset = midcontentAdMinimumInitialOffset;
		u.midcontentAdMinimumFinalOffset = midcontentAdMinimumFinalOffset;
		u.midcontentAdMinimumSpacing = midcontentAdMinimumSpacing;
		u.buffet = buffet;
		// The new lists hold the same event objects, so a state change on an event shows in both
		// units.
		u.overlays = new ArrayList<APSMediaEvent>(overlays);
		u.events = new ArrayList<APSMediaEvent>(events);
		u.dynamicEvents = new ArrayList<APSMediaEvent>(dynamicEvents);
		// Resolved again from the strings, so a percentage is pending (Integer.MAX_VALUE) in the
		// copy until it is adjusted.
		u.setStartPoint(startString);
		u.setEndPoint(endString);
		return u;
	}
}
