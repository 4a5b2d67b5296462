/*
 * Checks the app's three ways into video: an element's pv action, an element's pvconf playlist,
 * and the mp player screen. Pages and a playlist are served through AppTestBase.
 * playlistRequests() counts how often the playlist was fetched by looking for the field list=1 in
 * the server's log. Because the media player is one instance per process, endPlayer() finishes it
 * after each test. On the player screen the licence check fails, so the player loads its first URL
 * but does not play.
 */
package com.minevel.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.minevel.Main.AppDriver;
import com.minevel.Main.AppTestBase;
import com.minevel.Utilities.JsonVideoPlayer;
import com.minevel.Utilities.VideoPlayer;
import com.minevel.licensing.LicenseValidator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Map;

// The video players: pv's, pvconf's on a playlist, and the player screen, which the licence
// check stops (no stand-in is started at the setting's 127.0.0.1:8765: the check fails as on a refusal)
public class VideoPlayersTest extends AppTestBase {
	@Before
	public void setUp() throws Exception {
		// The playlist holds two units. Every test that plays it expects the first one, movie.mp4,
		// to be current.
		page("playlist.json", "{\"playlist\": [{\"url\": \"" + base + "movie.mp4\"}, {\"url\": \"" + base + "second.mp4\"}]}");
		// The playlist's requests are told from the others by their field list
		page("list.xml", "<page><cfg avi=\"list\"/><e n=\"Film\" a=\"pv:\" pr=\"" + base + "film.mp4\"/>"
				+ "<e n=\"Json\" a=\"pvconf:\" pr=\"" + base + "playlist.json?list=1\"/></page>");
		// The player screen's url carries the same list=1 field, so its fetches are counted too.
		page("player.xml", "<page><cfg avi=\"player\" url=\"" + base + "playlist.json?list=1\"/></page>");
	}

	// The player is one for the process: the next test's app starts a new one
	@After
	public void endPlayer() {
		APSMediaPlayer.getInstance().finish();
	}

	/**
	 * Counts logged requests whose list field is "1". Two fetches of the playlist would give 2.
	 */
	private int playlistRequests() {
		int n = 0;
		for (Map<String, String> fields : server.log) {
			n += "1".equals(fields.get("list")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void pvPlaysItsUrlInTheVideoPlayer() throws Exception {
		AppDriver app = start("l", "list.xml").tap("Film");
		assertEquals(VideoPlayer.class, app.activity.getClass());
		// The first VideoView found in the activity's window is the one the pv action loaded.
		ShadowVideoView video = shadowOf(views(app.activity.getWindow().getDecorView(), VideoView.class).get(0));
		assertEquals(base + "film.mp4", video.getVideoURIString());
		// START shows that start() was called on the view.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void pvconfPlaysItsPlaylistInTheJsonPlayer() throws Exception {
		AppDriver app = start("l", "list.xml").tap("Json");
		assertEquals(JsonVideoPlayer.class, app.activity.getClass());
		// The shared player renders into the JsonVideoPlayer's own window.
		assertSame(app.activity.getWindow().getDecorView(), APSMediaPlayer.getInstance().viewController().getRootView());
		// Opening the playlist fetches it exactly once.
		assertEquals(1, playlistRequests());
		assertEquals(base + "movie.mp4", APSMediaPlayer.getInstance().getCurrentPlayingUrl());
	}

	@Test
	public void playerScreenFetchesItsPlaylistOnceAndStopsAtTheLicenceRefusal() throws Exception {
		start("mp", "player.xml");
		assertEquals(1, playlistRequests());
		// On the player screen, the player's view lives in the dialog's window.
		assertSame(AppDriver.dialog().getWindow().getDecorView(), APSMediaPlayer.getInstance().viewController().getRootView());
		assertEquals(base + "movie.mp4", APSMediaPlayer.getInstance().getCurrentPlayingUrl());
		assertTrue(LicenseValidator.getInstance().isLicenseRetrieved());
		assertFalse(LicenseValidator.getInstance().isLicenseValid());
		// With the licence refused, the first URL is loaded but not played.
		assertFalse(APSMediaPlayer.getInstance().player().isPlaying());
	}

	@Test
	public void playerScreenThatWasLeftRunsNoActionWhenALaterPlaylistEnds() throws Exception {
		// fa and fpr give the screen's closing action, an alert reading "Played".
		page("played.xml", "<page><cfg avi=\"played\" vt=\"mp\" url=\"" + base + "playlist.json\" fa=\"alert:\" fpr=\"Played\"/></page>");
		// A playlist with only a tracking unit, which has no URL to play.
		page("empty.json", "{\"playlist\": [{\"tracking\": {\"launch\": [\"" + base + "launch\"]}}]}");
		page("menu.xml", "<page><cfg avi=\"menu\"/><e n=\"Player\" a=\"p:\" pr=\"" + base + "played.xml\"/>"
				+ "<e n=\"Empty\" a=\"pvconf:\" pr=\"" + base + "empty.json\"/></page>");
		// its own playlist ends while it shows: its action runs
		AppDriver app = start("l", "menu.xml").tap("Player").back();
		// The alert shows after leaving the player screen.
		assertTrue(app.texts().contains("Played"));
		// After Ok and back, the Empty playlist opens in the JSON player. Its end must not bring
		// back the left screen's "Played" alert.
		app.tap("Ok").back().tap("Empty");
		assertEquals(JsonVideoPlayer.class, app.activity.getClass());
		assertFalse(app.texts().contains("Played"));
	}
}
