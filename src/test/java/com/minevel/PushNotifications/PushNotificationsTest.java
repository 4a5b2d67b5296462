/*
 * Checks the push path against a local HttpServer that records every request and answers with a
 * settable body. One test runs a push message through GCMIntentService while another app is on
 * top. It then hands the notification's tap intent to PNReceived and checks both the listener's
 * object and the pnExecuted report sent to serviceUrl. The other test registers an id twice and
 * checks that activation follows only an answer equal to the confirmation string. The requests
 * list and answer are shared between the test thread and the server's handler thread.
 */
package com.minevel.PushNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.minevel.CoreServices.ACoreServices;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// A local server stands for the push service and the apnurl.
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
	private HttpServer server;
	private String base;
	/**
	 * The handler adds to this list on the server's thread while the test reads it, hence the
	 * synchronized list.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Written by the test thread before each registration and read by the handler thread, hence
	 * volatile.
	 */
	private volatile String answer = "";

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system choose a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) != -1)
					body.write(b);
				// The body is wrapped in " &" and "&", so every form field, first and last
				// included, can be matched as "&name=value&". For example, a record reads "/d.php
				// &act=pnExecuted&state=2&".
				requests.add(exchange.getRequestURI().getPath() + " &" + body.toString("UTF-8") + "&");
				byte[] out = answer.getBytes("UTF-8");
				// The length sent is the exact byte count of the UTF-8 answer, "failed" giving 6.
				exchange.sendResponseHeaders(200, out.length);
				exchange.getResponseBody().write(out);
				exchange.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Static, so every report of this process goes to the local server.
		APCPushNotifications.serviceUrl = base + "/d.php";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	// The sendGCMID threads that are running
	private static void awaitReports() throws InterruptedException {
		// Waits on each sendGCMID thread alive at the time of the call, for up to 10 s each, so
		// the requests list is complete before it is read.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof sendGCMID)
				t.join(10000);
	}

	@Test
	public void messageInBackgroundIsNotifiedAndItsTapReachesTheListener() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Another app's task comes first in the task list and the app's own MainActivity second,
		// which makes the message arrive as if the app were in the background.
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.other", "com.other.Main");
		ActivityManager.RunningTaskInfo ours = new ActivityManager.RunningTaskInfo();
		ours.topActivity = new ComponentName(context, "com.minevel.Main.MainActivity");
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(other, ours));
		final List<APCPNObject> received = new ArrayList<APCPNObject>();
		APCPushNotifications.setOnPushNotificationReceivedListener(new APCPushNotifications.OnPushNotificationReceivedListener() {
			@Override
			public void pushNotificationReceived(APCPNObject receivedObject) {
				received.add(receivedObject);
			}
		});

		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("payload", "Hello");
		// The action is a flat JSON array of alternating keys and values; getSmartAction() later
		// maps "a" to "alert:" and "pr" to "hi".
		message.putExtra("action", "[\"a\",\"alert:\",\"pr\",\"hi\"]");
		message.putExtra("apnid", "42");
		message.putExtra("url", "http://127.0.0.1/page");
		Robolectric.buildService(GCMIntentService.class).create().get().onMessage(context, message);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		// The intent saved in the notification's content PendingIntent is handed straight to
		// PNReceived, as a tap would deliver it.
		new PNReceived().onReceive(context, shadowOf(notification.contentIntent).getSavedIntent());
		// Runs the main-looper work that delivers the object to the listener.
		shadowOf(Looper.getMainLooper()).idle();
		awaitReports();

		// The tap also removes the notification.
		assertEquals(0, shadowOf(nm).size());
		assertEquals(1, received.size());
		APCPNObject pn = received.get(0);
		assertEquals("Hello", pn.getPayload());
		assertEquals("42", pn.getApnid());
		assertEquals("http://127.0.0.1/page", pn.getUrl());
		assertEquals("alert:", pn.getSmartAction().get("a"));
		assertEquals("hi", pn.getSmartAction().get("pr"));
		// The listener's object holds state 1, while the report below carries state=2.
		assertEquals(1, pn.getState());
		String report = requests.get(0);
		// The message is passed so that a failing assert shows the whole recorded request.
		assertTrue(report, report.startsWith("/d.php ") && report.contains("&act=pnExecuted&") && report.contains("&state=2&"));
	}

	@Test
	public void registrationIdIsPostedToApnurlAndActivatesOnlyOnTheConfirmation() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		APCPushNotifications.setPNUrl(base + "/pn");
		// Activation needs the apnurl's answer to equal this string.
		APCPushNotifications.setPNUrlConfirmationString("saved");
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();

		// "failed" differs from "saved", so this first registration must leave push disabled.
		answer = "failed";
		service.onRegistered(context, "reg-1");
		awaitReports();
		String request = requests.get(0);
		assertTrue(request, request.startsWith("/pn ") && request.contains("&act=pushid&") && request.contains("&token=reg-1&")
				&& request.contains("&pushid=reg-1&") && request.contains("&old_token=-1&"));
		// The id is stored even though the server did not confirm it.
		assertEquals("reg-1", ACoreServices.getFromSharedPreferences("pushID", ""));
		assertEquals("false", ACoreServices.getFromSharedPreferences("pushNotificationsActivated", "false"));

		answer = "saved";
		service.onRegistered(context, "reg-1");
		awaitReports();
		// The same id is posted again rather than skipped, and this time the answer matches.
		assertEquals(2, requests.size());
		assertEquals("true", ACoreServices.getFromSharedPreferences("pushNotificationsActivated", "false"));
	}
}
