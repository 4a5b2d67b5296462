package com.minevel.DataManagement;

import java.util.HashMap;

/**
 * What DataSource is asked for: a resource (an asset name or an http(s) url), the fields sent with
 * it, the HUD shown meanwhile and the delegate that gets the result.
 */
public class DataRequest {
	public enum APSHudType { kAPSHudTypeNone, kAPSHudTypeRegular, kAPSHudTypeSpinner }
	// null is the normal policy: a kept copy is used while younger than cacheTimeout
	public enum APSCachePolicy { kAPSCachePolicyPreferStored, kAPSCachePolicySkip }

	public String resource;
	public String hudText;
	// Server endpoint that resolves an http resource; CoreGlobalSettings.dispatchUrl when null
	public String dispatch;
	public DataSourceDelegate delegate;
	public APSHudType hud = APSHudType.kAPSHudTypeRegular;
	public APSCachePolicy cache;
	// Id of the spinner shown for kAPSHudTypeSpinner
	public int hudID;
	public HashMap<String, Object> data;
	public boolean forceRefresh;
	public boolean sendLocation;
	public int accuracy = 2;

	public DataRequest(String resource, DataSourceDelegate delegate, String hudText) {
		this.resource = resource;
		this.delegate = delegate;
		this.hudText = hudText;
	}
}
