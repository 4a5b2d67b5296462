/*
 * Tests the widget page (view type wd) through labels, fields, nav bar buttons and nested pages.
 * setUp serves w.xml, whose Send label posts a form to next.xml. Helper pages built per test cover
 * moving and fading views, nested page stacks, paging, grid cells, label drawing, backgrounds,
 * stores and dragging. Each test starts the app, taps through AppDriver, and checks the screen's
 * texts, toasts, the server's last logged fields or the views found by views().
 */
package com.minevel.GenericViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import com.minevel.Views.HorizontalScrollViewWidget;
import com.minevel.WidgetPrimitives.LabelPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

// The widget page: a label's tap action, a form's field and picked date sent by its gid, a nav bar button toggled by an action,
// a nav bar button's own toggle, the background colour and video, a store slice, a dragged child snapping, labels' text
public class WidgetPageTest extends AppTestBase {
	@Before
	public void setUp() throws Exception {
		// The text field and date picker share gid f1 with keys name and day. The Send label's p:
		// names f1 as the form to post, and Toggle runs toggleb: on nav button 0, the Follow
		// button.
		page("w.xml", "<page><cfg avi=\"w\"/><b p=\"rn\" t=\"Follow\" at=\"Following\" ai=\"clock.png\" a=\"note:\" pr=\"Followed\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"20\" w=\"280\" h=\"40\" n=\"Hello\" a=\"alert:\" pr=\"On\" aa=\"alert:\" apr=\"Off\"/>"
				+ "<e type=\"textfield\" x=\"20\" y=\"80\" w=\"280\" h=\"40\" gid=\"f1\" gkey=\"name\"/>"
				+ "<e type=\"datepicker\" x=\"20\" y=\"140\" w=\"280\" h=\"40\" gid=\"f1\" gkey=\"day\" dv=\"2024-05-01\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"200\" w=\"280\" h=\"40\" n=\"Send\" a=\"p:\" pr=\"" + base + "next.xml::::f1\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"260\" w=\"280\" h=\"40\" n=\"Toggle\" a=\"toggleb:\" pr=\"0\"/></page>");
		// A page whose Sent label shows that the Send navigation arrived.
		page("next.xml", "<page><cfg avi=\"next\" vt=\"wd\"/><e type=\"label\" x=\"20\" y=\"20\" w=\"280\" h=\"40\" n=\"Sent\"/></page>");
	}

	@Test
	public void labelTapRunsItsActionThenItsAlternative() throws Exception {
		AppDriver app = start("wd", "w.xml");
		// The first tap runs a/pr (alert On); Ok closes it and the second tap runs the alternative
		// aa/apr (alert Off).
		app.tap("Hello");
		assertTrue(app.texts().endsWith("On\nOk\n"));
		app.tap("Ok").tap("Hello");
		assertTrue(app.texts().endsWith("Off\nOk\n"));
	}

	@Test
	public void fieldAndPickedDateAreSentWithTheFormGid() throws Exception {
		AppDriver app = start("wd", "w.xml");
		// type appends to the focused field or the first visible empty EditText, here the text
		// field. The date label shows its dv, and tapping it opens the picker dialog.
		app.type("Ann").tap("2024-05-01");
		// DatePicker months start at 0, so 0 is January and the picked date is 2025-01-15.
		views(AppDriver.dialog().getWindow().getDecorView(), DatePicker.class).get(0).updateDate(2025, 0, 15);
		app.tap("OK");
		assertTrue(app.texts().contains("2025-01-15\n"));
		app.tap("Send");
		assertTrue(app.texts().contains("Sent\n"));
		// The last logged request carries the f1 fields under their gkey names.
		Map<String, String> sent = server.log.get(server.log.size() - 1);
		assertEquals("Ann", sent.get("name"));
		assertEquals("2025-01-15", sent.get("day"));
	}

	@Test
	public void togglebSwapsTheButtonAndRunsItsAction() throws Exception {
		AppDriver app = start("wd", "w.xml");
		// Button 0 first shows its t title and after toggleb shows its at title, and its note
		// action runs as a toast.
		assertTrue(app.texts().contains("Follow\n"));
		app.tap("Toggle");
		assertTrue(app.texts().contains("Following\n"));
		assertEquals("Followed", ShadowToast.getTextOfLatestToast());
	}

