package com.minevel.Views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.minevel.GenericViews.WidgetViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.UtilitiesClass;

/**
 * The vertical scroller of a widget. Touch scrolling can be off for good (dvs) or for one
 * gesture, while a child that is dragged or swiped asks for it through enableScroll. Scrolling
 * tells the widget which of its views to load or recycle.
 */
public class ScrollViewWidget extends ScrollView {
	private final WidgetViewController wvc;
	private final boolean scrollEnabled;
	private boolean touchEnabled = true;

	public ScrollViewWidget(Context context, WidgetViewController wvc, boolean scrollEnabled) {
		super(context);
		this.wvc = wvc;
		this.scrollEnabled = scrollEnabled;
	}

	/**
	 * A child turns scrolling off for the gesture it handles. A request from a view (avi) counts
	 * only when that view is inside this scroller; a new gesture turns scrolling on again.
	 */
	public void enableScroll(boolean enabled, String avi) {
		if (ScrollViewWidget.contains(this, avi))
			touchEnabled = enabled;
	}

	static boolean contains(View scroller, String avi) {
		if (avi == null)
			return true;
		View view = GlobalSettings.activeViews.get(avi);
		while (view != null && view != scroller)
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		return view == scroller;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			touchEnabled = true;
		if (!scrollEnabled || !touchEnabled)
			return false;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollEnabled || !touchEnabled)
			return false;
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// images are kept for two screen widths from the left edge
		if (l != oldl)
			wvc.initOrRestore(l + 2 * UtilitiesClass.getWidth());
	}
}
