package com.minevel.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.minevel.CoreServices.CoreGlobalSettings;
import com.minevel.GenericViews.GridViewController;
import com.minevel.GenericViews.ListViewController;
import com.minevel.GenericViews.TabBarViewController;
import com.minevel.GenericViews.WidgetViewController;
import com.minevel.WidgetPrimitives.ImagePrimitive;
import com.minevel.WidgetPrimitives.LabelPrimitive;
import com.minevel.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

// The app as Main starts it, on a main.xml of the test's own (IgniteXML/main.xml in the files
// folder, which wins over the asset) and pages served by the server stand-in.
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private File pages;
	private AppServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		pages = Files.createTempDirectory("pages").toFile();
		server = new AppServer(pages, 0);
		base = "http://127.0.0.1:" + server.getPort() + "/";
		page("pars.xml", "<pars><cfg fid=\"\" tk=\"\" ts=\"\"/></pars>");
		page("list.xml", "<page><cfg avi=\"list\"/><e n=\"Apple\"/><e n=\"Pear\"/></page>");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void page(String name, String xml) throws Exception {
		Files.write(new File(pages, name).toPath(), xml.getBytes("UTF-8"));
	}

	private AppDriver start(String cfg, String vt, String px) throws Exception {
		File main = new File(CoreGlobalSettings.getIntFilesDir() + "IgniteXML/main.xml");
		main.getParentFile().mkdirs();
		Files.write(main.toPath(), ("<main><cfg id=\"7\" apn=\"no\" " + cfg + "/><e vt=\"" + vt + "\" px=\"" + px + "\"/></main>").getBytes("UTF-8"));
		return new AppDriver(Files.createTempDirectory("screens").toFile()).start();
	}

	private static <T extends View> ArrayList<T> views(View view, Class<T> type, ArrayList<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views(((ViewGroup) view).getChildAt(i), type, found);
		}
		return found;
	}

	@Test
	public void shippedStartPageShowsItsLabelAndImage() throws Exception {
		AppDriver app = new AppDriver(Files.createTempDirectory("screens").toFile()).start();
		assertEquals(MainActivity.class, app.activity.getClass());
		View root = app.activity.getWindow().getDecorView();
		assertEquals(1, views(root, WidgetViewController.class, new ArrayList<WidgetViewController>()).size());
		LabelPrimitive label = views(root, LabelPrimitive.class, new ArrayList<LabelPrimitive>()).get(0);
		Field text = LabelPrimitive.class.getDeclaredField("textView");
		text.setAccessible(true);
		assertEquals("Welcome", ((android.widget.TextView) text.get(label)).getText().toString());
		assertNotNull(views(root, ImagePrimitive.class, new ArrayList<ImagePrimitive>()).get(0).getDrawable());
	}

	@Test
	public void listGridAndTabBarPagesStartFromTheServer() throws Exception {
		page("grid.xml", "<page><cfg avi=\"grid\" c=\"2\"/><e i=\"clock.png\"/><e i=\"clock.png\"/><e i=\"clock.png\"/></page>");
		page("tabs.xml", "<tabs><cfg/><e t=\"Home\" vt=\"wd\" px=\"home.xml\"/><e t=\"Fruits\" vt=\"l\" px=\"" + base + "list.xml\"/></tabs>");
		String pars = "pars=\"" + base + "pars.xml\"";

		AppDriver app = start(pars, "l", base + "list.xml");
		assertEquals(1, views(app.activity.getWindow().getDecorView(), ListViewController.class, new ArrayList<ListViewController>()).size());
		assertTrue(app.texts().contains("Apple\nPear\n"));
		assertEquals("7", server.log.get(1).get("appId"));

		app = start(pars, "g", base + "grid.xml");
		GridViewController grid = views(app.activity.getWindow().getDecorView(), GridViewController.class, new ArrayList<GridViewController>()).get(0);
		assertEquals(3, ((ViewGroup) grid.findViewById(com.minevel.Dolphin.R.id.childView)).getChildCount());

		app = start(pars, "t", base + "tabs.xml");
		assertEquals(TabBarViewController.class, app.activity.getClass());
		assertTrue(app.texts().contains("Home\nFruits\n"));
		app.tap("Fruits");
		assertTrue(app.texts().contains("Apple\nPear\n"));
	}

	@Test
	public void launchActionShowsItsAlert() throws Exception {
		page("alert.xml", "<page><cfg avi=\"a\"/><la a=\"alert:\" pr=\"Hello from la\"/></page>");
		AppDriver app = start("pars=\"" + base + "pars.xml\"", "wd", base + "alert.xml");
		assertTrue(app.texts().contains("Hello from la"));
	}

	@Test
	public void offlineScreenWhenTheParametersFail() throws Exception {
		AppDriver app = start("pars=\"" + base + "missing.xml\"", "wd", "home.xml");
		assertEquals(Main.class, app.activity.getClass());
		assertTrue(app.texts().contains("Network unavailable\nPlease connect to the internet\n"));
	}
}
