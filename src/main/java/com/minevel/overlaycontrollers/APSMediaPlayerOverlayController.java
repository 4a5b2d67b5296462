package com.minevel.overlaycontrollers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.minevel.media.APSMediaPlayer;
import com.minevel.media.events.APSMediaOverlay;

/**
 * The base of the overlay controllers: the player builds one per overlay, by the type it is
 * registered under, and calls its public methods by reflection.
 */
public class APSMediaPlayerOverlayController {
	public APSMediaOverlay overlay;
	protected View view;

	// builds the view; runs on the UI thread
	public void load(Context c) {
	}

	public View getView() {
		return view;
	}

	public void addViewToContainer(ViewGroup v) {
		v.addView(view);
	}

	public float getAlpha() {
		return view == null ? 0 : view.getAlpha();
	}

	public void stop() {
	}

	public void setParentOverlay(APSMediaOverlay o) {
		overlay = o;
	}

	public void hideOverlay() {
		overlay.onUnload();
	}

	protected String param(String key, String defaultValue) {
		Object v = overlay.parameters.get(key);
		return v == null ? defaultValue : v.toString();
	}

	/**
	 * A click-through: "dismiss" = "skip" skips the unit and "hide" hides this overlay once the
	 * browser closes.
	 */
	protected void openClickThrough(String url) {
		if (url == null) {
			return;
		}
		String dismiss = param("dismiss", "");
		if (dismiss.equals("skip")) {
			DismissActionContainer.INSTANCE.setDismissAction(DismissActionContainer.DismissAction.APSSkipUnitOnWebviewDismiss, this);
		} else if (dismiss.equals("hide")) {
			DismissActionContainer.INSTANCE.setDismissAction(DismissActionContainer.DismissAction.APSHideOverlayOnWebviewDismiss, this);
		}
		APSMediaPlayer.getInstance().openURL(url);
	}
}
