package com.minevel.GenericViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.minevel.Main.AppDriver;
import com.minevel.Main.AppTestBase;
import com.minevel.Views.BGColorTransitionDrawable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

// The widget page: a label's tap action, a form's field and picked date sent by its gid, a nav bar button toggled by an action,
// a nav bar button's own toggle, the background colour and video, a store slice, a dragged child snapping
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
	public void toggleButtonShowsItsAlternativeTitleWhileOn() throws Exception {
		page("t.xml", "<page><cfg avi=\"t\"/><b p=\"rn\" t=\"Follow\" at=\"Following\" a=\"note:\" pr=\"On\" aa=\"note:\" apr=\"Off\"/></page>");
		AppDriver app = touch(start("wd", "t.xml"), "Follow");
		assertEquals("On", ShadowToast.getTextOfLatestToast());
		assertTrue(app.texts().contains("Following\n"));
		touch(app, "Following");
		assertEquals("Off", ShadowToast.getTextOfLatestToast());
		assertTrue(app.texts().contains("Follow\n"));
	}

	@Test
	public void backgroundColourChangesAndVideoPlaysWithoutAGivenColour() throws Exception {
		page("c.xml", "<page><cfg avi=\"c\" bv=\"" + base + "movie.mp4\"/><e type=\"label\" x=\"20\" y=\"20\" w=\"280\" h=\"40\" n=\"Red\" a=\"sbc:\" pr=\"ff0000\"/></page>");
		AppDriver app = start("wd", "c.xml").tap("Red");
		assertTrue(views(app.activity.getWindow().getDecorView(), WidgetViewController.class).get(0).getBackground() instanceof BGColorTransitionDrawable);
	}

	@Test
	public void storeSliceStartingPastTheEndKeepsThePagesElements() throws Exception {
		page("s.xml", "<page><cfg avi=\"s\" store='news::[{\"type\":\"label\",\"n\":\"A\"}]' dstore=\"news::5\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"20\" w=\"280\" h=\"40\" n=\"Own\"/></page>");
		assertTrue(start("wd", "s.xml").texts().contains("Own\n"));
	}

	@Test
	public void childDraggedSidewaysSnapsOnlyVerticallyToItsPlace() throws Exception {
		page("d.xml", "<page><cfg avi=\"d\"/><e vt=\"wd\" px=\"" + base + "inner.xml\" x=\"0\" y=\"100\" w=\"100\" h=\"100\" drag=\"yes\" snapy=\"100\"/></page>");
		page("inner.xml", "<page><cfg avi=\"inner\"/></page>");
		AppDriver app = start("wd", "d.xml");
		View child = views(app.activity.getWindow().getDecorView(), WidgetViewController.class).get(1);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
		int left = params.leftMargin;
		int top = params.topMargin;
		long now = SystemClock.uptimeMillis();
		child.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 200, 0));
		child.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 90, 200, 0));
		child.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 90, 200, 0));
		child.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
		assertEquals(left + 40, params.leftMargin);
		assertEquals(top, params.topMargin);
	}
}
