package com.minevel.PushNotifications;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.AppState;
import com.minevel.CoreServices.Log;
import com.google.android.gcm.GCMRegistrar;

/**
 * This class allows you to configure your application to receive push notifications.
 * To implement push notifications in your application follow these steps:
 * 
 * 1. Create and register with a GCM project.
 * 2. Insert your project's sender ID into {@link #senderID}.
 * 3. Include the following statements into your AndroidManifest.xml file. The placeholder ${package} here 
 * should be replaced with your application's package name.
 * 		- <permission android:name="${package}.permission.C2D_MESSAGE" android:protectionLevel="signature" />
 * 		- <uses-permission android:name="${package}.permission.C2D_MESSAGE"/>
 * 		- <uses-permission android:name="com.google.android.c2dm.permission.RECEIVE"/> 
 * 		- <service android:name="com.minevel.PushNotifications.GCMIntentService" />
 * 		- <receiver android:name="com.google.android.gcm.GCMBroadcastReceiver" android:permission="com.google.android.c2dm.permission.SEND">
 * 			- <intent-filter>
 * 				- <action android:name="com.google.android.c2dm.intent.RECEIVE" />
 * 				- <category android:name="${package}" />
 * 			- <intent-filter>
 *		- <intent-filter>
 *			- <action android:name="com.google.android.c2dm.intent.REGISTRATION" />
 *			- <category android:name="${package}" />
 *		- </receiver>
 * 4. Create an {@link OnPushNotificationReceivedListener} to listen for push notifications in an activity
 * 		- OnPushNotificationReceivedListener mOnPushNotificationReceivedListener = new OnPushNotificationReceivedListener() { 
 *			- @Override
 *			- public void pushNotificationReceived(APCPNObject receivedObject) { }
 *		- };
 * 5. Set the listener.
 * 		- APCPushNotifications.setOnPushNotificationReceivedListener(mOnPushNotificationReceivedListener);
 */
public class APCPushNotifications {

	public static interface OnPushNotificationReceivedListener {
		/**
		 * This is a callback method you can implement in your activity to 
		 * handle a push notification yourself. This method is called when 
		 * a push notification is received while your application is open, 
		 * or when the push notification is tapped in the Status Bar (thus 
		 * opening your application).
		 * <br>The callback is posted to the main thread of the application.
		 * <br>If you need to distinguish in this method between 
		 * notifications received while the app is in background, or in the 
		 * foreground, use the 'state' of the {@link APCPNObject}.
		 */
		void pushNotificationReceived(APCPNObject receivedObject);
	}
	
	public APCPushNotifications() {

	}
	
	protected static OnPushNotificationReceivedListener mOnPushNotificationReceivedListener = null;

	/**
	 * Sets an {@link OnPushNotificationReceivedListener} to listen for push notifications.
	 * <br>
	 * <b>NOTE:</b> if push notifications are activated, a pending push notification
	 * is delivered to the new listener right away.
	 * @param onPushNotificationReceivedListener The callback you wish to set
	 */
	public static void setOnPushNotificationReceivedListener(OnPushNotificationReceivedListener onPushNotificationReceivedListener) {
		// A null listener is ignored, so this call cannot clear an existing listener.
		if (onPushNotificationReceivedListener != null) {
			mOnPushNotificationReceivedListener = onPushNotificationReceivedListener;
			// A notification stored by PNReceived is replayed only if "pushNotificationsActivated"
			// is "true". It is cleared in either case, so it is delivered at most once.
			String pushActivated = (String) ACoreServices.getFromSharedPreferences("pushNotificationsActivated","false");
			if (pushActivated.equals("true"))
				pushNotificationReceived(pushNotification);
			pushNotification = null;
		}
	}
	
	
	
	/**
	 * The listener is read when the runnable runs, not when it is posted. A null object, or no
	 * listener at that moment, drops the notification silently.
	 */
	protected static void pushNotificationReceived(final APCPNObject apcpnObject) {
			ACoreServices.getMainThreadHandler().post(new Runnable() {
				@Override
				public void run() {
					if (mOnPushNotificationReceivedListener != null && apcpnObject != null)
					mOnPushNotificationReceivedListener.pushNotificationReceived(apcpnObject);
				}
			
			});
	}	

	
	/**
	 * Check if device is ready for PushNotifications
	 * 
	 */
	public static boolean checkDeviceReadyForPN() {
		// checkDevice and checkManifest throw when the device or the manifest cannot support GCM.
		// Any exception yields false.
		boolean checked = false;
		try {
			GCMRegistrar.checkDevice(ACoreServices.getContext());
			GCMRegistrar.checkManifest(ACoreServices.getContext());
			checked = true;
		} catch(Exception e) {}

		return checked;
	}

	/** GCM sender ID used for registration. */
	protected static String senderID = "YOUR_GCM_SENDER_ID";

