package com.minevel.CoreServices;

import android.content.ComponentName;

/**
 * The app's state as checkAppState finds it: 0 foreground, 1 background, 2 killed, with the top
 * activity of its task.
 */
public class AppState {
	private int state;
	private ComponentName topActivity;

	public AppState(int state, ComponentName topActivity) {
		this.state = state;
		this.topActivity = topActivity;
	}

	public int getState() {
		return state;
	}

	public ComponentName getTopActivity() {
		return topActivity;
	}
}
