/*
 * Shows a video by loading an embed URL built from the "id" parameter into a JavaScript-enabled
 * WebView, and does not read playback state back from the page. Instead, position holds the
 * milliseconds banked at the last pause or seek, and startedAt marks when the current run began,
 * so currentPlaybackTime adds wall-clock time only while playing. load must run first because
 * play, pause, stop and setCurrentPlaybackTime all use web.
 */
package com.minevel.overlaycontrollers;

import android.content.Context;
import android.webkit.WebView;

import com.minevel.media.APSMediaPlayer;

/**
 * Plays the video with the "id" parameter in the site's embedded player, for a unit without url.
 * The position is kept by a stopwatch; "duration" (s) gives the length.
 */
public class APSMediaPlayerYoutubeOverlayController extends APSMediaPlayerOverlayController {
	private WebView web;
	private long startedAt = 0;
	private int position = 0;
	private boolean playing = false;

	protected String embedUrl(String id) {
		return "https://www.youtube.com/embed/" + id + "?autoplay=1&controls=0";
	}

	@Override
	public void load(Context c) {
		web = new WebView(c);
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(embedUrl(param("id", "")));
		view = web;
		playing = true;
		startedAt = System.currentTimeMillis();
	}

	public void play() {
		if (!playing) {
			web.onResume();
			playing = true;
			startedAt = System.currentTimeMillis();
		}
	}

	public void pause() {
		if (playing) {
			// Bank the time before clearing playing, because currentPlaybackTime adds the elapsed
			// run only while playing is true.
			position = currentPlaybackTime();
			playing = false;
			web.onPause();
		}
	}

	@Override
	public void stop() {
		pause();
		web.loadUrl("about:blank");
	}

	public int currentPlaybackTime() {
		// Example: paused at 5000 ms, then resumed; 2000 ms later this returns 7000.
		return playing ? position + (int) (System.currentTimeMillis() - startedAt) : position;
	}

	public int duration() {
		return (int) (Float.parseFloat(param("duration", "0")) * 1000);
	}

	public int playableDuration() {
		return 1;
	}

	public void setCurrentPlaybackTime(int ms) {
		position = ms;
		startedAt = System.currentTimeMillis();
		// The start parameter takes whole seconds, so 7500 ms reloads from second 7 while position
		// keeps 7500.
		web.loadUrl(embedUrl(param("id", "")) + "&start=" + ms / 1000);
	}

	public APSMediaPlayer.MPMoviePlaybackState playbackState() {
		return playing ? APSMediaPlayer.MPMoviePlaybackState.MPMoviePlaybackPlaying
				: APSMediaPlayer.MPMoviePlaybackState.MPMoviePlaybackPaused;
	}
}
