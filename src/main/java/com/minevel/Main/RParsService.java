/*
 * A started service that makes one data request and ends itself when it answers. onStartCommand
 * reads the url from the intent extra "rpars" and asks DataSource for a fresh load with no hud.
 * DataSource then calls dataLoaded or failed on this service, and both end with stopSelf.
 */
package com.minevel.Main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.DataManagement.DataRequest;
import com.minevel.DataManagement.DataSource;
import com.minevel.DataManagement.DataSourceDelegate;
import com.minevel.DataManagement.RequestResponse;
import com.minevel.DataManagement.XMLGetter;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Fetches the parameters at the "rpars" url and keeps their first "cfg" as "appc_params", which
 * the next launch uses instead of fetching "pars".
 */
public class RParsService extends Service implements DataSourceDelegate {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DataRequest dr = new DataRequest(intent.getStringExtra("rpars"), this, null);
		dr.hud = DataRequest.APSHudType.kAPSHudTypeNone;
		dr.forceRefresh = true;
		DataSource.getInstance().GetData(dr);
		// START_NOT_STICKY: if the process is killed, the service is not restarted and the request
		// is not retried.
		return START_NOT_STICKY;
	}

	@Override
	public void dataLoaded(String XMLContents) {
		// Only cfg elements are asked of the parser, and only the first one found is stored.
		ArrayList<String> elementsList = new ArrayList<String>(Arrays.asList(new String[]{"cfg"}));
		HashMap<String, Object> responseHashMap = new XMLGetter().XMLParser("rpars.xml", XMLContents, elementsList).responseHashMap;
		ArrayList<HashMap<String, Object>> cfg = UtilitiesClass.getWrapper(responseHashMap, "cfg");
		// A reply without cfg keeps the stored parameters
		if (cfg.size() > 0)
			ACoreServices.addToSharedPreferences("appc_params", cfg.get(0));
		stopSelf();
	}

	@Override
	public void failed(RequestResponse error) {
		// A failed request leaves the stored parameters as they were.
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
