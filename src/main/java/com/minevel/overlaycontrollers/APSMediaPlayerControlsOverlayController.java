/*
 * Builds a horizontal bar of play/pause, a seek bar and fullscreen that drives the shared player.
 * It listens on the local broadcast bus for hide and show requests. load must run before
 * addViewToContainer, update or stop, because those use the views and the context it stores. Each
 * show or hide sets the bar's visibility and then broadcasts the player's displayed or hidden
 * notification. stop unregisters both receivers.
 */
package com.minevel.overlaycontrollers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.minevel.licensing.LicenseInvalidException;
import com.minevel.licensing.RootedPhoneException;
import com.minevel.media.APSMediaPlayer;
import com.minevel.vastplayer.R;

/**
 * The player's controls: play/pause, a seek bar and fullscreen. They answer the
 * "controls.hide"/".show" broadcasts and announce themselves with "controlsdisplayed" and
 * "controlshidden".
 */
public class APSMediaPlayerControlsOverlayController extends APSMediaPlayerOverlayController {
	private Button playPause;
	private SeekBar seek;
	/**
	 * Kept from load for the broadcast manager calls in setShown and stop.
	 */
	private Context context;

	private BroadcastReceiver hide = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			setShown(false);
		}
	};
	private BroadcastReceiver show = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			setShown(true);
		}
	};

	@Override
	public void load(Context c) {
		context = c;
		LinearLayout bar = new LinearLayout(c);
		bar.setId(R.id.controlsoverlay);
		// ARGB 0x99000000 is black at about 60% opacity (153 of 255).
		bar.setBackgroundColor(0x99000000);
		playPause = new Button(c);
		playPause.setText("Pause");
		playPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				APSMediaPlayer p = APSMediaPlayer.getInstance();
				// Toggles from the player's actual state, then relabels from the state after the
				// call rather than assuming the toggle worked.
				if (p.isPlaying()) {
					p.pause();
				} else {
					try {
						p.play();
					} catch (LicenseInvalidException e) {
						e.printStackTrace();
					} catch (RootedPhoneException e) {
						e.printStackTrace();
					}
				}
				playPause.setText(p.isPlaying() ? "Pause" : "Play");
			}
		});
		seek = new SeekBar(c);
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
				// Only user drags seek the player. setProgress in update also fires this callback,
				// but with fromUser false.
				if (fromUser) {
					APSMediaPlayer.getInstance().seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar s) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar s) {
			}
		});
		Button fullscreen = new Button(c);
		fullscreen.setText("[ ]");
		fullscreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				APSMediaPlayer.getInstance().toggleFullscreen();
			}
		});
		bar.addView(playPause);
		// Width 0 with weight 1 lets the seek bar fill all the space between the two buttons.
		bar.addView(seek, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		bar.addView(fullscreen);
		view = bar;
		// Registered through the load context, which stop uses again to unregister.
		LocalBroadcastManager.getInstance(c).registerReceiver(hide, new IntentFilter("com.minevel.mp.notifications.controls.hide"));
		LocalBroadcastManager.getInstance(c).registerReceiver(show, new IntentFilter("com.minevel.mp.notifications.controls.show"));
	}

	@Override
	public void addViewToContainer(ViewGroup v) {
		super.addViewToContainer(v);
		// Announces the controls as displayed as soon as they are attached.
		setShown(true);
	}

	public void update(int duration, int position) {
		// Max is set before progress so a new position is not clamped to the old max; for example,
		// with max 100, setting progress 250 first would give 100.
		seek.setMax(duration);
		seek.setProgress(position);
		playPause.setText(APSMediaPlayer.getInstance().isPlaying() ? "Pause" : "Play");
	}

	@Override
	public void stop() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(hide);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(show);
	}

	private void setShown(boolean shown) {
		// GONE, unlike INVISIBLE, also frees the bar's layout space while hidden.
		view.setVisibility(shown ? View.VISIBLE : View.GONE);
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(shown
				? APSMediaPlayer.APSMoviePlayerControlsDisplayedNotification
				: APSMediaPlayer.APSMoviePlayerControlsHiddenNotification));
	}
}
