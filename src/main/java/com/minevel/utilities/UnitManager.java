package com.minevel.utilities;

import com.minevel.media.events.APSMediaUnit;

/**
 * Resolves and starts a unit whose url names something other than a stream (a DRM plug-in).
 */
public interface UnitManager {
	void start(APSMediaUnit unit);

	void end();
}
