package com.minevel.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minevel.GenericViews.GridViewController;
import com.minevel.GenericViews.ListViewController;
import com.minevel.GenericViews.TabBarViewController;
import com.minevel.GenericViews.WidgetViewController;
import com.minevel.WidgetPrimitives.ImagePrimitive;
import com.minevel.WidgetPrimitives.LabelPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Files;

// The start: the shipped start page, the first pages of each kind from the server, the offline screen, a tab's badge counted up,
// the app ended by crash
public class AppStartTest extends AppTestBase {
	@Before
	public void setUp() throws Exception {
		// A two-entry list whose entries show in texts() as "Apple\nPear\n"; the list and tab
		// tests below check for that.
		page("list.xml", "<page><cfg avi=\"list\"/><e n=\"Apple\"/><e n=\"Pear\"/></page>");
	}

	@Test
	public void shippedStartPageShowsItsLabelAndImage() throws Exception {
		// No main.xml is written here, so the app comes up on the shipped start page.
		AppDriver app = new AppDriver(Files.createTempDirectory("screens").toFile()).start();
		assertEquals(MainActivity.class, app.activity.getClass());
		View root = app.activity.getWindow().getDecorView();
		// The start page is a single widget view, with a label and an image somewhere inside it.
		assertEquals(1, views(root, WidgetViewController.class).size());
		LabelPrimitive label = views(root, LabelPrimitive.class).get(0);
		assertEquals("Welcome", AppDriver.label(label));
		// A non-null drawable means the image was loaded, not just its view made.
		assertNotNull(views(root, ImagePrimitive.class).get(0).getDrawable());
	}

	@Test
	public void listGridAndTabBarPagesStartFromTheServer() throws Exception {
		// Three entries with c="2"; the check further down counts three children under childView.
		page("grid.xml", "<page><cfg avi=\"grid\" c=\"2\"/><e i=\"clock.png\"/><e i=\"clock.png\"/><e i=\"clock.png\"/></page>");
		// The two tabs point at different kinds of page: Home is a wd page at a relative path, and
		// Fruits is the list page on the server.
		page("tabs.xml", "<tabs><cfg/><e t=\"Home\" vt=\"wd\" px=\"home.xml\"/><e t=\"Fruits\" vt=\"l\" px=\"" + base + "list.xml\"/></tabs>");
		String pars = "pars=\"" + base + "pars.xml\"";

		AppDriver app = start(pars, "l", base + "list.xml");
		assertEquals(1, views(app.activity.getWindow().getDecorView(), ListViewController.class).size());
		assertTrue(app.texts().contains("Apple\nPear\n"));
		// The second logged request carries appId 7, which is the id that start() writes into
		// main.xml's cfg.
		assertEquals("7", server.log.get(1).get("appId"));

		app = start(pars, "g", base + "grid.xml");
		GridViewController grid = views(app.activity.getWindow().getDecorView(), GridViewController.class).get(0);
		assertEquals(3, ((ViewGroup) grid.findViewById(com.minevel.Dolphin.R.id.childView)).getChildCount());

		app = start(pars, "t", base + "tabs.xml");
		// For a tab-bar first page, the started activity is itself the TabBarViewController.
		assertEquals(TabBarViewController.class, app.activity.getClass());
		assertTrue(app.texts().contains("Home\nFruits\n"));
		// Tapping the Fruits tab loads list.xml into the tab bar.
		app.tap("Fruits");
		assertTrue(app.texts().contains("Apple\nPear\n"));
	}

	@Test
	public void launchActionShowsItsAlert() throws Exception {
		// The la element runs its action when the page launches, without any tap.
		page("alert.xml", "<page><cfg avi=\"a\"/><la a=\"alert:\" pr=\"Hello from la\"/></page>");
		AppDriver app = start("pars=\"" + base + "pars.xml\"", "wd", base + "alert.xml");
		assertTrue(app.texts().contains("Hello from la"));
	}

	@Test
	public void deepLinkRunsTheLinkThatTheUrlFills() throws Exception {
		page("links.xml", "<page><cfg avi=\"links\"/><e n=\"News\" a=\"durl:\" pr=\"news\"/><e n=\"Story\" a=\"durl:\" pr=\"news/5\"/></page>");
		// main.xml's deep links follow its cfg
		AppDriver app = start("pars=\"" + base + "pars.xml\"/><deeplink path=\"news/[bind:id]\" a=\"alert:\" pr=\"Story [bind:id]\"/>"
				+ "<deeplink path=\"news\" a=\"alert:\" pr=\"All news\"", "l", base + "links.xml");
		// The cfg argument closes the cfg tag itself and leaves the last deeplink open for
		// start()'s closing "/>", so main.xml gets two deeplink elements. "news/5" matches
		// news/[bind:id] with id 5, which gives the alert "Story 5" and its Ok button.
		assertTrue(app.tap("Story").texts().endsWith("Story 5\nOk\n"));
		// After Ok dismisses the alert, the plain "news" path matches the second deeplink.
		assertTrue(app.tap("Ok").tap("News").texts().endsWith("All news\nOk\n"));
	}

	@Test
	public void offlineScreenWhenTheParametersFail() throws Exception {
		// missing.xml is never written, so the parameters request fails and the app stays on Main.
		AppDriver app = start("pars=\"" + base + "missing.xml\"", "wd", "home.xml");
		assertEquals(Main.class, app.activity.getClass());
		assertTrue(app.texts().contains("Network unavailable\nPlease connect to the internet\n"));
		// A reply without its cfg
		page("nocfg.xml", "<pars/>");
		// A reply that is served but has no cfg leads to the same offline screen.
		app = start("pars=\"" + base + "nocfg.xml\"", "wd", "home.xml");
		assertEquals(Main.class, app.activity.getClass());
		assertTrue(app.texts().contains("Network unavailable\nPlease connect to the internet\n"));
	}

	@Test
	public void tabBadgeCountsUpFromEmpty() throws Exception {
		// The Add entry's itc action targets a tab badge; the badge starts empty before the tap.
		page("badge.xml", "<page><cfg avi=\"b\"/><e n=\"Add\" a=\"itc:i:\" pr=\"2::1\"/></page>");
		page("tabs.xml", "<tabs><cfg/><e t=\"Home\" vt=\"l\" px=\"" + base + "badge.xml\"/><e t=\"Fruits\" vt=\"l\" px=\"" + base + "list.xml\"/></tabs>");
		start("pars=\"" + base + "pars.xml\"", "t", base + "tabs.xml").tap("Add");
		// The badge of the second tab (child 1), reached through the tab bar that GlobalSettings
		// holds, reads "2" after one tap.
		TextView badge = GlobalSettings.tabBarView.tabBarlinearLayout.getChildAt(1).findViewById(com.minevel.Dolphin.R.id.badgeText);
		assertEquals("2", badge.getText().toString());
	}

	@Test
	public void crashEndsTheAppWhenNoPlayerWasMade() throws Exception {
		page("quit.xml", "<page><cfg avi=\"q\"/><e n=\"Quit\" a=\"crash\"/></page>");
		// Uses the short start(), which takes its parameters from the server's pars.xml.
		AppDriver app = start("l", "quit.xml");
		// With no media player set, the crash action ends the process, and ShadowProcess records
		// that kill.
		GlobalSettings.mediaController = null;
		app.tap("Quit");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
