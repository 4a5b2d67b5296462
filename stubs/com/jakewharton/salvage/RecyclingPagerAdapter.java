// Stand-in for the project's changed form of com.jakewharton.salvage.RecyclingPagerAdapter: a
// PagerAdapter that keeps removed page views by view type and hands them back to getView.
package com.jakewharton.salvage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public abstract class RecyclingPagerAdapter extends PagerAdapter {

	protected HashSet<String> viewTypes;
	private final HashMap<String, ArrayList<View>> scrap = new HashMap<String, ArrayList<View>>();

	public RecyclingPagerAdapter(HashSet<String> allowedViews) {
		viewTypes = allowedViews;
	}

	public int getViewTypeCount() {
		return viewTypes.size();
	}

	public abstract String getViewType(int position);

	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ArrayList<View> views = scrap.get(getViewType(position));
		View convertView = (views == null || views.isEmpty()) ? null : views.remove(views.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		String type = getViewType(position);
		if (!scrap.containsKey(type))
			scrap.put(type, new ArrayList<View>());
		scrap.get(type).add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
