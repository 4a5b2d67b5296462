/*
 * Adds a close button, pinned to the top right, to a RelativeLayout that the caller supplies;
 * tapping it unloads this controller's overlay.
 */
package com.minevel.overlaycontrollers;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.HashMap;

/**
 * An overlay with a close button in its top right corner.
 */
public class APSMediaPlayerClosableOverlayController extends APSMediaPlayerOverlayController {
	public void addCloseButtonWithParameters(RelativeLayout holder, HashMap<String, Object> params) {
		Button close = new Button(holder.getContext());
		close.setText("X");
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		close.setLayoutParams(lp);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through hideOverlay, so the overlay is marked Finished and its view is
				// removed on the main thread.
				hideOverlay();
			}
		});
		holder.addView(close);
	}
}
