/*
 * Told about every state change of an APSMediaEvent, with the new state.
 */
package com.minevel.media.events;

public interface APSMediaEventStateListener {
	void onEventStateChanged(APSMediaEvent event, APSMediaEvent.APSMediaEventState newState);
}
