package com.minevel.Main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minevel.CoreServices.CoreGlobalSettings;
import com.minevel.DataManagement.DataSource;
import com.minevel.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

// The app as Main starts it, on a main.xml of the test's own (IgniteXML/main.xml in the files
// folder, which wins over the asset) and pages that the server stand-in serves from a folder of
// the test's own, at base.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected File pages;
	protected AppServer server;
	protected String base;

	@Before
	public void startServer() throws Exception {
		// Each test is a new launch of the app: no responses kept from an earlier test, whose
		// server may have had this port
		ReflectionHelpers.setStaticField(DataSource.class, "instance", null);
		pages = Files.createTempDirectory("pages").toFile();
		server = new AppServer(pages, 0);
		base = "http://127.0.0.1:" + server.getPort() + "/";
		page("pars.xml", "<pars><cfg fid=\"\" tk=\"\" ts=\"\"/></pars>");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void page(String name, String xml) throws Exception {
		Files.write(new File(pages, name).toPath(), xml.getBytes("UTF-8"));
	}

	// Starts the app on a main.xml whose cfg has the given attributes and whose first page is of
	// view type vt at px
	protected AppDriver start(String cfg, String vt, String px) throws Exception {
		File main = new File(CoreGlobalSettings.getIntFilesDir() + "IgniteXML/main.xml");
		main.getParentFile().mkdirs();
		Files.write(main.toPath(), ("<main><cfg id=\"7\" apn=\"no\" " + cfg + "/><e vt=\"" + vt + "\" px=\"" + px + "\"/></main>").getBytes("UTF-8"));
		return new AppDriver(Files.createTempDirectory("screens").toFile()).start();
	}

	// Starts the app with the parameters from the server on the page px of the server
	protected AppDriver start(String vt, String px) throws Exception {
		return start("pars=\"" + base + "pars.xml\"", vt, base + px);
	}

	// A finger on the middle of the text (in the dialog when one shows), for what answers touches
	// and not clicks: navigation-bar buttons, a dialog's list items
	protected static AppDriver touch(AppDriver app, String text) throws Exception {
		View root = (AppDriver.dialog() != null ? AppDriver.dialog().getWindow() : app.activity.getWindow()).getDecorView();
		for (TextView view : views(root, TextView.class)) {
			if (view.getText().toString().equals(text)) {
				int[] at = new int[2];
				view.getLocationOnScreen(at);
				return app.tapAt(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
			}
		}
		throw new AssertionError("No view shows \"" + text + "\"");
	}

	protected static <T extends View> ArrayList<T> views(View view, Class<T> type) {
		ArrayList<T> found = new ArrayList<T>();
		views(view, type, found);
		return found;
	}

	private static <T extends View> void views(View view, Class<T> type, ArrayList<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views(((ViewGroup) view).getChildAt(i), type, found);
		}
	}
}
