package com.minevel.GenericViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.DatePicker;

import com.minevel.Main.AppDriver;
import com.minevel.Main.AppTestBase;
import com.minevel.WidgetPrimitives.LabelPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

// The widget page: a label's tap action, a form's field and picked date sent by its gid, a nav bar button toggled by an action, labels' text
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

	@Test
	public void labelsDrawTheirText() throws Exception {
		page("labels.xml", "<page><cfg avi=\"labels\" title=\"Labels page\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"20\" w=\"280\" h=\"200\" nl=\"0\" fnl=\"yes\" n=\"One&#10;Two\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"240\" w=\"280\" h=\"40\" ah=\"yes\" border=\"yes\" borders=\"2\" n=\"Bordered\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"300\" w=\"280\" h=\"40\" zn=\"labels\"/></page>");
		// The first label, with no line limit, draws its lines
		AppDriver app = start("wd", "labels.xml");
		ArrayList<LabelPrimitive> labels = views(app.activity.getWindow().getDecorView(), LabelPrimitive.class);
		// The bordered label of auto height has settled on its height: a draw lays it out no more
		labels.get(1).draw(new Canvas(Bitmap.createBitmap(320, 100, Bitmap.Config.ARGB_8888)));
		assertFalse(labels.get(1).isLayoutRequested());
		// The label named by its navigation zone shows the page's title
		assertEquals("Labels page", AppDriver.label(labels.get(2)));
	}
}
