// Stand-in for the project's changed form of the in-app billing library's AbstractBillingObserver.
package net.robotmedia.billing.helper;

import android.app.Activity;

import net.robotmedia.billing.BillingRequest;

/**
 * Callbacks that the stub BillingController calls on each registered observer to report billing
 * results.
 */
public abstract class AbstractBillingObserver {
	protected Activity activity;

	public AbstractBillingObserver(Activity activity) {
		this.activity = activity;
	}

	public abstract void onBillingChecked(boolean supported);

	public abstract void onSubscriptionChecked(boolean supported);

	public abstract void onPurchaseStateChangedCustom(String productId, String signature, String signedData);

	public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);

	public void onTransactionsRestored() {
	}

	public abstract void onFailedTransactionsRestored();
}
