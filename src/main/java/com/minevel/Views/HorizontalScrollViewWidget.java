package com.minevel.Views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.minevel.GenericViews.WidgetViewController;
import com.minevel.Utilities.UtilitiesClass;

/**
 * The horizontal scroller of a widget. With pagination it pages by the feature (page) width: a
 * fling turns one page, a release settles on the nearest page. Touch scrolling can be off for
 * good (dhs) or for one gesture, as in ScrollViewWidget. Scrolling tells the widget which of its
 * views to load or recycle.
 */
public class HorizontalScrollViewWidget extends HorizontalScrollView {
	public int featureWidth;
	// current scroll x
	public int currentX = 0;
	// current page
	public int mActiveFeature = 0;
	// set while an animator moves scrollX, so that layout does not snap back to the page
	public boolean noScrollOnLayout = false;

	private final WidgetViewController wvc;
	private final boolean pagination;
	private final boolean scrollEnabled;
	private boolean touchEnabled = true;
	private final GestureDetector gestureDetector;

	public HorizontalScrollViewWidget(Context context, WidgetViewController wvc, int featureWidth, boolean pagination, boolean scrollEnabled) {
		super(context);
		this.wvc = wvc;
		this.featureWidth = featureWidth;
		this.pagination = pagination;
		this.scrollEnabled = scrollEnabled;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) < Math.abs(velocityY))
					return false;
				int page = getScrollX() / HorizontalScrollViewWidget.this.featureWidth;
				smoothScrollToPage(velocityX < 0 ? page + 1 : page);
				return true;
			}
		});
	}

	public void setFeatureWidth(int featureWidth) {
		this.featureWidth = featureWidth;
		requestLayout();
	}

	public int getNoPages() {
		if (getChildCount() == 0 || featureWidth == 0)
			return 0;
		return Math.max(1, Math.round((float) getChildAt(0).getWidth() / featureWidth));
	}

	public void smoothScrollToPage(int page) {
		noScrollOnLayout = false;
		mActiveFeature = Math.max(0, Math.min(page, getNoPages() - 1));
		smoothScrollTo(mActiveFeature * featureWidth, 0);
	}

	public void enableScroll(boolean enabled, String avi) {
		if (ScrollViewWidget.contains(this, avi))
			touchEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchEnabled = true;
			noScrollOnLayout = false;
		}
		if (!scrollEnabled || !touchEnabled)
			return false;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollEnabled || !touchEnabled)
			return false;
		if (!pagination)
			return super.onTouchEvent(ev);
		boolean flung = gestureDetector.onTouchEvent(ev);
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL)
			return super.onTouchEvent(ev);
		// the scroller ends the drag without its free fling; the page is set here
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (!flung)
			smoothScrollToPage(Math.round((float) getScrollX() / featureWidth));
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// keeps the current page in place when the size changes, e.g. on rotation
		if (changed && pagination && !noScrollOnLayout)
			scrollTo(mActiveFeature * featureWidth, 0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		currentX = l;
		// images are kept for two screen widths from the left edge; checked once a page
		if (featureWidth > 0 && l / featureWidth != oldl / featureWidth)
			wvc.initOrRestore(l + 2 * UtilitiesClass.getWidth());
	}
}
