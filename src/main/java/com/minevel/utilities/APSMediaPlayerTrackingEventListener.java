/*
 * Callback that receives a media tracking event type with its details.
 */
package com.minevel.utilities;

import android.os.Bundle;

import com.minevel.media.APSMediaTrackingEvents;

public interface APSMediaPlayerTrackingEventListener {
	void onTrackingEventReceived(APSMediaTrackingEvents.MediaEventType type, Bundle info);
}
