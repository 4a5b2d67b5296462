/*
 * Tests a full alert, a confirmed action and a note. Alerts show as dialogs, so their texts end
 * AppDriver.texts(); notes show only as toasts.
 */
package com.minevel.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// Alerts: an alert whose button runs its action, an action's confirm, a note
public class AlertsTest extends AppTestBase {
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// Ask's alert has a title, message, No and Yes buttons and a follow-up action; Sure needs
		// a confirm before its alert.
		page("home.xml", "<page><cfg avi=\"home\"/>"
				+ "<e n=\"Ask\" a=\"alert:t:ct:ot:d:a:pr:\" pr=\"Title::Go on?::No::Yes::60::alert_::Went on\"/>"
				+ "<e n=\"Sure\" a=\"alert:\" pr=\"Done\" conf=\"Really?\"/>"
				+ "<e n=\"Note\" a=\"note:\" pr=\"Noted\"/></page>");
		app = start("l", "home.xml");
	}

	@Test
	public void alertButtonRunsItsAction() throws Exception {
		app.tap("Ask");
		// Title, message, then the two buttons.
		assertTrue(app.texts().endsWith("Title\nGo on?\nNo\nYes\n"));
		app.tap("Yes");
		assertTrue(app.texts().endsWith("Went on\nOk\n"));
	}

	@Test
	public void confirmedActionRunsAfterOk() throws Exception {
		app.tap("Sure");
		// The confirm dialog shows before the action runs; Ok lets it through.
		assertTrue(app.texts().endsWith("Really?\nCancel\nOk\n"));
		app.tap("Ok");
		assertTrue(app.texts().endsWith("Done\nOk\n"));
	}

	@Test
	public void noteShowsAToast() throws Exception {
		app.tap("Note");
		assertEquals("Noted", ShadowToast.getTextOfLatestToast());
		// A note is a toast only, so no view shows its text.
		assertFalse(app.texts().contains("Noted"));
	}
}
