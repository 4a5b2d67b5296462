/*
 * getInstance stores the option maps and the owner view in fields. onCreateDialog turns each map
 * into a caption, and a tap hands that same map to ActionManager to run on the owner. Cancel
 * closes the dialog without an action.
 */
package com.minevel.Views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.Utilities.ActionManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list of menu options, each shown by its "t" caption. Picking one runs its "a"/"pr" action
 * on the view that opened the menu.
 */
public class MenuDialog extends DialogFragment {
	private ArrayList<HashMap<String, Object>> options;
	private GenericViewController owner;

	public static MenuDialog getInstance(ArrayList<HashMap<String, Object>> options, GenericViewController owner) {
		MenuDialog dialog = new MenuDialog();
		dialog.options = options;
		dialog.owner = owner;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Caption i comes from option i, so the tapped position "which" picks the matching map
		// below.
		String[] captions = new String[options.size()];
		for (int i = 0; i < options.size(); i++) {
			HashMap<String, Object> option = options.get(i);
			// The "t" value is read from the option itself, with an empty caption when it is
			// absent.
			captions[i] = GenericViewController.getVarValueLocalizedString(option, option, "t", "");
		}
		return new AlertDialog.Builder(getActivity())
				.setItems(captions, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The option map is converted to an action and performed with the owner as
						// its target.
						ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(options.get(which)), owner);
					}
				})
				.setNegativeButton(GenericViewController.localizedString("Cancel"), null)
				.create();
	}
}