	/**
	 * While this is false, log() discards every message.
	 */
	protected static boolean debug = false;
	
	/**
	 * Turn debugging on or off. If debugging is on, important application 
	 * events will be logged for debugging purposes.
	 * @param enabled Set true to enable debugging.
	 */
	public static void setDebugEnabled(boolean enabled) {
		debug = enabled;
	}

	protected static void log(String s) {
		if (debug) {
			Log.d("MinevelPushNotifications", s);
		}
	}
	
	/**
	 * Register device for push notifications.
	 * If debugging is activated, the pushid of your device will be logged.
	 */
	@SuppressWarnings("deprecation")
	public static void register() {
		// Failures are swallowed. A successful registration arrives later in
		// GCMIntentService.onRegistered.
		try {
			GCMRegistrar.checkDevice(ACoreServices.getContext());
			GCMRegistrar.checkManifest(ACoreServices.getContext());
			GCMRegistrar.register(ACoreServices.getContext(), senderID);
		} catch (Exception e) {
		}
	}

	/**
	 * Stop push notifications, if you no longer need them or you want to switch them off.
	 */
	@SuppressWarnings("deprecation")
	public static void unregisterAPN() {
		GCMRegistrar.unregister(ACoreServices.getContext());
	}
	
	/**
	 * Stop push notifications, because the application is closing.
	 */
	@SuppressWarnings("deprecation")
	public static void stopRegisterAPN(Context c) {
		GCMRegistrar.onDestroy(ACoreServices.getContext());
	}

	/**
	 * Reports app state under "pnExecuted" as 0→"4", 1→"2" and 2→"3". Any other state sends
	 * nothing. Each report starts its own thread.
	 */
	protected static void pnAnalytics(int state, String apnid) {
		//analytics
		if(state == 0) {
			new sendGCMID("pnExecuted","4",apnid).start();
		} else if(state == 1) {
			new sendGCMID("pnExecuted","2",apnid).start();
		} else if(state == 2) {
			new sendGCMID("pnExecuted","3",apnid).start();
		}
	}

	/**
	 * Reports "1", but only when the app state is 0.
	 */
	public static void pnExecutedWhileActive(String apnid) {
		AppState state = ACoreServices.checkAppState(ACoreServices.getContext());
		if(state.getState() == 0) {
			new sendGCMID("pnExecuted","1",apnid).start();
		}
	}
	
	/**
	 * Dismiss a notification from the status bar.
	 */
	public static void dismissNotification(int id) {
		NotificationManager nm = (NotificationManager) ACoreServices.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}


	/**
	 * Vibrate the device in response to a new push notification. This method will do nothing if the phone is in silent mode.
	 */
	public static void vibrateNotification() {
		AudioManager am;
		boolean silent = true;
		am = (AudioManager) ACoreServices.getContext().getSystemService(Context.AUDIO_SERVICE);

		// Only RINGER_MODE_SILENT suppresses vibration. Vibrate mode and normal mode both vibrate.
		switch( am.getRingerMode() ) {
		case AudioManager.RINGER_MODE_SILENT:
			break;
		default:
			silent = false;
			break;
		}

		if (!silent) {
			Vibrator v = (Vibrator) ACoreServices.getContext().getSystemService(Context.VIBRATOR_SERVICE);
			// Wait 0 ms, vibrate 200 ms, pause 300 ms, vibrate 200 ms. The -1 means the pattern
			// plays once.
			long[] pattern = {0, 200, 300, 200};
			v.vibrate(pattern, -1);
		}
	}

	/**
	 * The push service, setting R.string.push_service_url: pnExecuted reports, and push ids while
	 * pnUrl is unset, go here.
	 */
	protected static String serviceUrl = ACoreServices.getContext().getString(R.string.push_service_url);
	protected static String pnUrl = null;
	protected static String pnUrlConfirmationString = null;
	protected static boolean doPostRequest = true;
	/**
	 * PNReceived stores a tapped notification here when no running activity received it. It waits
	 * until setOnPushNotificationReceivedListener is called.
	 */
	protected static APCPNObject pushNotification = null;
	
	/**
	 * Set the push notification URL. Null or empty values are ignored.
	 */
	public static void setPNUrl(String url) {
		// Null or empty input leaves the previously set value in place.
		if (url != null && !url.equals("")) {
			pnUrl = url;
		}
	}

	/**
	 * Set the confirmation string for the push notification URL. Null or empty values are ignored.
	 */
	public static void setPNUrlConfirmationString(String confirmationString) {
		if (confirmationString != null && !confirmationString.equals("")) {
			pnUrlConfirmationString = confirmationString;
		}
	}

	/**
	 * Set whether a POST request is made.
	 */
	public static void setDoPostRequest(boolean doPostRequest) {
		APCPushNotifications.doPostRequest = doPostRequest;
	}
}
