/*
 * Drives the app's search dialog and its menus from a served home page. The search test reads the
 * last request in the test server's log to check the fields sent. The menu tests check the
 * dialog's trailing texts: one menu is picked by id from the page's me elements, the other comes
 * from a JSON array in pr.
 */
package com.minevel.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

// The search dialog's query sent as the search xAction and its answer run; menus by id and by JSON
public class SearchAndMenuTest extends AppTestBase {
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// Only the me element whose mid is "main" belongs to the Menu element's pr. The "other"
		// entry is there to be left out.
		page("home.xml", "<page><cfg avi=\"home\"/><e n=\"Find\" a=\"search\"/><e n=\"Menu\" a=\"menu:\" pr=\"main\"/>"
				+ "<e n=\"Json\" a=\"menu:\" pr='[{\"t\":\"Hi\",\"a\":\"alert:\",\"pr\":\"Hi chosen\"}]'/>"
				+ "<me mid=\"main\" t=\"Hello\" a=\"alert:\" pr=\"Hello chosen\"/><me mid=\"other\" t=\"Not mine\"/></page>");
		page("search.xml", "<page><la a=\"alert:\" pr=\"Found it\"/></page>");
		// xurl points at the test server, so the search request lands in server.log and
		// search.xml's alert comes back as the answer.
		app = start("pars=\"" + base + "pars.xml\" xurl=\"" + base + "x\"", "l", base + "home.xml");
	}

	@Test
	public void searchSendsTheQueryAndRunsTheAnswer() throws Exception {
		app.tap("Find").type("kiwi").tap("Search");
		// The last logged request is the one the Search button sent. Its form fields are read by
		// name.
		Map<String, String> sent = server.log.get(server.log.size() - 1);
		assertEquals("search", sent.get("act"));
		assertEquals("kiwi", sent.get("q"));
		assertEquals("home", sent.get("avi"));
		// The answer's alert text followed by its Ok button closes the screen's texts.
		assertTrue(app.texts().endsWith("Found it\nOk\n"));
	}

	@Test
	public void menuByIdShowsItsItemsAndRunsTheChosenOne() throws Exception {
		app.tap("Menu");
		// The menu lists the chosen item's title and then Cancel.
		assertTrue(app.texts().endsWith("Hello\nCancel\n"));
		touch(app, "Hello");
		assertTrue(app.texts().endsWith("Hello chosen\nOk\n"));
	}

	@Test
	public void menuByJsonShowsItsItems() throws Exception {
		app.tap("Json");
		assertTrue(app.texts().endsWith("Hi\nCancel\n"));
	}
}
