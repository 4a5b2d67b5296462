/*
 * A stopwatch that keeps banked milliseconds in elapsed, with startedAt set to -1 while stopped.
 * start() is ignored while already running, but start(fromMs) always restarts from that offset.
 */
package com.minevel.utilities;

/**
 * A pausable stopwatch in milliseconds, the position of live streams.
 */
public enum LivestreamInternalTimer {
	INSTANCE;

	private long elapsed = 0;
	private long startedAt = -1;

	public synchronized void start() {
		if (startedAt < 0) {
			startedAt = System.currentTimeMillis();
		}
	}

	public synchronized void start(int fromMs) {
		elapsed = fromMs;
		startedAt = System.currentTimeMillis();
	}

	public synchronized void stop() {
		elapsed = getCurrentTime();
		startedAt = -1;
	}

	public synchronized void reset() {
		elapsed = 0;
		startedAt = -1;
	}

	public synchronized int getCurrentTime() {
		return (int) (startedAt < 0 ? elapsed : elapsed + System.currentTimeMillis() - startedAt);
	}
}
