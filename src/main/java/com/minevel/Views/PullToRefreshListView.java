package com.minevel.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.R;
import com.minevel.GenericViews.WidgetViewController;

/**
 * The list of ListViewController on the pull-to-refresh library: adds the "last updated" text on
 * completion, the refresh image and colours of the header, and holds the section index shown
 * beside the list.
 */
public class PullToRefreshListView extends com.handmark.pulltorefresh.library.PullToRefreshListView {
	private LinearLayout sectionIndex = null;

	public PullToRefreshListView(Context context, Mode mode, AnimationStyle style, WidgetViewController widgetParent) {
		super(context, mode, style);
	}

	public PullToRefreshListView(Context context, Mode mode, WidgetViewController widgetParent) {
		super(context, mode);
	}

	public void onRefreshComplete(String lastUpdatedLabel) {
		getLoadingLayoutProxy().setLastUpdatedLabel(lastUpdatedLabel);
		onRefreshComplete();
	}

	public void setLoadingImage(Bitmap image) {
		if (image != null)
			getLoadingLayoutProxy().setLoadingDrawable(new BitmapDrawable(getResources(), image));
	}

	// part is "image" (tints the header image), "name" (title) or "description" (sub-text)
	public void setColor(String part, int color) {
		if (part.equals("image"))
			((ImageView) getHeaderLayout().findViewById(R.id.pull_to_refresh_image)).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		else if (part.equals("name"))
			((TextView) getHeaderLayout().findViewById(R.id.pull_to_refresh_text)).setTextColor(color);
		else if (part.equals("description"))
			((TextView) getHeaderLayout().findViewById(R.id.pull_to_refresh_sub_text)).setTextColor(color);
	}

	public LinearLayout getSectionIndex() {
		return sectionIndex;
	}

	public void setSectionIndex(LinearLayout sectionIndex) {
		this.sectionIndex = sectionIndex;
	}
}
