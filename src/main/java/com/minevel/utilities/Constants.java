/*
 * Static holders for display and system-bar facts, shared across the player.
 */
package com.minevel.utilities;

import android.view.Display;

/**
 * Device facts gathered by APSMediaPlayer.init.
 */
public class Constants {
	public static boolean statusBarDefaultState;
	public static boolean deviceIsTablet;
	public static Display display;
	public static int statusBarHeight;
	public static int navigationBarHeight;
}
