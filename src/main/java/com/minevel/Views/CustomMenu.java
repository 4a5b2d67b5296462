/*
 * Builds a 44 dp bar as a RelativeLayout that holds an optional image behind a horizontal row of
 * buttons. setMenuItems inflates one equal-width button per CustomMenuItem and hands each item its
 * view, so later item changes show on screen. The public height follows setVisibility, so callers
 * can read how much room the bar takes.
 */
package com.minevel.Views;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.makeramen.RoundedImageView;
import com.minevel.Dolphin.R;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ImageManager;

import java.util.ArrayList;

/**
 * The bottom toolbar of a view: a bar of CustomMenuItem buttons, coloured or with an image
 * behind them, at the bottom of the view or above the tab bar. A tap on an enabled button goes
 * to the listener.
 */
public class CustomMenu {

	public interface OnMenuItemSelectedListener {
		void MenuItemSelectedEvent(CustomMenuItem selection);
	}

	// height in px the toolbar takes while visible, 0 while hidden
	public int height;

	private final OnMenuItemSelectedListener listener;
	private final LayoutInflater inflater;
	private final RelativeLayout toolbar;
	private final LinearLayout itemsLayout;
	private final int barHeight;
	private ArrayList<CustomMenuItem> items = new ArrayList<CustomMenuItem>();

	public CustomMenu(MainActivity activity, OnMenuItemSelectedListener listener, LayoutInflater inflater, String image, int color, boolean aboveTabBar) {
		this.listener = listener;
		this.inflater = inflater;
		// 44 dp converted to px with the screen density; at a density of 2.0 this gives 88 px, the
		// value used both for the layout height and for the public height.
		barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, activity.getResources().getDisplayMetrics());
		height = barHeight;

		toolbar = new RelativeLayout(activity);
		toolbar.setId(R.id.toolbar_layout);
		toolbar.setBackgroundColor(color);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
		// ABOVE points at the tab bar's id, so the tab bar must be a sibling in the same
		// RelativeLayout for this rule to place the bar.
		if (aboveTabBar)
			params.addRule(RelativeLayout.ABOVE, R.id.tabbar_layout);
		else
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		toolbar.setLayoutParams(params);

		// The image view is added before itemsLayout, so it is drawn behind the buttons.
		if (image != null) {
			RoundedImageView background = new RoundedImageView(activity);
			background.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			toolbar.addView(background);
			ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest(image);
			imgreq.imageView = background;
			imgreq.contentMode = "stf";
			imgreq.activity = false;
			imgreq.fadein = false;
			ImageManager.getInstance().getImage(imgreq);
		}

		itemsLayout = new LinearLayout(activity);
		itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
		itemsLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		toolbar.addView(itemsLayout);
	}

	public View getToolbar() {
		return toolbar;
	}

	/**
	 * The caller's list is kept as it is, not copied, and the old buttons are removed first so
	 * repeated calls do not stack rows.
	 */
	public void setMenuItems(ArrayList<CustomMenuItem> menuItems) {
		items = menuItems;
		itemsLayout.removeAllViews();
		for (final CustomMenuItem item : items) {
			View button = inflater.inflate(R.layout.custom_menu_item, itemsLayout, false);
			// Width 0 with weight 1 splits the row evenly; four items on a 320 px bar get 80 px
			// each.
			button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is read at tap time, so disabling an item later needs no rebuild of
					// the row.
					if (!item.isDisabled())
						listener.MenuItemSelectedEvent(item);
				}
			});
			// The view must be set before refresh, which returns at once while view is null.
			item.view = button;
			item.refresh();
			itemsLayout.addView(button);
		}
	}

	// Fits the toolbar and its buttons, shared evenly, to the given width in px
	public void fitItems(int width) {
		ViewGroup.LayoutParams params = toolbar.getLayoutParams();
		params.width = width;
		toolbar.setLayoutParams(params);
	}

	/**
	 * The index follows the order of the list given to setMenuItems; one out of range throws
	 * IndexOutOfBoundsException.
	 */
	public void refreshToolbarButton(int index) {
		items.get(index).refresh();
	}

	public void setVisibility(boolean visible) {
		toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
		// GONE takes no layout space, so 0 matches what the bar then occupies.
		height = visible ? barHeight : 0;
	}

	public boolean isVisible() {
		return toolbar.getVisibility() == View.VISIBLE;
	}
}
