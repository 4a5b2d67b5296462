package com.minevel.GenericViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.minevel.Main.AppDriver;
import com.minevel.Main.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

// The grid: the staggered grid of widget cells and a cell's tap, its reused cells' own heights, the pager's slideshow, a cover flow following its widget
public class GridPageTest extends AppTestBase {
	@Before
	public void setUp() throws Exception {
		page("cell.xml", "<page><cfg avi=\"cell\"/><e type=\"label\" x=\"10\" y=\"10\" w=\"140\" h=\"40\" n=\"[bind:n]\" a=\"alert:\" pr=\"[bind:n]\"/></page>");
	}

	@Test
	public void staggeredGridOfWidgetCellsActsOnTheTappedItem() throws Exception {
		page("grid.xml", "<page><cfg avi=\"grid\" c=\"2\" ch=\"60\" cpx=\"" + base + "cell.xml\"/><e n=\"Apple\"/><e n=\"Pear\"/><e n=\"Plum\"/></page>");
		AppDriver app = start("g", "grid.xml");
		assertTrue(app.texts().contains("Apple\nPear\nPlum\n"));
		app.tap("Pear");
		assertTrue(app.texts().endsWith("Pear\nOk\n"));
		assertEquals(1, views(app.activity.getWindow().getDecorView(), GridViewController.class).get(0).selectedItem);
	}

	@Test
	public void pagerSlideshowTurnsThePage() throws Exception {
		page("pager.xml", "<page><cfg avi=\"pager\" c=\"1\" r=\"1\" ss=\"1\" cpx=\"" + base + "cell.xml\" pga=\"note:\" pgpr=\"Page [page]\"/>"
				+ "<e n=\"One\"/><e n=\"Two\"/><e n=\"Three\"/></page>");
		AppDriver app = start("g", "pager.xml");
		// A tap on the title bar, which does nothing: the slideshow turns meanwhile (every second)
		app.tapAt(160, 22);
		assertTrue(ShadowToast.showedToast("Page 0"));
		assertTrue(ShadowToast.showedToast("Page 1"));
		// Leaving the app pauses the page, which stops the slideshow's timer; it would turn pages in later tests
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(app.activity);
	}

	@Test
	public void coverFlowFollowsItsWidgetsScroll() throws Exception {
		page("cover.xml", "<page><cfg avi=\"cover\" cw=\"200\"/><e i=\"clock.png\"/><e i=\"clock.png\"/><e i=\"clock.png\"/></page>");
		page("flow.xml", "<page><cfg avi=\"flow\" scrolld=\"x\" syncx=\"cover\"/><e vt=\"cf\" px=\"" + base + "cover.xml\" avi=\"cover\" x=\"0\" y=\"0\" w=\"320\" h=\"100\"/>"
				+ "<e type=\"label\" x=\"20\" y=\"120\" w=\"100\" h=\"40\" n=\"Next\" a=\"scrollx:y:\" pr=\"200::0\"/></page>");
		AppDriver app = start("wd", "flow.xml");
		View flow = views(app.activity.getWindow().getDecorView(), CoverFlowController.class).get(0);
		HorizontalScrollView covers = views(flow, HorizontalScrollView.class).get(0);
		assertEquals(0, covers.getScrollX());
		app.tap("Next");
		assertEquals(200, covers.getScrollX());
	}

	@Test
	public void reusedCellOfOneColumnTakesItsItemsHeight() throws Exception {
		page("tall.xml", "<page><cfg avi=\"tall\" c=\"1\" ch=\"300\" cpx=\"" + base + "cell.xml\"/>"
				+ "<e n=\"Apple\"/><e n=\"Pear\"/><e n=\"Quince\"/><e n=\"Plum\" ch=\"60\"/><e n=\"Fig\" ch=\"60\"/>"
				+ "<e n=\"Kiwi\" ch=\"60\"/><e n=\"Lime\" ch=\"60\"/><e n=\"Date\" ch=\"60\"/><e n=\"Lemon\" ch=\"60\"/></page>");
		AppDriver app = start("g", "tall.xml");
		// Three drags of a finger up the screen scroll to the end
		for (int drag = 0; drag < 3; drag++) {
			long now = SystemClock.uptimeMillis();
			for (int y = 440; y >= 60; y -= 20) {
				app.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, y == 440 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 160, y, 0));
			}
			app.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160, 60, 0));
		}
		// A tap on the title bar, which does nothing, lets the grid settle
		app.tapAt(160, 22);
		// The cells of the tall items that went off the top show the short ones now
		for (WidgetViewController cell : views(app.activity.getWindow().getDecorView(), WidgetViewController.class)) {
			assertEquals(cell.cellItemIndex < 3 ? 300 : 60, cell.getHeight(), 6);
		}
		assertTrue(app.texts().contains("Lemon\n"));
	}
}
