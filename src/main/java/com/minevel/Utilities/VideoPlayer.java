/*
 * Opens a full-screen activity that plays a single video from a URL, shows the standard playback
 * controls, and finishes when playback completes.
 */
package com.minevel.Utilities;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * Full-screen player of the video at the "url" intent extra; it closes when the video ends.
 */
public class VideoPlayer extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, otherwise the window feature can no longer be
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		UtilitiesClass.statusBar(this, false);

		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.BLACK);

		VideoView videoView = new VideoView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(videoView, params);
		setContentView(layout);

		// Adds the standard play, pause and seek controls.
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		// VideoView waits until the video is prepared before actually starting.
		videoView.start();
	}
}
