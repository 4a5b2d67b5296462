package com.minevel.overlaycontrollers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.minevel.media.events.APSMediaEvent;
import com.minevel.vast.APSVASTAdBreak;

/**
 * A mid-roll: once shown, it loads the VAST break at the "vast" parameter, plays its units and
 * then resumes the content where it stood.
 */
public class APSMediaPlayerMidrollOverlayController extends APSMediaPlayerOverlayController {
	@Override
	public void load(Context c) {
		view = new View(c);
	}

	@Override
	public void addViewToContainer(ViewGroup v) {
		super.addViewToContainer(v);
		final APSVASTAdBreak adBreak = new APSVASTAdBreak();
		adBreak.vastURL = param("vast", null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				adBreak.preload();
				if (adBreak.getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStatePreloaded) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							adBreak.trigger();
						}
					});
				}
			}
		}).start();
	}
}
