package com.minevel.Utilities;

import com.minevel.CoreServices.CoreGlobalSettings;
import com.minevel.DataManagement.DataRequest;
import com.minevel.DataManagement.DataSource;
import com.minevel.DataManagement.DataSourceDelegate;
import com.minevel.DataManagement.RequestResponse;
import com.minevel.GenericViews.GenericViewController;

import java.util.HashMap;

/**
 * Posts server actions ("act" and its fields) to CoreGlobalSettings.xUrl. The answer is a page
 * without cfg whose "la" actions the target view runs.
 */
public class xActionManager {
	private static xActionManager instance;

	public static xActionManager getInstance() {
		if (instance == null) {
			instance = new xActionManager();
		}
		return instance;
	}

	public void postXActionWithData(HashMap<String, Object> data, final GenericViewController target, DataRequest.APSHudType hud) {
		DataRequest request = new DataRequest(CoreGlobalSettings.xUrl, new DataSourceDelegate() {
			@Override
			public void dataLoaded(String xml) {
				if (target != null) {
					target.dataLoaded(xml);
				}
			}

			// A failed action leaves the view as it is
			@Override
			public void failed(RequestResponse error) {
			}
		}, GenericViewController.localizedString("Loading"));
		data.put("type", "xaction");
		request.data = data;
		request.hud = hud;
		request.cache = DataRequest.APSCachePolicy.kAPSCachePolicySkip;
		DataSource.getInstance().GetData(request);
	}
}
