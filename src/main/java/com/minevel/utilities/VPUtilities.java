package com.minevel.utilities;

import android.content.res.Resources;

import java.io.File;

/**
 * Screen size in pixels, and iPhone points converted to pixels (a point counts as a dp).
 */
public class VPUtilities {
	public static boolean isRooted() {
		for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
			if (new File(dir + "su").exists()) {
				return true;
			}
		}
		return false;
	}

	public static int getWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static int iPhoneXToAndroid(int x) {
		return Math.round(x * Resources.getSystem().getDisplayMetrics().density);
	}

	public static int iPhoneYToAndroid(int y) {
		return Math.round(y * Resources.getSystem().getDisplayMetrics().density);
	}
}
