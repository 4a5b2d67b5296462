/*
 * getInstance keeps the caller's xAction map. The dialog shows a single-line text field; Search
 * stores the text in that map under "q", chooses the target view and posts the map through
 * xActionManager. Cancel posts nothing.
 */
package com.minevel.Views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.minevel.DataManagement.DataRequest;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.xActionManager;

import java.util.HashMap;

/**
 * Asks for a search text and posts the search xAction (act, avi, xmlname) with it under "q".
 * The server's answer runs on the view named by avi, or on the current view.
 */
public class SearchDialog extends DialogFragment {
	private HashMap<String, Object> xAction;

	public static SearchDialog getInstance(HashMap<String, Object> xAction) {
		SearchDialog dialog = new SearchDialog();
		dialog.xAction = xAction;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A single-line field, so the Enter key does not add line breaks to the query.
		final EditText text = new EditText(getActivity());
		text.setSingleLine(true);
		return new AlertDialog.Builder(getActivity())
				.setTitle(GenericViewController.localizedString("Search"))
				.setView(text)
				.setPositiveButton(GenericViewController.localizedString("Search"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The caller's map itself is changed, so "q" stays in it after the post.
						xAction.put("q", text.getText().toString());
						// "avi" is looked up in GlobalSettings.activeViews by its string form; an
						// absent key or an unknown view leaves target null.
						GenericViewController target = xAction.get("avi") != null ? GlobalSettings.activeViews.get(xAction.get("avi").toString()) : null;
						// Falls back to the current view so the answer always has a view to run
						// on.
						if (target == null)
							target = GlobalSettings.currentView;
						xActionManager.getInstance().postXActionWithData(xAction, target, DataRequest.APSHudType.kAPSHudTypeRegular);
					}
				})
				.setNegativeButton(GenericViewController.localizedString("Cancel"), null)
				.create();
	}
}
