package com.minevel.Views;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * A background that fades from the first colour to the second in the given milliseconds once
 * changeColor is called.
 */
public class BGColorTransitionDrawable extends TransitionDrawable {
	private final int duration;

	public BGColorTransitionDrawable(ColorDrawable[] colors, int duration) {
		super(colors);
		this.duration = duration;
	}

	public void changeColor() {
		startTransition(duration);
	}
}
