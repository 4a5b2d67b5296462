/*
 * Lazily starts one HandlerThread and runs posted Runnables on it in posting order. post starts
 * the thread if needed, and stop quits it and drops the handler, so a later post starts a fresh
 * thread.
 */
package com.minevel.utilities;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread for the player's preloads.
 */
public class AsyncWorker {
	private static AsyncWorker instance;
	private HandlerThread thread;
	private Handler handler;

	public static synchronized AsyncWorker getInstance() {
		if (instance == null) {
			instance = new AsyncWorker();
		}
		return instance;
	}

	public synchronized void init() {
		if (thread == null) {
			thread = new HandlerThread("AsyncWorker");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
	}

	public synchronized void post(Runnable r) {
		init();
		handler.post(r);
	}

	public synchronized void stop() {
		if (thread != null) {
			thread.quit();
			thread = null;
			handler = null;
		}
	}
}
