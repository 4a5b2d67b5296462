package com.minevel.Utilities;

/**
 * Runs a view's timeline actions while its media plays. The views only stop it, and nothing
 * starts one, so stop() has nothing to end.
 */
public class GenericTimelineExecutor {
	public void stop() {
	}
}
