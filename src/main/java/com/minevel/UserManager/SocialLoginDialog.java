/*
 * A dialog fragment, reached through one lazily made instance, that builds a row for each adapter
 * of GlobalSettings.userManager in list order. Each row loads the adapter's image through
 * ImageManager into a square view and shows the localized login or logout text, chosen from
 * isLogged when the dialog is built. A tap dismisses the dialog before calling the adapter, so the
 * login or logout that follows runs with the dialog gone.
 */
package com.minevel.UserManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ImageManager;
import com.minevel.ViewsCustomFont.TextViewCustomFont;
import com.makeramen.RoundedImageView;

/**
 * Lists the sign-in services, each with its image; a tap logs in, or out when logged in.
 */
public class SocialLoginDialog extends DialogFragment {
	private static SocialLoginDialog instance = null;

	public static SocialLoginDialog getInstance() {
		if (instance == null)
			instance = new SocialLoginDialog();
		return instance;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LinearLayout list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		// 40 scaled by the screen ratio gives the image side; a quarter of it pads each row and
		// separates the text from the image.
		int size = GenericViewController.getIntegerRatio(40);
		for (final UserManagerAdapter adapter : GlobalSettings.userManager.adapters) {
			LinearLayout row = new LinearLayout(getActivity());
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(size / 4, size / 4, size / 4, size / 4);

			RoundedImageView image = new RoundedImageView(getActivity());
			row.addView(image, new LinearLayout.LayoutParams(size, size));
			ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest(adapter.descriptiveImage());
			imgreq.imageView = image;
			imgreq.contentMode = "aft";
			ImageManager.getInstance().getImage(imgreq);

			TextViewCustomFont text = new TextViewCustomFont(getActivity());
			text.setCustomText(GenericViewController.localizedString(adapter.isLogged ? adapter.logoutText() : adapter.loginText()));
			text.setPadding(size / 4, 0, 0, 0);
			row.addView(text);

			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (adapter.isLogged)
						adapter.logout();
					else
						adapter.login();
				}
			});
			list.addView(row);
		}
		// The list is the whole content, with no title or buttons set.
		return new AlertDialog.Builder(getActivity()).setView(list).create();
	}
}
