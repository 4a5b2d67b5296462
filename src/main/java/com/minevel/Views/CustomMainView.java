package com.minevel.Views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The activity's root. While the soft keyboard is up, MainActivity makes it taller and enables
 * movement; it then scrolls so that the focused field stays above the keyboard.
 */
public class CustomMainView extends RelativeLayout {
	private boolean movementEnabled = false;
	private int keyboardHeight = 0;

	public CustomMainView(Context context) {
		super(context);
	}

	public void enableMovement(boolean enabled) {
		movementEnabled = enabled;
	}

	public void setKeyboardHeight(int height) {
		keyboardHeight = height;
		post(new Runnable() {
			@Override
			public void run() {
				moveToFocus(findFocus());
			}
		});
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		moveToFocus(focused);
	}

	private void moveToFocus(View focused) {
		if (!movementEnabled || focused == null || focused == this)
			return;
		Rect rect = new Rect();
		focused.getDrawingRect(rect);
		offsetDescendantRectToMyCoords(focused, rect);
		int[] location = new int[2];
		getLocationInWindow(location);
		// bottom of the part of this view that the keyboard leaves visible
		int visibleBottom = getRootView().getHeight() - keyboardHeight - location[1];
		int shift = rect.bottom - visibleBottom;
		scrollTo(0, shift > 0 ? shift : 0);
	}
}
