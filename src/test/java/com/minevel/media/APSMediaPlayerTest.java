package com.minevel.media;

import android.app.Activity;
import android.os.Looper;

import com.minevel.licensing.LicenseInvalidException;
import com.minevel.licensing.LicenseServer;
import com.minevel.licensing.LicenseValidator;
import com.minevel.utilities.VasServer;
import com.minevel.utilities.VasUnitManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player driven as the app's player screen drives it: a playlist configuration from a
 * local server, setMediaUnits, then next().
 */
@RunWith(RobolectricTestRunner.class)
public class APSMediaPlayerTest {
	private HttpServer server;
	private String base;
	private final HashMap<String, String> pages = new HashMap<String, String>();
	private final List<String> requested = new CopyOnWriteArrayList<String>();
	private APSMediaPlayer player;

	@Before
	public void setUp() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				requested.add(path);
				byte[] body = pages.containsKey(path) ? pages.get(path).getBytes("UTF-8") : new byte[0];
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		player = APSMediaPlayer.getInstance();
		player.init(activity, false);
	}

	@After
	public void tearDown() {
		player.finish();
		server.stop(0);
	}

	private void play(String config) throws Exception {
		pages.put("/config.json", config);
		APSMediaBuilder builder = new APSMediaBuilder();
		builder.configureFromURL(new URL(base + "/config.json"));
		player.setMediaUnits(builder.mediaUnits());
		player.next();
	}

	private void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	@Test
	public void preRollVastAdPlaysBeforeContentWithItsTracking() throws Exception {
		final String ad = base + "/ad.m3u8";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad), new ShadowMediaPlayer.MediaInfo(30000, 0));
		pages.put("/vast.xml", "<VAST version=\"3.0\"><Ad><InLine><Impression>" + base + "/imp</Impression>"
				+ "<Creatives><Creative><Linear><Duration>00:00:30</Duration><TrackingEvents>"
				+ "<Tracking event=\"start\">" + base + "/start</Tracking></TrackingEvents>"
				+ "<MediaFiles><MediaFile>" + ad + "</MediaFile></MediaFiles></Linear></Creative></Creatives>"
				+ "</InLine></Ad></VAST>");
		play("{\"playlist\": [{\"vast\": \"" + base + "/vast.xml\"}, {\"url\": \"" + base + "/content.mp4\"}]}");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return requested.contains("/imp") && requested.contains("/start");
			}
		});
		assertEquals(ad, player.getCurrentPlayingUrl());
		player.next();
		assertEquals(base + "/content.mp4", player.getCurrentPlayingUrl());
	}

	@Test
	public void launchTrackingOfAUnitIsFired() throws Exception {
		play("{\"playlist\": [{\"tracking\": {\"launch\": [\"" + base + "/launch\"]}}]}");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return requested.contains("/launch");
			}
		});
	}

	@Test
	public void playThrowsOnceTheLicenceServerRefused() throws Exception {
		LicenseServer licenceServer = new LicenseServer(8765);
		try {
			LicenseValidator.getInstance().startLicenseRetrieval();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return LicenseValidator.getInstance().isLicenseRetrieved();
				}
			});
			assertThrows(LicenseInvalidException.class, new org.junit.function.ThrowingRunnable() {
				public void run() throws Throwable {
					player.play();
				}
			});
		} finally {
			licenceServer.stop();
		}
	}

	@Test
	public void vasClipIdResolvesToTheUrlThePlayerOpens() throws Exception {
		VasServer vas = new VasServer(8766, "stubs/com/minevel/utilities/vas_catalogue.json");
		try {
			player.registerAdapterInGroup(VasUnitManager.getInstance(), APSMediaPlayer.kAPSMediaPlayerDRMPluginsGroup);
			play("{\"playlist\": [{\"url\": \"vas://4711\", \"manager\": \"p7s1vas\"}]}");
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "http://127.0.0.1:8080/clips/4711/index.m3u8".equals(player.getCurrentPlayingUrl());
				}
			});
		} finally {
			vas.stop();
		}
	}
}
