/*
 * Checks that the reminders in the parameters page become alarms when the app starts, and that
 * firing an alarm posts a notification. The test serves a pars.xml with two texts and two day
 * offsets and notes the time just before the app starts. It then reads the pending alarms from
 * Robolectric's alarm shadow, fires the first alarm and reads the posted notifications.
 */
package com.minevel.Main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

// Reminders of the parameters file (lrn texts, lrd days after the launch)
public class RemindersTest extends AppTestBase {
	@Test
	public void remindersAreScheduledAtStartAndShowWhenTheyFire() throws Exception {
		// The two "::"-separated texts line up by position with the two day offsets. The first
		// alarm, set one day out, shows "Come back".
		page("pars.xml", "<pars><cfg fid=\"\" tk=\"\" ts=\"\" lrn=\"Come back::We miss you\" lrd=\"1::3\"/></pars>");
		// The launch time is taken before start(), so each trigger lies slightly more than a whole
		// number of days after it.
		long launch = System.currentTimeMillis();
		start("pars=\"" + base + "pars.xml\"", "wd", "home.xml");
		Context context = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(2, scheduled.size());
		// Rounding absorbs that gap: a trigger at launch + 86,400,000 ms + 50 ms gives 1.0000006
		// days, which rounds to 1.
		assertEquals(1, Math.round((scheduled.get(0).getTriggerAtMs() - launch) / (double) AlarmManager.INTERVAL_DAY));
		assertEquals(3, Math.round((scheduled.get(1).getTriggerAtMs() - launch) / (double) AlarmManager.INTERVAL_DAY));

		alarms.fireAlarm(scheduled.get(0));
		// Runs the work that the fired alarm posted to the main looper, so the notification exists
		// before it is read.
		ShadowLooper.idleMainLooper();
		List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Come back", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
	}
}
