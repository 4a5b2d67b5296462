// Stand-in for the project's changed copy of com.makeramen.RoundedImageView: an ImageView whose
// images get rounded corners and a border (in pixels) from the served library's RoundedDrawable.
package com.makeramen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

	private float cornerRadius;
	private float borderWidth;
	private int borderColor = RoundedDrawable.DEFAULT_BORDER_COLOR;
	private ScaleType scaleType;
	// set by setScaleTypeForResources: resource images (e.g. an AnimationDrawable) stay as they are
	private boolean plainResources;

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Resource images are shown unchanged, scaled by the view itself
	public void setScaleTypeForResources() {
		plainResources = true;
	}

	@Override
	public ScaleType getScaleType() {
		return scaleType == null ? ScaleType.FIT_CENTER : scaleType;
	}

	@Override
	public void setScaleType(ScaleType type) {
		scaleType = type;
		update();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(RoundedDrawable.fromDrawable(drawable));
		update();
	}

	@Override
	public void setImageResource(int resId) {
		if (plainResources) {
			super.setImageResource(resId);
			update();
		} else {
			setImageDrawable(resId == 0 ? null : getContext().getDrawable(resId));
		}
	}

	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		update();
	}

	// width in pixels
	public void setBorderWidth(int width) {
		borderWidth = width;
		update();
	}

	public void setBorderColor(int color) {
		borderColor = color;
		update();
	}

	private void update() {
		Drawable d = getDrawable();
		ScaleType type = getScaleType();
		if (d instanceof RoundedDrawable) {
			// the drawable scales itself inside the view's bounds
			((RoundedDrawable) d).setCornerRadius(cornerRadius).setBorderWidth(borderWidth).setBorderColor(borderColor)
					.setScaleType(type == ScaleType.MATRIX ? ScaleType.FIT_XY : type);
			super.setScaleType(type == ScaleType.MATRIX ? type : ScaleType.FIT_XY);
		} else {
			super.setScaleType(type);
		}
		invalidate();
	}
}
