/*
 * Told about an event whose preload is still running when its timeout passes.
 */
package com.minevel.media.events;

public interface APSMediaEventTimeoutListener {
	void onEventTimeout(APSMediaEvent event);
}