	// Actions on a widget's views and stacks: ref: with just the frame moves the view, rea: with the
	// tablet alphas keeps them, a nested page's stack pushed, popped and replaced in its slot, a paged
	// widget's scrollx:y:, a grid cell's nested page whose bound key the item lacks
	private AppDriver nested() throws Exception {
		// Top is a label on the outer page. Below it a nested list loads a.xml into a 320x300 slot
		// with its own navigation stack (nav yes), so pages pushed from a stay inside that slot.
		page("nest.xml", "<page><cfg avi=\"nest\"/><e type=\"label\" x=\"20\" y=\"20\" w=\"280\" h=\"40\" n=\"Top\"/>"
				+ "<e vt=\"l\" px=\"" + base + "a.xml\" avi=\"a\" nav=\"yes\" x=\"0\" y=\"80\" w=\"320\" h=\"300\"/></page>");
		page("a.xml", "<page><cfg avi=\"a\" vt=\"l\"/><e n=\"Push\" a=\"p:\" pr=\"" + base + "b.xml::::::3\"/></page>");
		// Each row of b.xml runs one stack action: pop, r: to c.xml targeted at avi a, popt: back
		// to a, and poptr to the root.
		page("b.xml", "<page><cfg avi=\"b\" vt=\"l\"/><e n=\"Pop\" a=\"pop\"/><e n=\"Replace A\" a=\"r:\" pr=\"" + base + "c.xml\" tavi=\"a\"/>"
				+ "<e n=\"Back to A\" a=\"popt:\" pr=\"a\"/><e n=\"Root\" a=\"poptr\"/></page>");
		page("c.xml", "<page><cfg avi=\"c\" vt=\"l\"/><e n=\"Sea\"/></page>");
		return start("wd", "nest.xml");
	}

	/**
	 * Every ListViewController under the screen's decor view, as views() returns them.
	 */
	private ArrayList<ListViewController> lists(AppDriver app) {
		return views(app.activity.getWindow().getDecorView(), ListViewController.class);
	}

	@Test
	public void refWithJustTheFrameMovesTheView() throws Exception {
		// Mark sits at y 100. Move's ref: gives 100 in one frame field and "same" in the others.
		page("moves.xml", "<page><cfg avi=\"moves\"/><e type=\"label\" x=\"20\" y=\"20\" w=\"100\" h=\"40\" n=\"Box\" avi=\"box\"/>"
				+ "<e type=\"label\" x=\"200\" y=\"100\" w=\"100\" h=\"40\" n=\"Mark\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"300\" w=\"280\" h=\"40\" n=\"Move\" a=\"ref:\" pr=\"box::same::100::same::same\"/></page>");
		AppDriver app = start("wd", "moves.xml");
		app.tap("Move");
		ArrayList<LabelPrimitive> labels = views(app.activity.getWindow().getDecorView(), LabelPrimitive.class);
		// Tree order puts Box first and Mark second; Box's top must land on Mark's, so only its y
		// moved.
		assertEquals(labels.get(1).getTop(), labels.get(0).getTop());
	}

	@Test
	public void reaKeepsTheTabletAlphas() throws Exception {
		// The last two rea: values are the tablet alphas.
		page("fades.xml", "<page><cfg avi=\"fades\"/><e type=\"label\" x=\"20\" y=\"20\" w=\"100\" h=\"40\" n=\"Box\" avi=\"box\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"300\" w=\"280\" h=\"40\" n=\"Fade\" a=\"rea:\" pr=\"box::0.5::0.6::0.2::0.3\"/></page>");
		AppDriver app = start("wd", "fades.xml");
		app.tap("Fade");
		LabelPrimitive box = views(app.activity.getWindow().getDecorView(), LabelPrimitive.class).get(0);
		// The tablet alphas are stored on Box's element as padalpha and padlalpha.
		assertEquals("0.2", box.element.get("padalpha"));
		assertEquals("0.3", box.element.get("padlalpha"));
	}

