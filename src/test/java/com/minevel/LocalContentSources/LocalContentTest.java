/*
 * Tests favourites, the phone's contacts and reminders as local content sources. Each list page
 * names its source with lcst and shows the source's entries through et templates. The home page
 * adds favourites and sets a reminder, then navigates to the favourites and reminder lists.
 * Contacts registers a provider under the contacts authority that answers the queries for two
 * contacts.
 */
package com.minevel.LocalContentSources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.Main.AppDriver;
import com.minevel.Main.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

// Local content: favourites added, toggled, listed and removed, a quantity counted up on a comma locale; a contact from the phone's contacts; reminders listed, paused, resumed and deleted
public class LocalContentTest extends AppTestBase {
	@Before
	public void setUp() throws Exception {
		// The Apple and Pear rows add favourites to category basket. Set reminder schedules
		// Dentist at a fixed time in 2040.
		page("home.xml", "<page><cfg avi=\"home\"/>"
				+ "<e n=\"Apple\" a=\"fav:n:c:k:t:a:t:i:\" pr=\"a1::Apple::basket::::fruit::0::1::0\"/>"
				+ "<e n=\"Pear\" a=\"fav:n:c:k:t:a:t:i:\" pr=\"p1::Pear::basket::::fruit::0::1::0\"/>"
				+ "<e n=\"Favourites\" a=\"p:\" pr=\"" + base + "favs.xml\"/>"
				+ "<e n=\"Set reminder\" a=\"spn:d:b:\" pr=\"Dentist::2040-01-01 10:00:00::15\"/>"
				+ "<e n=\"Reminders\" a=\"p:\" pr=\"" + base + "notifs.xml\"/></page>");
		// The favourites source (f) of category basket: one template for the category's header and
		// one for fruit entries, whose rfav: removes the entry by its [itm].
		page("favs.xml", "<page><cfg vt=\"l\" avi=\"favs\" lcst=\"f\" lcspr=\"basket\"/><et appc_favs_type=\"catheader_basket\" n=\"Basket\"/>"
				+ "<et appc_favs_type=\"fruit\" n=\"Fav [n]\" a=\"rfav:c:\" pr=\"[itm]::basket\"/></page>");
		// The contact source (c) for contact 7, with a template for the contact's names and one
		// for each phone.
		page("contact.xml", "<page><cfg avi=\"contact\" lcst=\"c\" lcs=\"7\"/><et ctype=\"contact\" n=\"[name]\" d=\"[fname] / [lname]\"/><et ctype=\"phone\" n=\"[label]: [number]\"/></page>");
		// The reminder source (n): active reminders get a Pause row (cpn:) and a Delete row
		// (rpn:), and paused ones a Resume row (apn:), each naming the reminder by [uid].
		page("notifs.xml", "<page><cfg vt=\"l\" avi=\"notifs\" lcst=\"n\"/><et lntype=\"active\" n=\"Pause [n]\" d=\"[d] [d2] active\" a=\"cpn:\" pr=\"[uid]\"/>"
				+ "<et lntype=\"active\" n=\"Delete [n]\" a=\"rpn:\" pr=\"[uid]\"/><et lntype=\"inactive\" n=\"Resume [n]\" d=\"[d] [d2] paused\" a=\"apn:\" pr=\"[uid]\"/></page>");
	}

	@Test
	public void favouritesAddedToggledListedAndRemoved() throws Exception {
		// The second Pear tap toggles Pear out again, so only Apple is listed.
		AppDriver app = start("l", "home.xml").tap("Apple").tap("Pear").tap("Pear").tap("Favourites");
		assertTrue(app.texts().contains("Basket\nFav Apple\n"));
		assertFalse(app.texts().contains("Pear"));
		// rfav: removes Apple from basket, and the list shows it no more.
		app.tap("Fav Apple");
		assertFalse(app.texts().contains("Apple"));
	}

