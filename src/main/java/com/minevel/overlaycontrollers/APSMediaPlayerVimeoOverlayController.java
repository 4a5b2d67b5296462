package com.minevel.overlaycontrollers;

/**
 * The Youtube controller's playback for a Vimeo video id.
 */
public class APSMediaPlayerVimeoOverlayController extends APSMediaPlayerYoutubeOverlayController {
	@Override
	protected String embedUrl(String id) {
		return "https://player.vimeo.com/video/" + id + "?autoplay=1&controls=0";
	}
}
