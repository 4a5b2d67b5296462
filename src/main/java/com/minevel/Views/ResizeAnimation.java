package com.minevel.Views;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves and resizes a view by its layout params: width, height, left and top margin go from the
 * first values to the second on each frame. The five-argument form moves the margins only.
 */
public class ResizeAnimation extends Animation {
	private View view;
	private boolean resize;
	private int fromWidth, fromHeight, toWidth, toHeight;
	private int fromLeft, fromTop, toLeft, toTop;

	public ResizeAnimation(View v, int fromWidth, int fromHeight, int toWidth, int toHeight, int fromLeft, int fromTop, int toLeft, int toTop) {
		this(v, fromLeft, fromTop, toLeft, toTop);
		this.resize = true;
		this.fromWidth = fromWidth;
		this.fromHeight = fromHeight;
		this.toWidth = toWidth;
		this.toHeight = toHeight;
	}

	public ResizeAnimation(View v, int fromLeft, int fromTop, int toLeft, int toTop) {
		this.view = v;
		this.fromLeft = fromLeft;
		this.fromTop = fromTop;
		this.toLeft = toLeft;
		this.toTop = toTop;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		if (resize) {
			params.width = fromWidth + Math.round((toWidth - fromWidth) * interpolatedTime);
			params.height = fromHeight + Math.round((toHeight - fromHeight) * interpolatedTime);
		}
		params.leftMargin = fromLeft + Math.round((toLeft - fromLeft) * interpolatedTime);
		params.topMargin = fromTop + Math.round((toTop - fromTop) * interpolatedTime);
		view.setLayoutParams(params);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
