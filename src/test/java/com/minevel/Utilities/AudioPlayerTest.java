/*
 * Drives the music player from a served list page. Its elements play a track, queue a track and
 * open the player dialog. The shared MusicService in GlobalSettings is checked through
 * Robolectric's MediaPlayer shadow for the data source and playing state. press() taps the centre
 * of a dialog button through real touch dispatch. The app's on-screen texts show the current
 * title, the artist and the queue.
 */
package com.minevel.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import com.minevel.Dolphin.R;
import com.minevel.Main.AppDriver;
import com.minevel.Main.AppTestBase;
import com.minevel.Main.GlobalSettings;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

// The audio player: a track from the server playing under its dialog, pause and resume, the next queued track
public class AudioPlayerTest extends AppTestBase {
	private AppDriver app;

	// A finger on a button of the player's dialog
	private void press(int id) throws Exception {
		// The view is looked up in whichever dialog is showing. Its screen position plus half its
		// size gives the centre that gets tapped.
		View view = AppDriver.dialog().findViewById(id);
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		app.tapAt(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
	}

	@Test
	public void trackPlaysUnderItsDialogPausesResumesAndTheNextQueuedFollows() throws Exception {
		// Each pr holds title, artist, track URL and image URL, joined by "::".
		page("list.xml", "<page><cfg avi=\"list\"/>"
				+ "<e n=\"Play A\" a=\"amnp:d:m:i:l:\" pr=\"Song A::Artist A::" + base + "a.mp3::" + base + "a.png::\"/>"
				+ "<e n=\"Queue B\" a=\"amq:d:m:i:l:\" pr=\"Song B::Artist B::" + base + "b.mp3::" + base + "b.png::\"/>"
				+ "<e n=\"Player\" a=\"tmp\"/></page>");
		app = start("l", "list.xml");
		MusicService music = GlobalSettings.mediaController;

		app.tap("Play A");
		// The title and artist of the current track come first, followed by the queue, here
		// holding only "Song A - Artist A".
		assertTrue(app.texts().endsWith("Song A\nArtist A\nSong A - Artist A\n"));
		assertEquals(DataSource.toDataSource(base + "a.mp3"), shadowOf(music.mMediaPlayer).getDataSource());
		assertTrue(music.mMediaPlayer.isPlaying());
		// The SeekBar's range equals the clip length that AppDriver sets for served tracks.
		assertEquals(AppDriver.CLIP_MS, ((SeekBar) AppDriver.dialog().findViewById(R.id.SeekBar)).getMax());

		// In the playing state, the control button pauses.
		press(R.id.ControlButton);
		assertEquals(MusicService.State.Paused, music.mState);
		assertFalse(music.mMediaPlayer.isPlaying());
		press(R.id.CloseButton);
		// Closing the dialog leaves no dialog showing.
		assertNull(AppDriver.dialog());

		app.tap("Queue B").tap("Player");
		// The queue now lists B after A, while A is still the current track.
		assertTrue(app.texts().endsWith("Song A\nArtist A\nSong A - Artist A\nSong B - Artist B\n"));
		press(R.id.ControlButton);
		// The same button resumes the paused track.
		assertTrue(music.mMediaPlayer.isPlaying());
		assertTrue(AppDriver.dialog().findViewById(R.id.SeekBar).isEnabled());

		// A's 30 s run out and the queued B plays
		press(R.id.CloseButton);
		// Reopening the player shows B as the current track.
		app.tap("Player");
		assertTrue(app.texts().endsWith("Song B\nArtist B\nSong A - Artist A\nSong B - Artist B\n"));
		assertEquals(DataSource.toDataSource(base + "b.mp3"), shadowOf(music.mMediaPlayer).getDataSource());
		assertTrue(music.mMediaPlayer.isPlaying());
	}
}
