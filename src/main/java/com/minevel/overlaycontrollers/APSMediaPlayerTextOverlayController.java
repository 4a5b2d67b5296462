package com.minevel.overlaycontrollers;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * The "text" parameter in the "color" parameter (default white).
 */
public class APSMediaPlayerTextOverlayController extends APSMediaPlayerOverlayController {
	@Override
	public void load(Context c) {
		TextView t = new TextView(c);
		t.setText(param("text", ""));
		t.setTextColor(Color.parseColor(param("color", "#FFFFFF")));
		view = t;
	}
}
