package com.minevel.Views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onSwipeLeft/Right/Top/Bottom on a fling in that direction. Subclasses override the ones
 * they want; each returns true when it handled the swipe, which keeps the touch from becoming a
 * click.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
	private final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null)
					return false;
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (Math.abs(dx) > Math.abs(dy))
					return dx > 0 ? onSwipeRight() : onSwipeLeft();
				return dy > 0 ? onSwipeBottom() : onSwipeTop();
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = gestureDetector.onTouchEvent(event);
		// A view that takes no clicks would not get the rest of the gesture, so its down is kept
		// here; a clickable view keeps its own click handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			return !v.isClickable();
		return handled;
	}

	public boolean onSwipeLeft() {
		return false;
	}

	public boolean onSwipeRight() {
		return false;
	}

	public boolean onSwipeTop() {
		return false;
	}

	public boolean onSwipeBottom() {
		return false;
	}
}
