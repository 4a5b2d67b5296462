/*
 * Builds the bottom tab bar: one equal-width cell for each tab map, each with an image above a
 * title and a red badge in its top-right corner, placed in a horizontal LinearLayout. Cell i of
 * tabBarlinearLayout belongs to entry i of tabBarElements, and the methods here rely on that. A
 * tap goes to the owning TabBarViewController's selectTab, which calls this class's selectTab to
 * highlight the cell and load the tab images through ImageManager. setCurrentView moves the single
 * bar instance into whichever view is shown, and fitTabs and updateBadgeText re-apply widths and
 * badges.
 */
package com.minevel.GenericViews;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.minevel.Dolphin.R;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.ViewsCustomFont.TextViewCustomFont;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The tab bar of a TabBarViewController (GlobalSettings.tabBarView). It sits at the bottom of the
 * view that is shown (setCurrentView), with id tabbar_layout so that the view's content lies above
 * it. Tab keys: "t" title, "i" image, "ai" image of the selected tab, "badgeText" badge; cfg "h"
 * height (default 49) and "bc" colour.
 */
public class TabBarView extends RelativeLayout {

	/**
	 * Bar height in pixels, scaled from "h"; titles use a fifth of it and badges a tenth as side
	 * padding, so at 50 px that gives 10 px text and 5 px padding, with integer division.
	 */
	public int imgTabHeight;
	public LinearLayout tabBarlinearLayout;
	/**
	 * Kept by reference, so updateBadgeText shows whatever "badgeText" the maps hold when it is
	 * called.
	 */
	public ArrayList<HashMap<String, Object>> tabBarElements;

	public TabBarView(final TabBarViewController activity, ArrayList<HashMap<String, Object>> tabs, HashMap<String, Object> cfg) {
		super(activity);
		tabBarElements = tabs;
		setId(R.id.tabbar_layout);
		imgTabHeight = GenericViewController.getVarValueIntegerRatio(cfg, cfg, "h", 49);
		setBackgroundColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(cfg, cfg, "bc", "222222")));

		tabBarlinearLayout = new LinearLayout(activity);
		addView(tabBarlinearLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		for (int i = 0; i < tabs.size(); i++) {
			HashMap<String, Object> tab = tabs.get(i);
			RelativeLayout tabView = new RelativeLayout(activity);

			LinearLayout content = new LinearLayout(activity);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setGravity(Gravity.CENTER);
			RoundedImageView image = new RoundedImageView(activity);
			// Height 0 with weight 1 lets the image fill whatever the title leaves above it.
			content.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
			TextView title = new TextView(activity);
			title.setText(GenericViewController.getVarValueLocalizedString(tab, tab, "t", ""));
			title.setTextColor(Color.WHITE);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, imgTabHeight / 5);
			title.setGravity(Gravity.CENTER);
			content.addView(title);
			tabView.addView(content, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			TextViewCustomFont badge = new TextViewCustomFont(activity);
			// Every badge has the same id; updateBadgeText finds each one by searching only inside
			// its own tab cell.
			badge.setId(R.id.badgeText);
			badge.setBackgroundColor(Color.RED);
			badge.setTextColor(Color.WHITE);
			badge.setTextSize(TypedValue.COMPLEX_UNIT_PX, imgTabHeight / 5);
			badge.setPadding(imgTabHeight / 10, 0, imgTabHeight / 10, 0);
			RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			badgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tabView.addView(badge, badgeParams);

			// The loop index is copied into a final so each listener reports its own tab.
			final int index = i;
			tabView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					activity.selectTab(index);
				}
			});
			tabBarlinearLayout.addView(tabView);
		}
		// No images are loaded here; they appear once the owner calls selectTab.
		updateBadgeText();
		fitTabs();
	}

	/**
	 * Moves the bar to the bottom of the view that is shown.
	 */
	public void setCurrentView(GenericViewController view) {
		// A view can have only one parent, so the bar is detached from the previous view before
		// being added to the new one.
		if (getParent() != view) {
			if (getParent() != null)
				((ViewGroup) getParent()).removeView(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgTabHeight);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			view.addView(this, params);
		}
		// Raises the bar above content added to the view after it.
		bringToFront();
	}

	/**
	 * Shares the screen width between the tabs.
	 */
	public void fitTabs() {
		int count = tabBarlinearLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			// Each cell gets the screen width divided by the tab count, with integer division:
			// 1080 px over 4 tabs is 270 each, while over 7 tabs it is 154, leaving 2 px unused.
			// With no tabs the loop does not run, so nothing is divided by zero.
			tabBarlinearLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(UtilitiesClass.getWidth() / count, imgTabHeight));
		}
		// Layout params are null until the bar is attached; after that, the height is updated in
		// place and a new layout is requested.
		if (getLayoutParams() != null) {
			getLayoutParams().height = imgTabHeight;
			requestLayout();
		}
	}

	public boolean isVisible() {
		return getVisibility() == VISIBLE;
	}

	/**
	 * Shows each tab's "badgeText"; tabs without one show no badge.
	 */
	public void updateBadgeText() {
		// Bounded by both lists, so a tab map without a cell, or a cell without a map, is skipped.
		for (int i = 0; i < tabBarElements.size() && i < tabBarlinearLayout.getChildCount(); i++) {
			Object badgeText = tabBarElements.get(i).get("badgeText");
			TextViewCustomFont badge = (TextViewCustomFont) tabBarlinearLayout.getChildAt(i).findViewById(R.id.badgeText);
			// Any non-null value is shown through toString, so an Integer 3 shows "3"; null hides
			// the badge.
			badge.setCustomText(badgeText == null ? null : badgeText.toString());
			badge.setVisibility(badgeText == null ? GONE : VISIBLE);
		}
	}

	/**
	 * Marks the tab that is shown: its "ai" image (else "i") and a lighter background.
	 */
	void selectTab(int index) {
		for (int i = 0; i < tabBarElements.size(); i++) {
			HashMap<String, Object> tab = tabBarElements.get(i);
			View tabView = tabBarlinearLayout.getChildAt(i);
			// The chosen tab gets white at alpha 0x33 over the bar colour; the others get none.
			tabView.setBackgroundColor(i == index ? 0x33ffffff : Color.TRANSPARENT);
			// The chosen tab uses "ai" and falls back to "i"; the others use "i".
			String image = GenericViewController.getVarValueString(tab, tab, i == index ? "ai" : "i", GenericViewController.getVarValueString(tab, tab, "i", null));
			if (image != null) {
				ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest(image);
				// Follows the structure built in the constructor: the cell's first child is the
				// content column, whose first child is the image.
				imgreq.imageView = (RoundedImageView) ((LinearLayout) ((RelativeLayout) tabView).getChildAt(0)).getChildAt(0);
				imgreq.contentMode = "aft";
				ImageManager.getInstance().getImage(imgreq);
			}
		}
	}
}
