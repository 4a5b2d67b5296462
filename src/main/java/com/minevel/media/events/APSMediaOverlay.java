/*
 * A timed event whose preload creates the controller class registered for its type in the player's
 * overlay-controller group. That controller then builds its view on the main thread. An
 * unregistered type makes the preload fail. An exception from the controller is rethrown, and the
 * base preload then records Failed. onUnload marks the event Finished and removes the view on the
 * main thread.
 */
package com.minevel.media.events;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.minevel.media.APSMediaPlayer;
import com.minevel.overlaycontrollers.APSMediaPlayerOverlayController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * A view shown over the player from its start to its end point. Its preload builds the
 * controller registered for its type and loads it on the UI thread.
 */
public class APSMediaOverlay extends APSMediaEvent {
	public enum APSMediaOverlayPosition {
		kAPSMediaOverlayPositionTopLeft, kAPSMediaOverlayPositionTop, kAPSMediaOverlayPositionTopRight, kAPSMediaOverlayPositionBottomLeft, kAPSMediaOverlayPositionBottom, kAPSMediaOverlayPositionBottomRight, kAPSMediaOverlayPositionFill
	}

	public String type;
	public HashMap<String, Object> parameters = new HashMap<String, Object>();
	public String width = "100%";
	public String height = "100%";
	public String absoluteOffsetX;
	public String absoluteOffsetY;
	/**
	 * Stays Fill unless the builder matched a named position.
	 */
	public APSMediaOverlayPosition position = APSMediaOverlayPosition.kAPSMediaOverlayPositionFill;
	public int zIndex = 0;
	public HashMap<String, Object> metadata = new HashMap<String, Object>();
	public HashMap<String, ArrayList<String>> trackingURLs = new HashMap<String, ArrayList<String>>();
	/**
	 * Set by load on the main thread; cloneOverlay shares it with the copy.
	 */
	public APSMediaPlayerOverlayController controller;
	public APSMediaUnit parentUnit;
	public float fadeInDuration = 0;
	public int repeatAfter = -1;

	@Override
	protected boolean load() throws Exception {
		final Class<?> cls = APSMediaPlayer.getInstance().classForTypeInGroup(type,
				APSMediaPlayer.kAPSMediaPlayerOverlayControllersGroup);
		// An unregistered type ends the preload in Failed without building anything.
		if (cls == null) {
			return false;
		}
		// The one-slot array and the latch hand the main-thread outcome back to the thread that is
		// running load.
		final Exception[] failure = new Exception[1];
		final CountDownLatch done = new CountDownLatch(1);
		Runnable build = new Runnable() {
			@Override
			public void run() {
				try {
					controller = (APSMediaPlayerOverlayController) cls.newInstance();
					controller.overlay = APSMediaOverlay.this;
					controller.load(APSMediaPlayer.getInstance().getActivity());
				} catch (Exception e) {
					failure[0] = e;
				}
				done.countDown();
			}
		};
		// views are built on the UI thread; a worker waits for it
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// Already on the main thread, where posting and then awaiting would block forever, so
			// the build runs directly.
			build.run();
		} else {
			new Handler(Looper.getMainLooper()).post(build);
			// Returns only after countDown, which the runnable reaches even when building throws.
			done.await();
		}
		if (failure[0] != null) {
			throw failure[0];
		}
		return true;
	}

	public APSMediaOverlay cloneOverlay() {
		APSMediaOverlay o = new APSMediaOverlay();
		o.type = type;
		// The maps, the controller and the parent unit are shared with the original. Start and end
		// are resolved again from their strings, so a percentage becomes pending once more.
		o.parameters = parameters;
		o.width = width;
		o.height = height;
		o.absoluteOffsetX = absoluteOffsetX;
		o.absoluteOffsetY = absoluteOffsetY;
		o.position = position;
		o.zIndex = zIndex;
		o.metadata = metadata;
		o.trackingURLs = trackingURLs;
		o.controller = controller;
		o.parentUnit = parentUnit;
		o.fadeInDuration = fadeInDuration;
		o.repeatAfter = repeatAfter;
		o.preloadInterval = preloadInterval;
		o.timeout = timeout;
		o.setStartPoint(startString);
		o.setEndPoint(endString);
		return o;
	}

	public void incrementStartAndEndPointsWithInterval(int interval) {
		// Shifts the resolved points; for example, start 30 and end 40 with an interval of 60
		// become 90 and 100. An open end (-1) stays open. The new strings are plain seconds.
		setStartPoint(String.valueOf(startPoint() + interval));
		if (endPoint() != -1) {
			setEndPoint(String.valueOf(endPoint() + interval));
		}
	}

	/**
	 * Stops the controller and takes its view off the screen.
	 */
	public void onUnload() {
		// Marks the event Finished on the caller's thread; the view is removed later on the main
		// thread.
		updateState(APSMediaEventState.APSMediaEventStateFinished);
		// A local copy, so the posted runnable uses the controller as it is now.
		final APSMediaPlayerOverlayController c = controller;
		if (c != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					c.stop();
					View v = c.getView();
					if (v != null && v.getParent() != null) {
						((ViewGroup) v.getParent()).removeView(v);
					}
				}
			});
		}
	}
}