	@Test
	public void pagePoppedWithoutAnimationIsStopped() throws Exception {
		AppDriver app = nested();
		app.tap("Push");
		// The first list after the push is kept to check after the pop.
		ListViewController b = lists(app).get(0);
		app.tap("Pop");
		assertTrue(app.texts().contains("Push\n") && !app.texts().contains("Pop\n"));
		// The popped page is detached: its widgetParent is cleared, not just hidden.
		assertNull(b.widgetParent);
	}

	@Test
	public void poptAndPoptrShowTheNestedPageAgain() throws Exception {
		AppDriver app = nested();
		// popt: a goes back to page a in the nested slot.
		app.tap("Push").tap("Back to A");
		assertTrue(app.texts().contains("Push\n") && !app.texts().contains("Pop\n"));
		// poptr goes back to the root, which is page a again.
		app.tap("Push").tap("Root");
		assertTrue(app.texts().contains("Push\n") && !app.texts().contains("Pop\n"));
		// Both leave a single list, so no popped page stays in the tree.
		assertEquals(1, lists(app).size());
	}

	@Test
	public void replacingAPageBelowTheTopTakesTheTopsPlace() throws Exception {
		AppDriver app = nested();
		// Replacing a, below b on the stack, leaves only c: one list whose avi is c, showing Sea
		// and not b's rows.
		app.tap("Push").tap("Replace A");
		assertTrue(app.texts().contains("Sea\n") && !app.texts().contains("Pop\n"));
		assertEquals(1, lists(app).size());
		assertEquals("c", lists(app).get(0).avi);
	}

	@Test
	public void scrollxMovesThePageCountByTheDistance() throws Exception {
		// pg makes the page scroll in pages. Go 1 and Go 2 scroll to x 320 and 640, and Next runs
		// nextp; the labels sit one page width apart.
		page("pages.xml", "<page><cfg avi=\"pages\" pg=\"yes\"/><e type=\"label\" x=\"20\" y=\"20\" w=\"280\" h=\"40\" n=\"Go 1\" a=\"scrollx:y:\" pr=\"320::0\"/>"
				+ "<e type=\"label\" x=\"340\" y=\"20\" w=\"280\" h=\"40\" n=\"Go 2\" a=\"scrollx:y:\" pr=\"640::0\"/>"
				+ "<e type=\"label\" x=\"660\" y=\"20\" w=\"280\" h=\"40\" n=\"Next\" a=\"nextp\"/>"
				+ "<e type=\"label\" x=\"960\" y=\"20\" w=\"320\" h=\"40\" n=\"Last\"/></page>");
		AppDriver app = start("wd", "pages.xml");
		app.tap("Go 1").tap("Go 2").tap("Next");
		// 960 is the 640 that Go 2 reached plus one 320-px page, so nextp counts from the position
		// scrollx left.
		assertEquals(960, views(app.activity.getWindow().getDecorView(), HorizontalScrollViewWidget.class).get(0).getScrollX());
	}

	@Test
	public void cellWhoseItemLacksTheBoundKeyOfItsNestedPageIsBuilt() throws Exception {
		// A cell page: a label bound to the item's n and a nested list whose page name binds the
		// item's k.
		page("cellnest.xml", "<page><cfg avi=\"cellnest\"/><e type=\"label\" x=\"10\" y=\"10\" w=\"140\" h=\"40\" n=\"[bind:n]\"/>"
				+ "<e vt=\"l\" px=\"" + base + "sub[bind:k].xml\" x=\"10\" y=\"60\" w=\"140\" h=\"100\"/></page>");
		page("suba.xml", "<page><cfg avi=\"suba\" vt=\"l\"/><e n=\"Sub a\"/></page>");
		page("sub.xml", "<page><cfg avi=\"sub\" vt=\"l\"/><e n=\"Sub none\"/></page>");
		// A two-column grid with 200-px cells builds each cell from cellnest.xml. Apple has k "a";
		// Pear has no k.
		page("grid.xml", "<page><cfg avi=\"grid\" c=\"2\" ch=\"200\" cpx=\"" + base + "cellnest.xml\"/><e n=\"Apple\" k=\"a\"/><e n=\"Pear\"/></page>");
		AppDriver app = start("g", "grid.xml");
		// Apple's cell nests suba.xml.
		assertTrue(app.texts().contains("Sub a\n"));
		// Pear's cell is built although its item has no k, and its nested list loads sub.xml.
		assertTrue(app.texts().contains("Pear\n"));
		assertTrue(app.texts().contains("Sub none\n"));
	}

