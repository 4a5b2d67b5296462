/*
 * Serves each DataRequest on a new thread. A resource that doesn't start with "http" is read by
 * XMLGetter from the assets; any other is served from a stored copy or fetched from the network.
 * The result goes back through a main-looper Handler, which hides the HUD and calls the delegate.
 * Fetched bytes are kept in a synchronized map that all requests share through the singleton.
 */
package com.minevel.DataManagement;

import android.os.Handler;
import android.os.Looper;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.CoreGlobalSettings;
import com.minevel.Utilities.UtilitiesClass;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Gets the XML of a DataRequest off the UI thread and hands it to the delegate on the UI thread.
 * A bare name is read from the assets; an http(s) resource is fetched from the server and kept
 * for cacheTimeout minutes.
 */
public class DataSource {
	private static DataSource instance;
	/**
	 * Bound to the main looper so the HUD changes and the delegate calls run on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	// Fetched responses by request: {time in ms, bytes}
	private final Map<String, Object[]> stored = Collections.synchronizedMap(new HashMap<String, Object[]>());

	/**
	 * synchronized so that callers on several threads get one instance and one shared store.
	 */
	public static synchronized DataSource getInstance() {
		if (instance == null) {
			instance = new DataSource();
		}
		return instance;
	}

	public void GetData(final DataRequest request) {
		// The HUD is shown on the calling thread before the work starts, so GetData must be called
		// on the UI thread.
		if (request.hud == DataRequest.APSHudType.kAPSHudTypeRegular) {
			HudManager.getInstance().showHud(request.hudText);
		} else if (request.hud == DataRequest.APSHudType.kAPSHudTypeSpinner) {
			// The id is kept on the request so the callback removes this same spinner.
			request.hudID = HudManager.getInstance().showSpinner();
		}
		new Thread() {
			@Override
			public void run() {
				final RequestResponse result = load(request);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (request.hud == DataRequest.APSHudType.kAPSHudTypeRegular) {
							HudManager.getInstance().hideHud();
						} else if (request.hud == DataRequest.APSHudType.kAPSHudTypeSpinner) {
							HudManager.getInstance().hideSpinner(request.hudID);
						}
						// A null response is the only failure signal; an empty body still reaches
						// dataLoaded.
						if (result.response == null) {
							request.delegate.failed(result);
						} else {
							request.delegate.dataLoaded(new String(result.response, StandardCharsets.UTF_8));
						}
					}
				});
			}
		}.start();
	}

	private RequestResponse load(DataRequest request) {
		RequestResponse result = new RequestResponse();
		try {
			// A name such as "menu.xml" is read from the assets and is never stored.
			if (!request.resource.startsWith("http")) {
				return new XMLGetter().FileGrab(request, null);
			}
			// data enters the key through its toString, and a null dispatch or data appears as
			// "null".
			String key = request.resource + " " + request.dispatch + " " + request.data;
			Object[] kept = stored.get(key);
			// A stored copy is used unless forceRefresh is set or the policy is Skip. PreferStored
			// takes it at any age; the null policy takes it only while it is younger than
			// cacheTimeout minutes. For example, with 10, a 9-minute-old copy is reused and an
			// 11-minute-old one is fetched again.
			if (kept != null && !request.forceRefresh && request.cache != DataRequest.APSCachePolicy.kAPSCachePolicySkip
					&& (request.cache == DataRequest.APSCachePolicy.kAPSCachePolicyPreferStored
					|| System.currentTimeMillis() - (Long) kept[0] < CoreGlobalSettings.getCacheTimeout() * 60000L)) {
				result.response = (byte[]) kept[1];
				return result;
			}
			// Reachability is checked only when a fetch is needed, so stored copies still serve
			// offline.
			if (!ACoreServices.isHostReachable(request.resource)) {
				result.errorMessage = "Network unavailable";
				return result;
			}
			result.response = fetch(request);
			// Reached only when fetch returned, since any status other than 200 throws. The time
			// stored is when the response arrived.
			stored.put(key, new Object[] { System.currentTimeMillis(), result.response });
		} catch (Exception e) {
			result.errorMessage = "Could not load " + request.resource + ": " + e;
		}
		return result;
	}

	// Sends the default configs and the request's data, as multipart POST or, when GET requests
	// are forced and the data holds no picture, as a query. A picture (byte[]) goes as a file part.
	// With a dispatch, the request goes there and names the resource in "url".
	private byte[] fetch(DataRequest request) throws Exception {
		// Merge order: configs first, then request data overriding equal keys, then lat and lng.
		HashMap<String, Object> fields = new HashMap<String, Object>();
		if (CoreGlobalSettings.configs != null) {
			fields.putAll(CoreGlobalSettings.configs);
		}
		if (request.data != null) {
			fields.putAll(request.data);
		}
		if (request.sendLocation) {
			UtilitiesClass.Coordinates position = UtilitiesClass.getGPS(request.accuracy);
			fields.put("lat", "" + position.getLatitude());
			fields.put("lng", "" + position.getLongitude());
		}
		String url = request.resource;
		// The request's dispatch wins over the global one; an empty dispatch sends straight to the
		// resource.
		String dispatch = request.dispatch != null ? request.dispatch : CoreGlobalSettings.dispatchUrl;
		if (dispatch != null && dispatch.length() > 0) {
			fields.put("url", url);
			url = dispatch;
		}
		// postBuilder takes String values only; the pictures are written after its parts
		HashMap<String, Object> files = new HashMap<String, Object>();
		// Pictures are collected here and removed after the loop, because removing them during
		// iteration would break the iteration. Other values become strings, and null becomes
		// "null".
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			if (field.getValue() instanceof byte[]) {
				files.put(field.getKey(), field.getValue());
			} else {
				field.setValue(String.valueOf(field.getValue()));
			}
		}
		fields.keySet().removeAll(files.keySet());
		HttpURLConnection connection;
		// GET is used only when it is forced and there are no pictures, since file parts need the
		// POST body.
		if (CoreGlobalSettings.getForceGetRequests() && files.isEmpty()) {
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, Object> field : ACoreServices.buildAttachedData(fields).entrySet()) {
				query.append('&').append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
			}
			// The first pair's leading '&' is dropped, and the pairs are joined with '&' when the
			// url already has a query, else with '?'.
			connection = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + query.substring(1)).openConnection();
		} else {
			ArrayList<Object> body = ACoreServices.postBuilder(fields);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			// This boundary must match the separator written after each picture part below.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=0xKhTmLbOuNdArY");
			OutputStream out = connection.getOutputStream();
			if (body != null) {
				for (Object part : body) {
					out.write((byte[]) part);
				}
			}
			for (Map.Entry<String, Object> file : files.entrySet()) {
				// Each picture part is named by its key and follows postBuilder's parts directly
				// in the stream.
				out.write(("Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + file.getKey()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				out.write((byte[]) file.getValue());
				out.write("\r\n--0xKhTmLbOuNdArY\r\n".getBytes("UTF-8"));
			}
			out.close();
		}
		try {
			// A non-200 status becomes an exception, which load turns into errorMessage, so
			// nothing is stored.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			byte[] response = XMLGetter.read(in);
			in.close();
			return response;
		} finally {
			// Disconnects on success and failure alike.
			connection.disconnect();
		}
	}
}
