// Stand-in for the in-app billing library's BillingController: no store can be had here, so it
// answers unpaid. Billing and subscriptions are unsupported, purchase and subscription requests
// answer RESULT_BILLING_UNAVAILABLE, restoring fails, and no purchase state ever changes.
package net.robotmedia.billing;

import android.content.Context;

import net.robotmedia.billing.helper.AbstractBillingObserver;

import java.util.ArrayList;

public class BillingController {

	private static final ArrayList<AbstractBillingObserver> observers = new ArrayList<AbstractBillingObserver>();

	public static void registerObserver(AbstractBillingObserver observer) {
		observers.add(observer);
	}

	public static void unregisterObserver(AbstractBillingObserver observer) {
		observers.remove(observer);
	}

	public static void checkBillingSupported(Context context) {
		for (AbstractBillingObserver o : new ArrayList<AbstractBillingObserver>(observers))
			o.onBillingChecked(false);
	}

	public static void checkSubscriptionSupported(Context context) {
		for (AbstractBillingObserver o : new ArrayList<AbstractBillingObserver>(observers))
			o.onSubscriptionChecked(false);
	}

	public static void requestPurchase(Context context, String itemId, boolean confirm, String developerPayload) {
		for (AbstractBillingObserver o : new ArrayList<AbstractBillingObserver>(observers))
			o.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_BILLING_UNAVAILABLE);
	}

	public static void requestSubscription(Context context, String itemId, boolean confirm, String developerPayload) {
		requestPurchase(context, itemId, confirm, developerPayload);
	}

	// nothing was bought, so there is nothing to confirm
	public static void confirmPurchases(Context context) {
	}

	public static void restoreTransactions(Context context) {
		for (AbstractBillingObserver o : new ArrayList<AbstractBillingObserver>(observers))
			o.onFailedTransactionsRestored();
	}
}
