/*
 * The tests tap entries on one served start page whose actions download files, open a document,
 * replace main.xml and reload. They then check the files written under the app's files folder, the
 * intents handed to other apps, and what a later start or reload shows.
 */
package com.minevel.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.minevel.CoreServices.CoreGlobalSettings;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

// Files: getfiles and its follow-up action, a document handed to a viewer, a downloaded main.xml on the next start and on loadMain
public class FilesTest extends AppTestBase {
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		page("notes.txt", "Some notes");
		page("notes.pdf", "%PDF-1.4\n%%EOF\n");
		page("new-main.xml", "<main><cfg id=\"7\" apn=\"no\" pars=\"" + base + "pars.xml\"/><e vt=\"l\" px=\"" + base + "updated.xml\"/></main>");
		page("updated.xml", "<page><cfg avi=\"updated\"/><e n=\"Updated\"/></page>");
		// Get saves notes.txt into a docs folder and then shows an alert with "Got it". Update
		// saves new-main.xml as main.xml in IgniteXML, the file that start() also writes, so that
		// a later start reads it in place of the first one.
		page("start.xml", "<page><cfg avi=\"start\"/>"
				+ "<e n=\"Get\" a=\"getfiles:\" pr=\"" + base + "notes.txt::notes.txt::::docs::alert_::Got it\"/>"
				+ "<e n=\"Read\" a=\"vdoc:t:\" pr=\"" + base + "notes.pdf::pdf\"/>"
				+ "<e n=\"Update\" a=\"getfiles:\" pr=\"" + base + "new-main.xml::main.xml::::IgniteXML\"/>"
				+ "<e n=\"Reload\" a=\"loadMain:\"/></page>");
		// Every test begins on this start page.
		app = start("l", "start.xml");
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void getfilesWritesItsFilesAndRunsItsFollowUpAction() throws Exception {
		app.tap("Get");
		assertEquals("Some notes", read(new File(CoreGlobalSettings.getIntFilesDir() + "docs/notes.txt")));
		assertTrue(app.texts().endsWith("Got it\nOk\n"));
	}

	@Test
	public void vdocHandsTheDocumentToAViewer() throws Exception {
		app.tap("Read");
		// The last intent handed out is a chooser that wraps the actual VIEW intent.
		Intent chooser = app.handed.get(app.handed.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The viewer gets a local file whose bytes match the served notes.pdf.
		assertEquals("%PDF-1.4\n%%EOF\n", read(new File(view.getData().getPath())));
	}

	@Test
	public void downloadedMainXmlIsUsedOnTheNextStart() throws Exception {
		app.tap("Update");
		// Downloading main.xml leaves the current screen as it was.
		assertFalse(app.texts().contains("Updated"));
		// A fresh start reads the downloaded main.xml, whose first page is updated.xml.
		app = new AppDriver(Files.createTempDirectory("screens").toFile()).start();
		assertTrue(app.texts().contains("Updated\n"));
	}

	@Test
	public void loadMainReloadsTheApp() throws Exception {
		// The activity is kept from before the reload so it can be compared with the one after it.
		Activity before = app.tap("Update").activity;
		app.tap("Reload");
		assertNotSame(before, app.activity);
		assertTrue(app.texts().contains("Updated\n"));
	}
}
