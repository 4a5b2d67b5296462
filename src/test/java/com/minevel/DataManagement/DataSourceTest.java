/*
 * Drives DataSource.GetData against an AppServer serving a temporary folder, and against asset
 * pages under XML/. The get helper installs a delegate, then polls while idling the main looper
 * until dataLoaded or failed stores a result. The tests check the fetched text, the fields the
 * server logged, caching within the cache timeout, and the error messages.
 */
package com.minevel.DataManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.CoreGlobalSettings;
import com.minevel.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

// Pages from the assets (XML/main.xml) and from the server stand-in on 127.0.0.1.
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {
	private AppServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh folder holding p.xml.
		File folder = Files.createTempDirectory("pages").toFile();
		Files.write(new File(folder, "p.xml").toPath(), "<page><cfg vt=\"w\"/></page>".getBytes("UTF-8"));
		server = new AppServer(folder, 0);
		base = "http://127.0.0.1:" + server.getPort() + "/";
		ACoreServices.setLocalFileBasePath("XML/");
		ACoreServices.setAppId("app1");
		HashMap<String, Object> configs = new HashMap<String, Object>();
		configs.put("ver", "2");
		// ver set here is expected among the logged request fields.
		ACoreServices.setConfigs(configs);
		// Reset because a test sets it true, and the setting is static across tests.
		CoreGlobalSettings.forceGetRequests = false;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// The delegate's result: the XML, or the RequestResponse of failed()
	private Object get(DataRequest request) throws Exception {
		final Object[] result = new Object[1];
		request.hud = DataRequest.APSHudType.kAPSHudTypeNone;
		request.delegate = new DataSourceDelegate() {
			public void dataLoaded(String xml) { result[0] = xml; }
			public void failed(RequestResponse error) { result[0] = error; }
		};
		DataSource.getInstance().GetData(request);
		// Waits up to 500 × 10 ms, about five seconds; idling runs whatever is queued on the main
		// looper, and null is returned on timeout.
		for (int i = 0; result[0] == null && i < 500; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result[0];
	}

	@Test
	public void startPageIsReadFromTheAssets() throws Exception {
		String xml = (String) get(new DataRequest("main.xml", null, null));
		// The asset page must parse and contain exactly one cfg element.
		ArrayList<?> cfg = (ArrayList<?>) new XMLGetter().XMLParser("main.xml", xml, new ArrayList<String>(Arrays.asList("cfg"))).responseHashMap.get("cfg");
		assertEquals(1, cfg.size());
	}

	@Test
	public void httpPageIsFetchedWithTheFields() throws Exception {
		DataRequest request = new DataRequest(base + "p.xml", null, null);
		request.data = new HashMap<String, Object>();
		request.data.put("view-width", 320);
		assertEquals("<page><cfg vt=\"w\"/></page>", get(request));
		// log holds one map of fields per request, in arrival order.
		Map<String, String> fields = server.log.get(0);
		assertEquals("320", fields.get("view-width"));
		assertEquals("2", fields.get("ver"));
		assertEquals("app1", fields.get("appId"));

		// As a query, and through a dispatch that is told the resource
		CoreGlobalSettings.forceGetRequests = true;
		request.dispatch = base + "d";
		// forceRefresh skips the copy cached by the first fetch, so this request reaches the
		// server.
		request.forceRefresh = true;
		assertEquals("<page><cfg vt=\"w\"/></page>", get(request));
		assertEquals("320", server.log.get(1).get("view-width"));
		// The dispatch request carries the page address in its url field.
		assertEquals(base + "p.xml", server.log.get(1).get("url"));
	}

	@Test
	public void pageIsKeptWithinCacheTimeout() throws Exception {
		get(new DataRequest(base + "p.xml", null, null));
		get(new DataRequest(base + "p.xml", null, null));
		// The second fetch was answered from cache, so only one request reached the server.
		assertEquals(1, server.log.size());
		DataRequest refresh = new DataRequest(base + "p.xml", null, null);
		refresh.forceRefresh = true;
		get(refresh);
		assertEquals(2, server.log.size());
	}

	@Test
	public void missingPageEndsInFailedWithAMessage() throws Exception {
		// A 404 from the server and a missing asset both end in failed, with the message naming
		// the status or the file.
		assertTrue(((RequestResponse) get(new DataRequest(base + "none.xml", null, null))).errorMessage.contains("404"));
		assertTrue(((RequestResponse) get(new DataRequest("none.xml", null, null))).errorMessage.contains("none.xml"));
	}
}
