/*
 * Holds one shared pair: the action to apply when a click-through browser closes, and the overlay
 * it concerns; unsetDismissAction restores no action with no overlay.
 */
package com.minevel.overlaycontrollers;

/**
 * What happens once the browser opened by an overlay's click-through closes.
 */
public enum DismissActionContainer {
	INSTANCE;

	public enum DismissAction {
		APSNoActionOnWebviewDismiss, APSSkipUnitOnWebviewDismiss, APSHideOverlayOnWebviewDismiss
	}

	/**
	 * Reading before any set gives no action and a null overlay.
	 */
	private DismissAction action = DismissAction.APSNoActionOnWebviewDismiss;
	private APSMediaPlayerOverlayController overlay;

	public DismissAction getDismissAction() {
		return action;
	}

	public APSMediaPlayerOverlayController getDismissOverlay() {
		return overlay;
	}

	public void setDismissAction(DismissAction action, APSMediaPlayerOverlayController overlay) {
		this.action = action;
		this.overlay = overlay;
	}

	public void unsetDismissAction() {
		setDismissAction(DismissAction.APSNoActionOnWebviewDismiss, null);
	}
}
