/*
 * Builds a Button on load and stores it in view; each click calls skip on the shared player
 * instance, so load must run before the overlay has anything to show.
 */
package com.minevel.overlaycontrollers;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.minevel.media.APSMediaPlayer;

/**
 * A button ("text" parameter, default "Skip") that skips the current unit.
 */
public class APSMediaPlayerSkipOverlayController extends APSMediaPlayerOverlayController {
	@Override
	public void load(Context c) {
		Button b = new Button(c);
		b.setText(param("text", "Skip"));
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				APSMediaPlayer.getInstance().skip();
			}
		});
		view = b;
	}
}
