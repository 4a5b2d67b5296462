package com.minevel.Utilities;

import com.android.backport.seekbarwidget.SeekBarBackport;
import com.minevel.Main.GlobalSettings;

/**
 * Moves the audio dialog's seek bar with the playing song until it is interrupted.
 */
public class AudioManagerThread extends Thread {
	private SeekBarBackport seekBar;

	public AudioManagerThread(SeekBarBackport seekBar) {
		this.seekBar = seekBar;
	}

	@Override
	public void run() {
		try {
			while (!isInterrupted()) {
				if (GlobalSettings.mediaController != null)
					seekBar.setProgress(GlobalSettings.mediaController.mMediaPlayer.getCurrentPosition());
				sleep(1000);
			}
		} catch (Exception e) {
			// interrupted, or the player was released
		}
	}
}