	@Test
	public void fractionalQuantityCountsUpOnACommaLocale() throws Exception {
		// Each favel tap adds qt 0.25 with two decimals to the basket entry.
		page("rice.xml", "<page><cfg avi=\"rice\"/><e n=\"Rice\" itm=\"r1\" qt=\"0.25\" qtdec=\"2\" a=\"favel:c:k:t:a:t:i:\" pr=\"0::basket::::::0::0::1\"/></page>");
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma; three taps must still add up to 0.25 * 3
		// = 0.75.
		Locale.setDefault(Locale.GERMANY);
		try {
			start("l", "rice.xml").tap("Rice").tap("Rice").tap("Rice");
		} finally {
			// Restores the locale even on failure, so later tests keep their number formats.
			Locale.setDefault(locale);
		}
		// The basket's list is stored under appc_favs plus the category name.
		ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>) ACoreServices.getFromSharedPreferences("appc_favsbasket", new ArrayList<HashMap<String, Object>>());
		// The quantity is stored as "0.75" with a point, not the locale's comma.
		assertEquals("0.75", favs.get(0).get("qt"));
	}

	@Test
	public void contactListedFromThePhonesContacts() throws Exception {
		// Registered at the contacts authority, the provider answers the app's contact queries.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AppDriver app = start("l", "contact.xml");
		// The contact's display name, the given and family names, then the phone as its type label
		// and number.
		assertTrue(app.texts().contains("Ann Lee\nAnn / Lee\nMobile: +43 1 234\n"));
	}

	@Test
	public void contactPhotoIsTheContactsPhotoUri() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		page("photo.xml", "<page><cfg avi=\"photo\" lcst=\"c\" lcs=\"8\"/><et ctype=\"contact\" n=\"[name]: [image]\"/></page>");
		AppDriver app = start("l", "photo.xml");
		assertTrue(app.texts().contains("Bo Berg: content://com.android.contacts/display_photo/5\n"));
	}

	@Test
	public void reminderListedPausedResumedAndDeleted() throws Exception {
		AppDriver app = start("l", "home.xml").tap("Set reminder");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.activity.getSystemService(Context.ALARM_SERVICE));
		PendingIntent set = alarms.getScheduledAlarms().get(0).operation;
		// The scheduled alarm's intent carries the reminder's text.
		assertEquals("Dentist", shadowOf(set).getSavedIntent().getStringExtra("alarm_message"));
		app.tap("Reminders");
		// The reminder is listed as active with its date and time as 01/01/2040 10:00.
		assertTrue(app.texts().contains("Pause Dentist\n01/01/2040 10:00 active\nDelete Dentist\n"));
		app.tap("Pause Dentist");
		// Pausing cancels the alarm and lists the reminder as paused.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertTrue(app.texts().contains("Resume Dentist\n01/01/2040 10:00 paused\n"));
		app.tap("Resume Dentist");
		// Resuming schedules it again with the same request code.
		assertEquals(shadowOf(set).getRequestCode(), shadowOf(alarms.getScheduledAlarms().get(0).operation).getRequestCode());
		app.tap("Delete Dentist");
		// Deleting cancels the alarm and drops the reminder from the list.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(app.texts().contains("Dentist"));
	}

	// The phone's contacts: Ann Lee, id 7, with a mobile number, and Bo Berg, id 8, with a photo (a provider as the gallery's, other rows)
	public static class Contacts extends AppDriver.Gallery {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Queries under contacts get a name row; any other query is the phone lookup.
			if (uri.getPathSegments().get(0).equals("contacts")) {
				MatrixCursor names = new MatrixCursor(new String[] {StructuredName.DISPLAY_NAME, StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME, StructuredName.PHOTO_ID, StructuredName.PHOTO_FILE_ID, StructuredName.PHOTO_URI, StructuredName.HAS_PHONE_NUMBER});
				// Contact 7 answers only when the first argument asks for the name item type;
				// contact 8 answers any query on its data.
				if (uri.getPath().equals("/contacts/7/data") && args[0].equals(StructuredName.CONTENT_ITEM_TYPE)) {
					names.addRow(new Object[] {"Ann Lee", "Ann", "Lee", null, null, null, 1});
				} else if (uri.getPath().equals("/contacts/8/data")) {
					// Bo Berg has photo file 5 and its photo URI, and no phone.
					names.addRow(new Object[] {"Bo Berg", "Bo", "Berg", null, 5, "content://com.android.contacts/display_photo/5", 0});
				}
				// Any other contact gets an empty cursor.
				return names;
			}
			MatrixCursor phones = new MatrixCursor(new String[] {Phone.NUMBER, Phone.TYPE});
			// Only contact id 7 has a phone, typed mobile.
			if (args[0].equals("7")) {
				phones.addRow(new Object[] {"+43 1 234", Phone.TYPE_MOBILE});
			}
			return phones;
		}
	}
}
