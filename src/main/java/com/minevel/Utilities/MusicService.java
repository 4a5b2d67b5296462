/*
 * Drives one MediaPlayer through the song list. playSong resets the player, sets the new source
 * and prepares it asynchronously; onPrepared then starts it, onCompletion moves on through
 * playNext, and onError stops it. Each state change goes through setState, which refreshes the
 * notification and, when open, the dialog's controls. Other code reaches the service through
 * GlobalSettings.mediaController rather than by binding.
 */
package com.minevel.Utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.Main;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays the song list that the audio actions hand it, one song after the other. Songs are maps
 * with "n" (name), "d" (artist), "m" (media url), "i" (image) and "itms" (link). While it runs it
 * is GlobalSettings.mediaController, and it keeps an open AudioManager dialog up to date.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * Loading lasts from prepareAsync until onPrepared or onError.
	 */
	public enum State {
		Stopped, Loading, Playing, Paused
	}

	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "music";

	/**
	 * Only setState assigns this, so the notification and dialog stay in step with it.
	 */
	public State mState = State.Stopped;
	public String artist = "";
	public String song = "";
	// Index in the playlist of the current song, -1 for none
	public int currentPosition = -1;
	// Of the current song in ms, once it is prepared
	public int duration = 0;
	/**
	 * Created in onCreate and released in onDestroy; the same player is reset and reused for each
	 * song.
	 */
	public MediaPlayer mMediaPlayer;
	public ArrayList<HashMap<String, Object>> playlist = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate() {
		super.onCreate();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		GlobalSettings.mediaController = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the system kills the service, it is not recreated.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; callers use GlobalSettings.mediaController instead.
		return null;
	}

	@Override
	public void onDestroy() {
		mMediaPlayer.release();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		// Clears the reference only if it still points here, so a newer instance stays registered.
		if (GlobalSettings.mediaController == this)
			GlobalSettings.mediaController = null;
		super.onDestroy();
	}

	public void addSong(HashMap<String, Object> song) {
		// Only appends; playback does not start.
		playlist.add(song);
	}

	// replace drops the current list and stops playing first
	public void addSongs(ArrayList<HashMap<String, Object>> songs, boolean replace) {
		if (replace)
			removeAllSongs();
		playlist.addAll(songs);
	}

	public void playSong(int index) {
		// Out-of-range indexes are ignored, e.g. playLast on an empty list asks for -1 and nothing
		// happens.
		if (index < 0 || index >= playlist.size())
			return;
		HashMap<String, Object> selection = playlist.get(index);
		currentPosition = index;
		song = GenericViewController.getVarValueString(selection, selection, "n", "");
		artist = GenericViewController.getVarValueString(selection, selection, "d", "");
		// Cleared so the old song's length is not used before onPrepared sets the new one.
		duration = 0;
		// The player may still hold the previous song, and it must be reset before it can take a
		// new data source.
		mMediaPlayer.reset();
		try {
			mMediaPlayer.setDataSource(GenericViewController.getVarValueString(selection, selection, "m", ""));
			mMediaPlayer.prepareAsync();
			setState(State.Loading);
		} catch (Exception e) {
			setState(State.Stopped);
		}
		if (GlobalSettings.audioManager != null) {
			GlobalSettings.audioManager.setArtistSong(GenericViewController.getVarValueString(selection, selection, "i", ""), song, artist);
			// Seeking stays off until onPrepared reports the real duration.
			GlobalSettings.audioManager.isSeekable(0);
			GlobalSettings.audioManager.playListAdapter.notifyDataSetChanged();
		}
	}

	public void playLast() {
		playSong(playlist.size() - 1);
	}

	// After the last song it stops
	public void playNext() {
		// With 3 songs at position 2, 3 < 3 fails, so the service stops instead of wrapping round.
		if (currentPosition + 1 < playlist.size())
			playSong(currentPosition + 1);
		else
			stop();
	}

	public void playPrevious() {
		// At the first song it replays it; with no current song (-1) it plays index 0.
		playSong(Math.max(currentPosition - 1, 0));
	}

	public void removeAllSongs() {
		// Stops first, so the player does not keep playing a song that has been removed from the
		// list.
		stop();
		playlist.clear();
		currentPosition = -1;
	}

	// Pauses while loading or playing, else goes on with the current song
	public void togglePlay() {
		if (mState == State.Playing) {
			mMediaPlayer.pause();
			setState(State.Paused);
		} else if (mState == State.Loading) {
			// A second tap while loading cancels the load.
			stop();
		} else if (mState == State.Paused) {
			mMediaPlayer.start();
			setState(State.Playing);
			// setState disabled the open dialog's bar; its thread still runs
			if (GlobalSettings.audioManager != null)
				GlobalSettings.audioManager.seekBar.setEnabled(true);
		} else if (currentPosition != -1) {
			// Stopped with a known song: that song starts again from the beginning.
			playSong(currentPosition);
		}
	}

	public void seekMusicTo(int ms) {
		// In the other states the player has no prepared source to seek in.
		if (mState == State.Playing || mState == State.Paused)
			mMediaPlayer.seekTo(ms);
	}

	/**
	 * The notification opens the app; it stays while a song loads or plays.
	 */
	@SuppressWarnings("deprecation")
	public void updateNotification(String artist, String song, String state) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel with an existing ID is allowed by the platform, so repeating this
			// on every update is harmless.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		Intent intent = new Intent(this, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// For example, "Paused" or "Stopped" makes the notification dismissible.
		boolean running = state.equals(State.Loading.name()) || state.equals(State.Playing.name());
		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(song)
				.setContentText(artist + " - " + state)
				.setOngoing(running)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		manager.notify(NOTIFICATION_ID, builder.getNotification());
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		duration = mp.getDuration();
		setState(State.Playing);
		if (GlobalSettings.audioManager != null) {
			GlobalSettings.audioManager.seekBar.setMax(duration);
			GlobalSettings.audioManager.isSeekable(duration);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playNext();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion, which would skip to the next song.
		stop();
		return true;
	}

	private void stop() {
		// Without this guard, repeated stops would reset the player again and repost the
		// notification.
		if (mState != State.Stopped) {
			mMediaPlayer.reset();
			setState(State.Stopped);
			if (GlobalSettings.audioManager != null)
				GlobalSettings.audioManager.isSeekable(0);
		}
	}

	private void setState(State state) {
		mState = state;
		// Shows the song and artist that playSong stored before it changed the state.
		updateNotification(artist, song, state.name());
		if (GlobalSettings.audioManager != null)
			GlobalSettings.audioManager.updateControlState();
	}
}
