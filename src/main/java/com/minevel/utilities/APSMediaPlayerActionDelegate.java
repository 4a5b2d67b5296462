package com.minevel.utilities;

/**
 * Handles the player's URLs before its own handling.
 */
public interface APSMediaPlayerActionDelegate {
	boolean canRespondTo(String url);

	boolean respondTo(String url);
}
