package com.minevel.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.makeramen.RoundedImageView;
import com.minevel.Utilities.ImageManager;

/**
 * A centred row of page dots, one per page, the current one highlighted. pi and spi are the
 * images of a normal and of the selected dot; without them plain grey and white dots are drawn.
 */
public class PageControl extends LinearLayout {
	private final String pi;
	private final String spi;
	private final int dotSize;
	private int currentPage = 0;

	public PageControl(Context context, String pi, String spi) {
		super(context);
		this.pi = pi;
		this.spi = spi;
		dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics());
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	// Shows the given number of dots; called again whenever the count is known anew
	public void addPages(int pages) {
		removeAllViews();
		for (int i = 0; i < pages; i++) {
			RoundedImageView dot = new RoundedImageView(getContext());
			LinearLayout.LayoutParams params = pi == null ? new LinearLayout.LayoutParams(dotSize, dotSize) : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(dotSize / 2, 0, dotSize / 2, 0);
			dot.setLayoutParams(params);
			addView(dot);
		}
		if (currentPage >= pages)
			currentPage = 0;
		showDots();
	}

	public void changePage(int page) {
		currentPage = page;
		showDots();
	}

	private void showDots() {
		for (int i = 0; i < getChildCount(); i++) {
			RoundedImageView dot = (RoundedImageView) getChildAt(i);
			boolean selected = i == currentPage;
			String image = selected && spi != null ? spi : pi;
			if (image != null) {
				ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest(image, dot, true);
				imgreq.activity = false;
				imgreq.fadein = false;
				ImageManager.getInstance().getImage(imgreq);
			} else {
				GradientDrawable shape = new GradientDrawable();
				shape.setShape(GradientDrawable.OVAL);
				shape.setColor(selected ? Color.WHITE : Color.GRAY);
				dot.setImageDrawable(shape);
			}
		}
	}
}
