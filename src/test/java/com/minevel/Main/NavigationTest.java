/*
 * A stack of list pages is built from served pages that push, open as a modal, replace, or pop to
 * a named page. top() finds the ListViewController now showing, so tests can compare its avi, its
 * identity and the activity's viewStack after each step.
 */
package com.minevel.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.minevel.GenericViews.ListViewController;

import org.junit.Before;
import org.junit.Test;

// Navigation between pages: push and back, modal closed, replace, popt
public class NavigationTest extends AppTestBase {
	/**
	 * The text of the home page's first two entries; contains() matches it even with the Map entry
	 * after them.
	 */
	private static final String HOME = "Two\nModal\n";

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// The home page's cfg has no vt, so it is shown as a list because start() is given "l".
		page("home.xml", "<page><cfg avi=\"home\"/><e n=\"Two\" a=\"p:\" pr=\"" + base + "two.xml\"/><e n=\"Modal\" a=\"m:\" pr=\"" + base + "modal.xml\"/><e n=\"Map\" a=\"p:\" pr=\"" + base + "map.xml\"/></page>");
		page("map.xml", "<page><cfg avi=\"map\" vt=\"map\"/></page>");
		page("two.xml", "<page><cfg avi=\"two\" vt=\"l\"/><e n=\"Three\" a=\"p:\" pr=\"" + base + "three.xml\"/><e n=\"Replace\" a=\"r:\" pr=\"" + base + "three.xml\"/></page>");
		// popt's pr "home" names the avi of the home page.
		page("three.xml", "<page><cfg avi=\"three\" vt=\"l\"/><e n=\"Home\" a=\"popt:\" pr=\"home\"/></page>");
		page("modal.xml", "<page><cfg avi=\"modal\" vt=\"l\"/><e n=\"Close\" a=\"closeModal\"/></page>");
		app = start("l", "home.xml");
	}

	/**
	 * Returns the first ListViewController in the activity's view tree, which is the page on top.
	 */
	private ListViewController top() {
		return views(app.activity.getWindow().getDecorView(), ListViewController.class).get(0);
	}

	@Test
	public void pushShowsThePageAndBackReturnsToTheOneBelow() throws Exception {
		ListViewController home = top();
		app.tap("Two");
		assertTrue(app.texts().contains("Three\nReplace\n"));
		assertEquals("two", top().avi);
		app.back();
		assertTrue(app.texts().contains(HOME));
		// Back gives back the same controller instance and does not build a new one.
		assertSame(home, top());
	}

	@Test
	public void closedModalShowsThePageBelow() throws Exception {
		ListViewController home = top();
		app.tap("Modal");
		// The modal page shows a Cancel entry as well as its own Close entry.
		assertTrue(app.texts().contains("Cancel\n"));
		assertTrue(app.texts().contains("Close\n"));
		app.tap("Close");
		assertTrue(app.texts().contains(HOME));
		assertSame(home, top());
	}

	@Test
	public void replacedPageIsGoneOnTheWayBack() throws Exception {
		app.tap("Two").tap("Replace");
		assertEquals("three", top().avi);
		app.back();
		assertTrue(app.texts().contains(HOME));
	}

	@Test
	public void poptPopsBackToTheNamedPage() throws Exception {
		app.tap("Two").tap("Three").tap("Home");
		assertTrue(app.texts().contains(HOME));
		// After popt, only the home page is left on the stack.
		assertEquals(1, ((BaseActivity) app.activity).viewStack.size());
	}

	@Test
	public void pushedMapPageShowsThePhonesPosition() throws Exception {
		app.tap("Map");
		// The map page writes the position as two numbers with four decimals.
		assertTrue(app.texts().contains("48.2082, 16.3738\n"));
	}
}
