package com.minevel.GenericViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;

import com.minevel.Main.AppDriver;
import com.minevel.Main.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

// The widget page: a label's tap action, a form's field and picked date sent by its gid, a nav bar button toggled by an action
public class WidgetPageTest extends AppTestBase {
	@Before
	public void setUp() throws Exception {
		page("w.xml", "<page><cfg avi=\"w\"/><b p=\"rn\" t=\"Follow\" at=\"Following\" ai=\"clock.png\" a=\"note:\" pr=\"Followed\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"20\" w=\"280\" h=\"40\" n=\"Hello\" a=\"alert:\" pr=\"On\" aa=\"alert:\" apr=\"Off\"/>"
				+ "<e type=\"textfield\" x=\"20\" y=\"80\" w=\"280\" h=\"40\" gid=\"f1\" gkey=\"name\"/>"
				+ "<e type=\"datepicker\" x=\"20\" y=\"140\" w=\"280\" h=\"40\" gid=\"f1\" gkey=\"day\" dv=\"2024-05-01\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"200\" w=\"280\" h=\"40\" n=\"Send\" a=\"p:\" pr=\"" + base + "next.xml::::f1\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"260\" w=\"280\" h=\"40\" n=\"Toggle\" a=\"toggleb:\" pr=\"0\"/></page>");
		page("next.xml", "<page><cfg avi=\"next\" vt=\"wd\"/><e type=\"label\" x=\"20\" y=\"20\" w=\"280\" h=\"40\" n=\"Sent\"/></page>");
	}

	@Test
	public void labelTapRunsItsActionThenItsAlternative() throws Exception {
		AppDriver app = start("wd", "w.xml");
		app.tap("Hello");
		assertTrue(app.texts().endsWith("On\nOk\n"));
		app.tap("Ok").tap("Hello");
		assertTrue(app.texts().endsWith("Off\nOk\n"));
	}

	@Test
	public void fieldAndPickedDateAreSentWithTheFormGid() throws Exception {
		AppDriver app = start("wd", "w.xml");
		app.type("Ann").tap("2024-05-01");
		views(AppDriver.dialog().getWindow().getDecorView(), DatePicker.class).get(0).updateDate(2025, 0, 15);
		app.tap("OK");
		assertTrue(app.texts().contains("2025-01-15\n"));
		app.tap("Send");
		assertTrue(app.texts().contains("Sent\n"));
		Map<String, String> sent = server.log.get(server.log.size() - 1);
		assertEquals("Ann", sent.get("name"));
		assertEquals("2025-01-15", sent.get("day"));
	}

	@Test
	public void togglebSwapsTheButtonAndRunsItsAction() throws Exception {
		AppDriver app = start("wd", "w.xml");
		assertTrue(app.texts().contains("Follow\n"));
		app.tap("Toggle");
		assertTrue(app.texts().contains("Following\n"));
		assertEquals("Followed", ShadowToast.getTextOfLatestToast());
	}
}
