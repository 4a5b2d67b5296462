package com.minevel.media.events;

import com.minevel.vast.APSVASTXMLNode;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An item of the playlist or of a unit's timeline: preloaded, then triggered at its start point.
 * Points are given as seconds, "HH:MM:SS" or "NN%" and kept in seconds (-1 = none); percentages
 * wait at Integer.MAX_VALUE until the content duration is known.
 */
public class APSMediaEvent {
	public enum APSMediaEventState {
		APSMediaEventStateUnloaded, APSMediaEventStatePreloading, APSMediaEventStatePreloaded, APSMediaEventStateTriggered, APSMediaEventStateFailed, APSMediaEventStateFinished
	}

	private static final Timer TIMEOUTS = new Timer(true);

	public int preloadPoint = 0;
	public int preloadInterval = 0;
	public int timeout = 10;
	public boolean dynamicPosition = false;

	protected String startString = "0";
	protected String endString = "-1";
	private int startPoint = 0;
	private int endPoint = -1;
	private volatile APSMediaEventState state = APSMediaEventState.APSMediaEventStateUnloaded;
	private CopyOnWriteArrayList<APSMediaEventStateListener> stateListeners = new CopyOnWriteArrayList<APSMediaEventStateListener>();
	private CopyOnWriteArrayList<APSMediaEventTimeoutListener> timeoutListeners = new CopyOnWriteArrayList<APSMediaEventTimeoutListener>();

	public APSMediaEventState getState() {
		return state;
	}

	public void updateState(APSMediaEventState newState) {
		state = newState;
		for (APSMediaEventStateListener l : stateListeners) {
			l.onEventStateChanged(this, newState);
		}
	}

	/**
	 * Unloaded → Preloading → Preloaded or Failed; the timeout listeners hear of a preload still
	 * running after timeout seconds.
	 */
	public void preload() {
		if (state != APSMediaEventState.APSMediaEventStateUnloaded) {
			return;
		}
		updateState(APSMediaEventState.APSMediaEventStatePreloading);
		TIMEOUTS.schedule(new TimerTask() {
			@Override
			public void run() {
				if (state == APSMediaEventState.APSMediaEventStatePreloading) {
					for (APSMediaEventTimeoutListener l : timeoutListeners) {
						l.onEventTimeout(APSMediaEvent.this);
					}
				}
			}
		}, timeout * 1000L);
		boolean loaded;
		try {
			loaded = load();
		} catch (Exception e) {
			e.printStackTrace();
			loaded = false;
		}
		if (state == APSMediaEventState.APSMediaEventStatePreloading) {
			updateState(loaded ? APSMediaEventState.APSMediaEventStatePreloaded : APSMediaEventState.APSMediaEventStateFailed);
		}
	}

	// the work of a preload; true when the event can be triggered
	protected boolean load() throws Exception {
		return true;
	}

	public void trigger() {
		updateState(APSMediaEventState.APSMediaEventStateTriggered);
	}

	public int startPoint() {
		return startPoint;
	}

	public int endPoint() {
		return endPoint;
	}

	public void setStartPoint(String point) {
		startString = point;
		startPoint = resolve(point, -1);
	}

	public void setEndPoint(String point) {
		endString = point;
		endPoint = resolve(point, -1);
	}

	public void adjustForAbsoluteDuration() {
		startPoint = resolve(startString, -1);
		endPoint = resolve(endString, -1);
	}

	public void adjustRelativeToDuration(int seconds) {
		startPoint = resolve(startString, seconds);
		endPoint = resolve(endString, seconds);
	}

	// seconds of a point; a percentage needs the duration (s), else it waits at MAX_VALUE
	private static int resolve(String point, int duration) {
		point = point.trim();
		if (point.endsWith("%")) {
			if (duration < 0) {
				return Integer.MAX_VALUE;
			}
			return (int) (Float.parseFloat(point.replace("%", "")) * duration / 100);
		}
		if (point.contains(":")) {
			return APSVASTXMLNode.durationFromString(point);
		}
		return (int) Double.parseDouble(point);
	}

	public void registerEventStateListener(APSMediaEventStateListener listener) {
		if (!stateListeners.contains(listener)) {
			stateListeners.add(listener);
		}
	}

	public void unregisterEventStateListener(APSMediaEventStateListener listener) {
		stateListeners.remove(listener);
	}

	public void registerTimeoutListener(APSMediaEventTimeoutListener listener) {
		if (!timeoutListeners.contains(listener)) {
			timeoutListeners.add(listener);
		}
	}

	public void unregisterEventTimeoutListener(APSMediaEventTimeoutListener listener) {
		timeoutListeners.remove(listener);
	}
}
