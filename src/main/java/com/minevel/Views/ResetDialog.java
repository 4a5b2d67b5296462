/*
 * getInstance gives one shared fragment. The positive button clears the stored preferences, starts
 * the app's launch activity in a new task that replaces the current one, and finishes this
 * activity. Cancel only closes the dialog.
 */
package com.minevel.Views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.GenericViews.GenericViewController;

/**
 * Test mode only (menu key): offers to reset the app. A reset clears the stored preferences and
 * starts the app again from its launcher.
 */
public class ResetDialog extends DialogFragment {
	private static ResetDialog instance;

	/**
	 * Created on the first call only; every later call returns the same fragment.
	 */
	public static ResetDialog getInstance() {
		if (instance == null)
			instance = new ResetDialog();
		return instance;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(GenericViewController.localizedString("Reset the application?"))
				.setPositiveButton(GenericViewController.localizedString("Reset"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FragmentActivity activity = getActivity();
						// Preferences are cleared before the restart, so the new start reads none
						// of the old values.
						ACoreServices.clearSharedPreferences();
						Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
						// NEW_TASK together with CLEAR_TASK removes the activities of the existing
						// task before the launch activity starts.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						activity.startActivity(intent);
						// Ends the current activity as well, so it does not stay behind the new
						// start.
						activity.finish();
					}
				})
				.setNegativeButton(GenericViewController.localizedString("Cancel"), null)
				.create();
	}
}
