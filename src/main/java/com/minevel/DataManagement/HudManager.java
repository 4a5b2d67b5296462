/*
 * Shows one ProgressDialog HUD at a time plus any number of spinners, all on the activity of
 * GlobalSettings.currentView. When there is no current view, nothing is shown. The dialog is kept
 * in a field so hideHud can dismiss it, and spinners are found again by the id showSpinner
 * returns.
 */
package com.minevel.DataManagement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;

/**
 * The loading HUD (a progress dialog) and small spinners over the current view's activity.
 * Call it on the UI thread.
 */
public class HudManager {
	private static HudManager instance;
	private ProgressDialog hud;

	/**
	 * Not synchronized; this relies on every caller being on the UI thread.
	 */
	public static HudManager getInstance() {
		if (instance == null) {
			instance = new HudManager();
		}
		return instance;
	}

	public void showHud() {
		showHud(GenericViewController.localizedString("Loading"));
	}

	public void showHud(String text) {
		// Dismisses any HUD already up, so a second showHud replaces the first instead of stacking
		// on it.
		hideHud();
		Activity activity = activity();
		if (activity != null) {
			hud = ProgressDialog.show(activity, null, text, true);
		}
	}

	public void hideHud() {
		if (hud != null) {
			hud.dismiss();
			hud = null;
		}
	}

	// Adds a spinner in the middle of the screen and returns its id for hideSpinner
	public int showSpinner() {
		Activity activity = activity();
		if (activity == null) {
			// hideSpinner ignores NO_ID, so a spinner that was never shown is never removed.
			return View.NO_ID;
		}
		ProgressBar spinner = new ProgressBar(activity);
		// A fresh id for each spinner lets several show at once.
		spinner.setId(View.generateViewId());
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(spinner,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return spinner.getId();
	}

	public void hideSpinner(int id) {
		Activity activity = activity();
		// The activity is looked up again, so a spinner left on an activity that is no longer
		// current is not found.
		View spinner = activity != null && id != View.NO_ID ? activity.findViewById(id) : null;
		if (spinner != null) {
			((ViewGroup) spinner.getParent()).removeView(spinner);
		}
	}

	private Activity activity() {
		return GlobalSettings.currentView != null ? GlobalSettings.currentView.parentActivity : null;
	}
}
