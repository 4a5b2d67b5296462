/*
 * args are read by position: 0 the product id, 1 the message, 2 the title and 3 the type as a
 * decimal string. Buy parses the type and asks the billing controller for a subscription or a
 * purchase of that id. Cancel only closes the dialog.
 */
package com.minevel.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;

import net.robotmedia.billing.BillingController;

import java.util.ArrayList;

/**
 * Offers one product: args are its id, description, title and type (2 and 4 are
 * subscriptions). Buy asks the billing service for it.
 */
public class StoreWindow extends AlertDialog {

	public StoreWindow(final Activity activity, final ArrayList<String> args) {
		super(activity);
		setTitle(args.get(2));
		setMessage(args.get(1));
		setButton(BUTTON_POSITIVE, GenericViewController.localizedString("Buy"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A type that is not a decimal number throws NumberFormatException on the tap.
				int type = Integer.parseInt(args.get(3));
				if (type == 2 || type == 4) {
					// With subscription billing off, the tap closes the dialog without any
					// request.
					if (GlobalSettings.subscriptionBillingEnabled)
						BillingController.requestSubscription(activity, args.get(0), true, null);
				} else {
					BillingController.requestPurchase(activity, args.get(0), true, null);
				}
			}
		});
		// The cast picks the listener overload of setButton; with null, Cancel just dismisses.
		setButton(BUTTON_NEGATIVE, GenericViewController.localizedString("Cancel"), (DialogInterface.OnClickListener) null);
	}
}
