package com.minevel.GenericViews;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.minevel.DataManagement.DataRequest;
import com.minevel.DataManagement.DataSource;
import com.minevel.DataManagement.DataSourceDelegate;
import com.minevel.DataManagement.RequestResponse;
import com.minevel.DataManagement.XMLGetter;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The start screen when Main's start type is "t": loads the tab definition from its "paramXml"
 * (one "e" per tab with "vt" and "px", and the bar's "cfg") and shows a tab bar
 * (GlobalSettings.tabBarView). Each tab keeps its own stack of views, made from its vt and px by
 * UtilitiesClass.getViewControllerOfType when the tab is first shown.
 */
public class TabBarViewController extends MainActivity implements DataSourceDelegate {

	private ArrayList<HashMap<String, Object>> tabs;
	private ArrayList<ArrayList<GenericViewController>> tabStacks;
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing())
			return;

		String paramXml = getIntent().getStringExtra("paramXml");
		DataRequest dataRequest = new DataRequest(paramXml, this, GenericViewController.localizedString("Loading"));
		if (GlobalSettings.startApp)
			dataRequest.hud = DataRequest.APSHudType.kAPSHudTypeNone;
		DataSource.getInstance().GetData(dataRequest);
	}

	public void dataLoaded(String XMLContents) {
		HashMap<String, Object> parsed = new XMLGetter().XMLParser(getIntent().getStringExtra("paramXml"), XMLContents, new ArrayList<String>(Arrays.asList("e", "cfg"))).responseHashMap;
		tabs = UtilitiesClass.getWrapper(parsed, "e");
		if (tabs.size() == 0) {
			failed(null);
			return;
		}
		ArrayList<HashMap<String, Object>> cfgs = UtilitiesClass.getWrapper(parsed, "cfg");
		HashMap<String, Object> cfg = cfgs.size() > 0 ? cfgs.get(0) : new HashMap<String, Object>();

		tabStacks = new ArrayList<ArrayList<GenericViewController>>();
		for (int i = 0; i < tabs.size(); i++)
			tabStacks.add(null);
		GlobalSettings.tabBarView = new TabBarView(this, tabs, cfg);
		selectTab(0);
	}

	public void failed(RequestResponse response) {
		Toast.makeText(this, "Error parsing file for " + getIntent().getStringExtra("paramXml"), Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows the tab's stack in place of the current one, making its first view on the first visit.
	 */
	public void selectTab(int index) {
		if (index == currentTab)
			return;
		int position = 0;
		if (currentTab >= 0) {
			GenericViewController oldView = viewStack.get(viewStack.size() - 1);
			oldView.onPause(false);
			position = holder.indexOfChild(oldView);
			holder.removeView(oldView);
		}
		currentTab = index;
		GlobalSettings.tabBarView.selectTab(index);

		if (tabStacks.get(index) == null) {
			viewStack = new ArrayList<GenericViewController>();
			tabStacks.set(index, viewStack);
			HashMap<String, Object> tab = tabs.get(index);
			GenericViewController firstView = UtilitiesClass.getViewControllerOfType(this, tabValue(tab, "vt"), new Intent().putExtra("paramXml", tabValue(tab, "px")));
			viewStack.add(firstView);
			holder.addView(firstView, position < 0 ? 0 : position);
			GlobalSettings.tabBarView.setCurrentView(firstView);
			firstView.initialize();
		} else {
			viewStack = tabStacks.get(index);
			GenericViewController newView = viewStack.get(viewStack.size() - 1);
			holder.addView(newView, position < 0 ? 0 : position);
			newView.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		// the other tabs' views stop too; the shown tab's stack stops with the activity
		if (tabStacks != null) {
			for (ArrayList<GenericViewController> stack : tabStacks) {
				if (stack != null && stack != viewStack) {
					for (int i = stack.size() - 1; i >= 0; i--)
						stack.get(i).onStop();
				}
			}
		}
		GlobalSettings.tabBarView = null;
		super.onDestroy();
	}

	// "vt" and "px" as Main reads them: andpad, pad, then plain on tablets; and, then plain on phones
	private static String tabValue(HashMap<String, Object> tab, String key) {
		String value = GenericViewController.getVarValueString(tab, tab, key, "");
		if (GlobalSettings.deviceIsTablet)
			return GenericViewController.getVarValueString(tab, tab, "andpad" + key, GenericViewController.getVarValueString(tab, tab, "pad" + key, value));
		return GenericViewController.getVarValueString(tab, tab, "and" + key, value);
	}
}
