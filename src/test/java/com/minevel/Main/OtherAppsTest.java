/*
 * One served page puts five labels at fixed positions, each with an action that hands work to
 * another app, asks for sign-in, or shares. The tests check the intents that AppDriver records in
 * handed, in tap order, along with the dialogs and alerts shown when no app can take the job.
 */
package com.minevel.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.minevel.CoreServices.ACoreServices;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

// Jobs handed to other apps (SMS, mail, call), sign-in and share
public class OtherAppsTest extends AppTestBase {
	@Before
	public void setUp() throws Exception {
		// The labels are stacked 50 apart on y. Members has l="yes", so its alert is held until
		// the user signs in.
		page("apps.xml", "<page><cfg avi=\"apps\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"20\" w=\"280\" h=\"40\" n=\"Text Ann\" a=\"sms:b:\" pr=\"555 123::Hello Ann\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"70\" w=\"280\" h=\"40\" n=\"Mail Ann\" a=\"e:t:b:\" pr=\"ann@example.com::Hi::See you\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"120\" w=\"280\" h=\"40\" n=\"Call Ann\" a=\"call:\" pr=\"555 123\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"170\" w=\"280\" h=\"40\" n=\"Members\" a=\"alert:\" pr=\"Members only\" l=\"yes\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"220\" w=\"280\" h=\"40\" n=\"Share\" a=\"share:t:u:\" pr=\"Our news::Read it\"/></page>");
	}

	@Test
	public void smsMailAndCallHandTheirIntentsWithThePageValues() throws Exception {
		// The taps run in order, so handed holds the sms, mail and call intents at indices 0, 1
		// and 2.
		AppDriver app = start("wd", "apps.xml").tap("Text Ann").tap("Mail Ann").tap("Call Ann");
		assertEquals(3, app.handed.size());
		Intent sms = app.handed.get(0);
		// The space in the number is percent-encoded in the sms URI, while the call URI further
		// down drops it.
		assertEquals("sms:555%20123", sms.getDataString());
		assertEquals("Hello Ann", sms.getStringExtra("sms_body"));
		// Mail is handed as a chooser, and the SEND intent is inside it.
		Intent mail = app.handed.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("ann@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("See you", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertEquals(Intent.ACTION_CALL, app.handed.get(2).getAction());
		assertEquals("tel:555123", app.handed.get(2).getDataString());
	}

	@Test
	public void smsWithoutAMessagingAppShowsAnAlert() throws Exception {
		AppDriver app = start("wd", "apps.xml");
		// Removing the one messaging activity leaves nothing that can take the sms intent.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(new ComponentName("com.android.messaging", "com.android.messaging.ComposeActivity"));
		app.tap("Text Ann");
		assertTrue(app.handed.isEmpty());
		assertTrue(app.texts().endsWith("Device can not send text messages\nOk\n"));
	}

	@Test
	public void signInActionOpensTheSignInDialogAndWaits() throws Exception {
		AppDriver app = start("wd", "apps.xml").tap("Members");
		// The sign-in dialog lists its two providers, and the alert is not shown behind it.
		assertTrue(app.texts().endsWith("Login with Facebook\nLogin with Twitter\n"));
		assertFalse(app.texts().contains("Members only"));
	}

	@Test
	public void shareOffersTheProvidersAndTheChosenOneShares() throws Exception {
		// Signed in to Twitter before: its token is stored
		ACoreServices.addToSharedPreferences("TWAccessTokenKey", "token");
		// With both tokens stored, sharing through the second provider needs no new sign-in.
		ACoreServices.addToSharedPreferences("TWSecretTokenKey", "secret");
		AppDriver app = start("wd", "apps.xml").tap("Share");
		assertTrue(app.texts().endsWith("Facebook\nTwitter\n"));
		// This point falls on the second row of the share dialog; the URL checked below shows that
		// row was chosen.
		app.tapAt(150, 80);
		assertEquals(1, app.handed.size());
		// The share text comes from the first part of pr, percent-encoded.
		assertTrue(app.handed.get(0).getDataString().startsWith("https://twitter.com/intent/tweet?text=Our%20news&url="));
	}
}
