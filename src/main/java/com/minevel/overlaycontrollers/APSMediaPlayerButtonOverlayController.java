package com.minevel.overlaycontrollers;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * A button with the "text" parameter that opens the "url" parameter.
 */
public class APSMediaPlayerButtonOverlayController extends APSMediaPlayerOverlayController {
	@Override
	public void load(Context c) {
		Button b = new Button(c);
		b.setText(param("text", ""));
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openClickThrough(param("url", null));
			}
		});
		view = b;
	}
}
