// Stand-in for the INFOnline audience-measurement library's IOLSession: its service can't be
// reached here, so events go nowhere.
package de.infonline.lib;

import android.content.Context;

public class IOLSession {

	public static void initIOLSession(Context context, String offerIdentifier, boolean debug) {
	}

	public static void logEvent(IOLEventType type, String code, String comment) {
	}

	public static void sendLoggedEvents() {
	}

	public static void startSession() {
	}

	public static void terminateSession() {
	}
}
