/*
 * Turns a fired alarm into a notification that opens Main. When the intent carries a uid, that uid
 * sets the notification id and, through LCSNotifications, supplies the action and parameters
 * passed to Main. The text comes from "alarm_message", and on Android O and later a channel is
 * created before the notification is built.
 */
package com.minevel.LocalPushNotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.minevel.Dolphin.R;
import com.minevel.LocalContentSources.LCSNotifications;
import com.minevel.Main.Main;

/**
 * Shows a local notification or reminder when its alarm fires ("alarm_message"). Tapping it
 * starts the app, which runs the action stored with the notification's "uid".
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String uid = intent.getStringExtra("uid");
		// Hashing the uid gives the same id each time, so a repeated alarm replaces its own
		// notification and PendingIntent; without a uid, the current time cut to an int is used.
		int id = uid != null ? uid.hashCode() : (int) System.currentTimeMillis();

		Intent open = new Intent(context, Main.class);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		LCSNotifications.LocalNotification notification = uid != null ? LCSNotifications.LocalNotification.getNotification(uid) : null;
		if (notification != null && notification.action != null) {
			open.putExtra("action", notification.action);
			open.putExtra("parameters", notification.parameters);
		}
		// The id as request code keeps each uid's PendingIntent separate, FLAG_UPDATE_CURRENT
		// refreshes its extras, and from Android 12 a mutability flag such as FLAG_IMMUTABLE is
		// required.
		PendingIntent pending = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists does not add a second one, so doing it on
			// every alarm is harmless.
			manager.createNotificationChannel(new NotificationChannel("local", "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "local");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(intent.getStringExtra("alarm_message"))
				.setContentIntent(pending)
				.setAutoCancel(true);
		manager.notify(id, builder.build());
	}
}
