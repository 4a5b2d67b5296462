/*
 * Exercises APSMediaPlayer against a local HttpServer that serves a path-to-body map and logs
 * every requested path. Each test fills the map, registers fake media with Robolectric's
 * MediaPlayer shadow, and calls play(). play() builds media units from /config.json, hands them to
 * the shared player and starts the first unit. Because fetches and pings run off the test thread,
 * waitFor() repeatedly idles the main looper and sleeps until a condition holds. Besides the
 * playlist tests, the file checks the licence refusal and VAS clip lookups, which use servers on
 * fixed ports 8765 and 8766. Every server a test starts is stopped in a finally block, leaving the
 * port free for the next test.
 */
package com.minevel.media;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.minevel.licensing.LicenseInvalidException;
import com.minevel.licensing.LicenseServer;
import com.minevel.licensing.LicenseValidator;
import com.minevel.utilities.APSMediaPlayerTrackingEventListener;
import com.minevel.utilities.VasApiCall;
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

import retrofit.RetrofitError;
import retrofit.client.Response;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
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
	/**
	 * Handler threads read these bodies. The test fills them before the request that needs them is
	 * sent.
	 */
	private final HashMap<String, String> pages = new HashMap<String, String>();
	/**
	 * Written by server threads while waitFor reads it on the test thread, hence the copy-on-write
	 * list.
	 */
	private final List<String> requested = new CopyOnWriteArrayList<String>();
	/**
	 * The process-wide instance. setUp initialises it with a fresh activity, and tearDown finishes
	 * it.
	 */
	private APSMediaPlayer player;

	@Before
	public void setUp() throws IOException {
		server = serve(0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// A set-up activity gives the player a context to initialise with.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		player = APSMediaPlayer.getInstance();
		player.init(activity, false);
	}

	// A server on that port that answers each path with its page, else with nothing
	private HttpServer serve(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				requested.add(path);
				byte[] body = pages.containsKey(path) ? pages.get(path).getBytes("UTF-8") : new byte[0];
				// A length of -1 tells HttpServer there is no body at all. A length of 0 would
				// instead mean a chunked body.
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		http.start();
		return http;
	}

	@After
	public void tearDown() {
		player.finish();
		server.stop(0);
	}

	private void play(String config) throws Exception {
		pages.put("/config.json", config);
		APSMediaBuilder builder = new APSMediaBuilder();
		// The builder fetches the configuration from the local server, so the request passes
		// through the handler above.
		builder.configureFromURL(new URL(base + "/config.json"));
		player.setMediaUnits(builder.mediaUnits());
		// next() moves from no unit to the first unit of the list.
		player.next();
	}

	private void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 500 rounds of idling and sleeping 20 ms, about 10 s in all. The final assert fails
		// the test if the condition never held.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	@Test
	public void preRollVastAdPlaysBeforeContentWithItsTracking() throws Exception {
		final String ad = base + "/ad.m3u8";
		// Gives the ad stream a 30,000 ms duration with no preparation delay, so the shadow can
		// prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad), new ShadowMediaPlayer.MediaInfo(30000, 0));
		// The impression and start tracking URLs point back at the local server, so firing them
		// shows up in requested.
		pages.put("/vast.xml", "<VAST version=\"3.0\"><Ad><InLine><Impression>" + base + "/imp</Impression>"
				+ "<Creatives><Creative><Linear><Duration>00:00:30</Duration><TrackingEvents>"
				+ "<Tracking event=\"start\">" + base + "/start</Tracking></TrackingEvents>"
				+ "<MediaFiles><MediaFile>" + ad + "</MediaFile></MediaFiles></Linear></Creative></Creatives>"
				+ "</InLine></Ad></VAST>");
		// The VAST entry comes before the content entry, so the ad is the first unit played.
		play("{\"playlist\": [{\"vast\": \"" + base + "/vast.xml\"}, {\"url\": \"" + base + "/content.mp4\"}]}");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return requested.contains("/imp") && requested.contains("/start");
			}
		});
		assertEquals(ad, player.getCurrentPlayingUrl());
		// Skipping the ad moves straight to the content URL.
		player.next();
		assertEquals(base + "/content.mp4", player.getCurrentPlayingUrl());
	}

	@Test
	public void launchTrackingOfAUnitIsFired() throws Exception {
		// A unit holding only a launch tracking URL. The test passes once that URL is requested.
		play("{\"playlist\": [{\"tracking\": {\"launch\": [\"" + base + "/launch\"]}}]}");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return requested.contains("/launch");
			}
		});
	}

	@Test
	public void playThrowsOnceTheLicenceServerRefused() throws Exception {
		// The licence server runs on port 8765 for the length of this test.
		LicenseServer licenceServer = new LicenseServer(8765);
		try {
			// Retrieval runs asynchronously, so play() is called only after the validator reports
			// a retrieved licence.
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
			// Stopping the server in finally frees port 8765 even when an assert fails.
			licenceServer.stop();
		}
	}

	@Test
	public void vasClipIdResolvesToTheUrlThePlayerOpens() throws Exception {
		VasServer vas = new VasServer(8766, "stubs/com/minevel/utilities/vas_catalogue.json");
		// The catalogue resolves clip 4711 to this URL. Registering media for it lets the shadow
		// prepare the stream.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8080/clips/4711/index.m3u8"), new ShadowMediaPlayer.MediaInfo(30000, 0));
		try {
			// The VAS unit manager is registered in the DRM plugins group that the unit's
			// "manager" key selects.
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

	// The failure that a VAS lookup of the clip reports
	private RetrofitError vasFailure(String clipId) throws Exception {
		// Constructing the anonymous VasApiCall starts the lookup. Its result reaches only these
		// callbacks.
		final List<RetrofitError> failed = new CopyOnWriteArrayList<RetrofitError>();
		new VasApiCall(clipId) {
			@Override
			public void failure(RetrofitError err) {
				failed.add(err);
			}

			@Override
			public void success(String url, Response rsp) {
			}
		};
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return failed.size() > 0;
			}
		});
		return failed.get(0);
	}

	@Test
	public void vasLookupOfAnUnknownClipReportsAFailure() throws Exception {
		VasServer vas = new VasServer(8766, "stubs/com/minevel/utilities/vas_catalogue.json");
		try {
			// Clip 9999 is missing from the catalogue, and the failure's cause is a
			// NoSourceFoundException.
			assertTrue(vasFailure("9999").getCause() instanceof VasApiCall.NoSourceFoundException);
		} finally {
			vas.stop();
		}
	}

	@Test
	public void vasLookupWhoseSourceHasNoUrlReportsAFailure() throws Exception {
		// These three paths are the steps of a lookup: the video list, the source details and the
		// source URL. The last step answers 404 with an empty source list.
		pages.put("/vas/live/v2/videos", "[{\"id\": \"4711\", \"sources\": [{\"id\": 4}]}]");
		pages.put("/vas/live/v2/videos/4711/sources", "{\"server_id\": \"1\"}");
		pages.put("/vas/live/v2/videos/4711/sources/url", "{\"status_code\": 404, \"sources\": []}");
		// A second server on 8766 shares the same pages map and requested list as the one on base.
		HttpServer vas = serve(8766);
		try {
			assertTrue(vasFailure("4711").getCause() instanceof VasApiCall.NoSourceFoundException);
		} finally {
			vas.stop(0);
		}
	}

	// The tracking events that the player emits, in order
	private List<APSMediaTrackingEvents.MediaEventType> trackedEvents() {
		// The listener is registered before play(), so no early event is missed. The events arrive
		// off the test thread, hence the copy-on-write list.
		final List<APSMediaTrackingEvents.MediaEventType> events = new CopyOnWriteArrayList<APSMediaTrackingEvents.MediaEventType>();
		player.addTrackingEventListener(new APSMediaPlayerTrackingEventListener() {
			public void onTrackingEventReceived(APSMediaTrackingEvents.MediaEventType type, Bundle info) {
				events.add(type);
			}
		});
		return events;
	}

	@Test
	public void unitWhoseUrlCannotBeOpenedEndsAndTheNextPlays() throws Exception {
		// Setting the data source to gone.mp4 throws this IOException, so that unit cannot be
		// opened.
		ShadowMediaPlayer.addException(DataSource.toDataSource(base + "/gone.mp4"), new IOException("not found"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/next.m3u8"), new ShadowMediaPlayer.MediaInfo(30000, 0));
		play("{\"playlist\": [{\"url\": \"" + base + "/gone.mp4\"}, {\"url\": \"" + base + "/next.m3u8\"}]}");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (base + "/next.m3u8").equals(player.getCurrentPlayingUrl());
			}
		});
	}

	@Test
	public void unitOfUnknownVideoSizeEndsWithoutTrackingTheNextUnitsLaunch() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/audio.mp4"), new ShadowMediaPlayer.MediaInfo(30000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/next.m3u8"), new ShadowMediaPlayer.MediaInfo(30000, 0));
		final List<APSMediaTrackingEvents.MediaEventType> events = trackedEvents();
		play("{\"playlist\": [{\"url\": \"" + base + "/audio.mp4\"}, {\"url\": \"" + base + "/next.m3u8\"}]}");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return events.contains(APSMediaTrackingEvents.MediaEventType.START);
			}
		});
		// One more idle lets pending main-looper work run before the LAUNCH events are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// the next unit's launch, once, when it is prepared itself
		assertEquals(1, Collections.frequency(events, APSMediaTrackingEvents.MediaEventType.LAUNCH));
	}

	@Test
	public void overlaysOfAnEndedUnitAreNoLongerTracked() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/first.m3u8"), new ShadowMediaPlayer.MediaInfo(30000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/next.m3u8"), new ShadowMediaPlayer.MediaInfo(30000, 0));
		// A text overlay shown from 0 to 20 on the first unit only.
		play("{\"playlist\": [{\"url\": \"" + base + "/first.m3u8\", \"overlays\": [{\"type\": \"com.minevel.mp.overlays.text\","
				+ " \"parameters\": {\"text\": \"Hello\"}, \"start\": \"0\", \"end\": \"20\"}]}, {\"url\": \"" + base + "/next.m3u8\"}]}");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// One triggered event means the overlay has fired on the first unit.
				return player._triggeredEvents.size() == 1;
			}
		});
		player.next();
		assertEquals(base + "/next.m3u8", player.getCurrentPlayingUrl());
		// Moving to the next unit clears both the triggered and the preloaded overlay events of
		// the ended unit.
		assertTrue(player._triggeredEvents.isEmpty());
		assertTrue(player._preloadedEvents.isEmpty());
	}
}
