package com.minevel.CoreServices;

import com.minevel.CoreServices.CoreGlobalSettings.DebugType;

/**
 * Log that writes only in Testing mode, like DebugClass.Log.
 */
public class Log {
	public static void d(String tag, String msg) {
		if (CoreGlobalSettings.DEBUG == DebugType.Testing) {
			android.util.Log.d(tag, msg);
		}
	}

	public static String getStackTraceString(Throwable tr) {
		return android.util.Log.getStackTraceString(tr);
	}
}
