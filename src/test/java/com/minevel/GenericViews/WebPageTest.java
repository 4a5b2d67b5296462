/*
 * Tests the web page type, surl: and url:. A page type web loads its URL into a WebView. surl:
 * pushes a web page with a toolbar. url: hands the link to another app, which AppDriver records in
 * handed.
 */
package com.minevel.GenericViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.minevel.Main.AppDriver;
import com.minevel.Main.AppTestBase;

import org.junit.Before;
import org.junit.Test;

// The web page (vt web), surl's web page with its toolbar, url's link handed to the browser
public class WebPageTest extends AppTestBase {
	@Before
	public void setUp() throws Exception {
		// Two labels share the links page: Site runs url: and Profile runs surl:, each with a page
		// under base.
		page("links.xml", "<page><cfg avi=\"links\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"20\" w=\"280\" h=\"40\" n=\"Site\" a=\"url:\" pr=\"" + base + "site.html\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"70\" w=\"280\" h=\"40\" n=\"Profile\" a=\"surl:\" pr=\"" + base + "profile.html\"/></page>");
	}

	@Test
	public void webPageLoadsItsUrl() throws Exception {
		page("web.xml", "<page><cfg avi=\"web\"/><e url=\"" + base + "news.html\"/></page>");
		AppDriver app = start("web", "web.xml");
		WebView web = views(app.activity.getWindow().getDecorView(), WebView.class).get(0);
		// The shadow reports the last URL loaded into the WebView.
		assertEquals(base + "news.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void surlPushesAWebPageWithItsToolbar() throws Exception {
		// The pushed WebViewController holds a WebView loaded with the surl link and shows a Back,
		// Forward and Reload toolbar.
		AppDriver app = start("wd", "links.xml").tap("Profile");
		WebViewController page = views(app.activity.getWindow().getDecorView(), WebViewController.class).get(0);
		assertEquals(base + "profile.html", shadowOf(views(page, WebView.class).get(0)).getLastLoadedUrl());
		assertTrue(app.texts().contains("Back\nForward\nReload\n"));
	}

	@Test
	public void urlHandsTheLinkToTheBrowser() throws Exception {
		// The url: intent has no component, so AppDriver.settle adds it to handed instead of
		// opening an activity.
		AppDriver app = start("wd", "links.xml").tap("Site");
		assertEquals(1, app.handed.size());
		assertEquals(Intent.ACTION_VIEW, app.handed.get(0).getAction());
		assertEquals(base + "site.html", app.handed.get(0).getDataString());
	}
}
