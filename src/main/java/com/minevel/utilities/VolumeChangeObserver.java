/*
 * Turns content-change callbacks into music-volume percentages and calls the listener only when
 * the value differs from the last one seen, starting from the value read at construction.
 */
package com.minevel.utilities;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Reports changes of the music volume, as 0 to 100.
 */
public class VolumeChangeObserver extends ContentObserver {
	private AudioManager audio;
	private VolumeChangedInterface listener;
	private int last;

	public VolumeChangeObserver(Context context, Handler handler, VolumeChangedInterface listener) {
		super(handler);
		this.audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.listener = listener;
		last = percentage();
	}

	private int percentage() {
		// Integer division truncates, so 7 of 15 gives 46; max(1, …) avoids dividing by zero when
		// the maximum is 0.
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100
				/ Math.max(1, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	}

	@Override
	public void onChange(boolean selfChange) {
		int now = percentage();
		if (now != last) {
			last = now;
			listener.volumeChanged(now);
		}
	}
}
