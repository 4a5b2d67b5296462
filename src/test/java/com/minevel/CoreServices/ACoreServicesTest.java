/*
 * Checks core services under Robolectric. Maps round-trip through shared preferences, and an entry
 * written outside them is dropped on read. Secured bundles keep their remaining keys, and
 * setConfigs takes recognised keys into global settings and leaves the rest. The post builder
 * emits one multipart part per field with the app and device ids, and tablet detection follows the
 * smallest-width qualifier.
 */
package com.minevel.CoreServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.minevel.CoreServices.CoreGlobalSettings.DebugType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;

// The application start (GenericApplication) has run ACoreServices.init before each test.
@RunWith(RobolectricTestRunner.class)
public class ACoreServicesTest {
	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void storedValueComesBackEncryptedAndUnreadableValueIsRemoved() {
		HashMap<String, Object> value = new HashMap<String, Object>();
		value.put("k", "v");
		ACoreServices.addToSharedPreferences("appc_params", value);
		// The stored map comes back equal after the round trip.
		assertEquals(value, ACoreServices.getFromSharedPreferences("appc_params", null));

		// A value written straight into the GlobalSettings file, not through
		// addToSharedPreferences, reads back as the default and vanishes from the keys.
		context().getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).edit().putString("broken", "not sealed").commit();
		assertEquals("def", ACoreServices.getFromSharedPreferences("broken", "def"));
		assertFalse(ACoreServices.getKeysSharedPreferences().contains("broken"));
	}

	@Test
	public void securedBundlesKeepTheirKeys() {
		assertFalse(SecuredStorage.bundleExists("datastore"));
		SecuredStorage.putSecuredBundle("datastore", "a", "1");
		SecuredStorage.putSecuredBundle("datastore", "b", "2");
		SecuredStorage.removeSecuredBundleKey("datastore", "a");
		// Only b is left after a is removed.
		assertEquals("{b=2}", SecuredStorage.getSecuredBundle("datastore").toString());
		SecuredStorage.removeSecuredBundle("datastore");
		assertNull(SecuredStorage.getSecuredBundle("datastore"));
	}

	@Test
	public void setConfigsCopiesAndRemovesItsKeys() {
		HashMap<String, Object> configs = new HashMap<String, Object>();
		configs.put("testmode", "1");
		configs.put("dispatchUrl", "http://127.0.0.1:8080/d");
		configs.put("cacheTimeout", "3");
		configs.put("timestamp", "yes");
		configs.put("appId", "7");
		ACoreServices.setConfigs(configs);
		assertEquals(DebugType.Testing, CoreGlobalSettings.DEBUG);
		assertEquals("http://127.0.0.1:8080/d", CoreGlobalSettings.dispatchUrl);
		assertEquals(3, CoreGlobalSettings.getCacheTimeout());
		assertTrue(CoreGlobalSettings.timestamp);
		assertNull(CoreGlobalSettings.xUrl);
		// Five keys went in; only testmode and appId remain, so the other three were consumed;
		// xUrl stays null because no key set it.
		assertEquals(2, configs.size());
		assertTrue(configs.containsKey("testmode") && configs.containsKey("appId"));
		// Identity, not equality: the settings keep the caller's own map.
		assertTrue(CoreGlobalSettings.configs == configs);
	}

	@Test
	public void postBuilderWritesEachFieldAsAPart() throws Exception {
		// A null map gives null rather than a body.
		assertNull(ACoreServices.postBuilder(null));
		ACoreServices.setAppId("app1");
		ACoreServices.setPNId("pn1");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("pushid", "x");
		ArrayList<Object> parts = ACoreServices.postBuilder(data);
		StringBuilder body = new StringBuilder();
		for (Object part : parts) {
			body.append(new String((byte[]) part, "UTF-8"));
		}
		assertTrue(body.toString().startsWith("--0xKhTmLbOuNdArY\r\n"));
		// With both ids set, the appId part carries the value given to setPNId.
		assertTrue(body.toString().contains("name=\"appId\"\r\n\r\npn1\r\n"));
		assertTrue(body.toString().contains("name=\"udid\"\r\n\r\n" + ACoreServices.getUDID() + "\r\n"));
		// The builder also writes platform "3" into the caller's map.
		assertEquals("3", data.get("platform"));
	}

	@Test
	public void deviceIsTabletFromThePackedResources() {
		// Without a qualifier the test screen is not a tablet; the sw600dp qualifier below makes
		// it one.
		assertFalse(ACoreServices.deviceIsTablet());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void largeScreenIsATablet() {
		assertTrue(ACoreServices.deviceIsTablet());
	}
}