	@Test
	public void labelsDrawTheirText() throws Exception {
		// The first label has no line limit (nl 0) and two lines joined by a newline entity. The
		// second has auto height and a 2-px border. The third shows whatever its zn names.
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

	@Test
	public void toggleButtonShowsItsAlternativeTitleWhileOn() throws Exception {
		// a/pr run while the button is off and aa/apr while it is on.
		page("t.xml", "<page><cfg avi=\"t\"/><b p=\"rn\" t=\"Follow\" at=\"Following\" a=\"note:\" pr=\"On\" aa=\"note:\" apr=\"Off\"/></page>");
		// The first touch runs the on action and shows the at title; the second runs the
		// alternative and restores t.
		AppDriver app = touch(start("wd", "t.xml"), "Follow");
		assertEquals("On", ShadowToast.getTextOfLatestToast());
		assertTrue(app.texts().contains("Following\n"));
		touch(app, "Following");
		assertEquals("Off", ShadowToast.getTextOfLatestToast());
		assertTrue(app.texts().contains("Follow\n"));
	}

	@Test
	public void backgroundColourChangesAndVideoPlaysWithoutAGivenColour() throws Exception {
		// The page has a background video (bv) and no background colour; Red sets one with sbc:.
		page("c.xml", "<page><cfg avi=\"c\" bv=\"" + base + "movie.mp4\"/><e type=\"label\" x=\"20\" y=\"20\" w=\"280\" h=\"40\" n=\"Red\" a=\"sbc:\" pr=\"ff0000\"/></page>");
		AppDriver app = start("wd", "c.xml").tap("Red");
		// After sbc: the widget view's background is the transition drawable, built even though
		// the page started with only a video.
		assertTrue(views(app.activity.getWindow().getDecorView(), WidgetViewController.class).get(0).getBackground() instanceof BGColorTransitionDrawable);
	}

	@Test
	public void storeSliceStartingPastTheEndKeepsThePagesElements() throws Exception {
		// The store news holds one label element, and dstore asks for it from index 5, past its
		// end.
		page("s.xml", "<page><cfg avi=\"s\" store='news::[{\"type\":\"label\",\"n\":\"A\"}]' dstore=\"news::5\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"20\" w=\"280\" h=\"40\" n=\"Own\"/></page>");
		// With the slice empty, the page's own Own label still shows.
		assertTrue(start("wd", "s.xml").texts().contains("Own\n"));
	}

	@Test
	public void childDraggedSidewaysSnapsOnlyVerticallyToItsPlace() throws Exception {
		// A draggable nested widget page at x 0, y 100, 100x100, with snapy 100.
		page("d.xml", "<page><cfg avi=\"d\"/><e vt=\"wd\" px=\"" + base + "inner.xml\" x=\"0\" y=\"100\" w=\"100\" h=\"100\" drag=\"yes\" snapy=\"100\"/></page>");
		page("inner.xml", "<page><cfg avi=\"inner\"/></page>");
		AppDriver app = start("wd", "d.xml");
		// Index 0 is the outer page's controller, index 1 the dragged child's.
		View child = views(app.activity.getWindow().getDecorView(), WidgetViewController.class).get(1);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
		int left = params.leftMargin;
		int top = params.topMargin;
		long now = SystemClock.uptimeMillis();
		// Down at (50, 200) and up at (90, 200): a 40-px sideways drag with no vertical move.
		child.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 200, 0));
		child.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 90, 200, 0));
		child.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 90, 200, 0));
		// Asking the snap animation for a transformation now runs it to its end, so the margins
		// hold its result.
		child.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
		// The sideways 40 px stay, so the snap acts on y only, and y is unchanged.
		assertEquals(left + 40, params.leftMargin);
		assertEquals(top, params.topMargin);
	}
}
