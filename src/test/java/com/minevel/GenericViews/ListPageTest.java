/*
 * Tests the list page by serving page markup, starting the app on it with start() and driving it
 * through AppDriver. One set of rows covers a row's tap, selection mode and execsel, and filtering
 * and its restore. The list page is re-served before a pull so a refetch can be seen. Two more
 * pages check kept selection. AppDriver.texts() joins every visible text in tree order, with a
 * shown dialog's texts after the screen's, so an alert's message and its Ok button end the string.
 */
package com.minevel.GenericViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.minevel.Main.AppDriver;
import com.minevel.Main.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

// The list page: a row's tap, selection mode and execsel, filter and its restore, pull to refresh, kept selection
public class ListPageTest extends AppTestBase {
	/**
	 * Apple, Pear and Plum each pair a tap action (an alert with pr) with a selection action (a
	 * note with spr). Pears filters by "pear" and All pears filters by an empty string.
	 */
	private static final String ROWS = "<e n=\"Apple\" a=\"alert:\" pr=\"Apple tapped\" sa=\"note:\" spr=\"Apple run\"/>"
			+ "<e n=\"Pear\" a=\"alert:\" pr=\"Pear tapped\" sa=\"note:\" spr=\"Pear run\"/>"
			+ "<e n=\"Plum\" a=\"alert:\" pr=\"Plum tapped\" sa=\"note:\" spr=\"Plum run\"/>"
			+ "<e n=\"Pears\" a=\"filter:\" pr=\"pear\"/><e n=\"All pears\" a=\"filter:\" pr=\"\"/>";

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// The Select button at position rn toggles selection mode, and the Run button at ln runs
		// execsel on the rows picked in that mode.
		page("list.xml", "<page><cfg avi=\"list\" dr=\"yes\"/><b p=\"rn\" t=\"Select\" a=\"tsel\"/><b p=\"ln\" t=\"Run\" a=\"execsel\"/>" + ROWS + "</page>");
		app = start("l", "list.xml");
	}

	@Test
	public void rowTapRunsItsAction() throws Exception {
		app.tap("Pear");
		// The row's alert shows in a dialog, so its message and Ok button are the last texts.
		assertTrue(app.texts().endsWith("Pear tapped\nOk\n"));
	}

	@Test
	public void execselRunsTheSelectedRowsActions() throws Exception {
		// With selection mode on, these taps select Apple and Plum instead of running their
		// alerts, as the no-"tapped" check below confirms.
		touch(app, "Select").tap("Apple").tap("Plum");
		touch(app, "Run");
		// Only the selected rows' spr texts appear as toasts; unselected Pear's does not.
		assertTrue(ShadowToast.showedToast("Apple run"));
		assertTrue(ShadowToast.showedToast("Plum run"));
		assertFalse(ShadowToast.showedToast("Pear run"));
		assertFalse(app.texts().contains("tapped"));
	}

	@Test
	public void emptyFilterRestoresTheRows() throws Exception {
		app.tap("Pears");
		// Filtering by "pear" keeps Pear, Pears and All pears, whose names contain it regardless
		// of case, and drops Apple and Plum.
		assertTrue(app.texts().contains("A\nPear\nPears\nAll pears\n"));
		assertFalse(app.texts().contains("Apple"));
		app.tap("All pears");
		// The empty filter brings all five rows back in page order.
		assertTrue(app.texts().contains("Apple\nPear\nPlum\nPears\nAll pears\n"));
		// A restored row still runs its own tap action.
		app.tap("Plum");
		assertTrue(app.texts().endsWith("Plum tapped\nOk\n"));
	}

	@Test
	public void pullFetchesThePageAgain() throws Exception {
		// The page is served again with a Quince row first, so only a refetch can show Quince.
		page("list.xml", "<page><cfg avi=\"list\" dr=\"yes\"/><e n=\"Quince\"/>" + ROWS + "</page>");
		long now = SystemClock.uptimeMillis();
		// A drag at x 160 from y 60 to y 400 in 20-px steps: a DOWN at 60, then 17 MOVEs, 340 px
		// down in all.
		for (int y = 60; y <= 400; y += 20) {
			app.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, y == 60 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 160, y, 0));
		}
		// Lifting the finger at the end point releases the pull.
		app.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160, 400, 0));
		// The driver has no drag step: a tap lets the app run on
		app.tap("Apple");
		// Quince now precedes Apple, so the rows come from the second fetch.
		assertTrue(app.texts().contains("Quince\nApple\n"));
		// pars.xml, then list.xml twice
		assertEquals(3, server.log.stream().filter(fields -> !fields.containsKey("act")).count());
	}

	@Test
	public void keptSelectionHighlightsTheTappedRow() throws Exception {
		// ks keeps the tapped row selected. The rows sit in two sections by sid, and Carrot is the
		// only row of section 1.
		page("ks.xml", "<page><cfg avi=\"ks\" ks=\"yes\"/><s n=\"Fruit\"/><s n=\"Roots\"/><e n=\"Apple\" sid=\"0\"/><e n=\"Pear\" sid=\"0\"/><e n=\"Carrot\" sid=\"1\"/></page>");
		app = start("l", "ks.xml").tap("Carrot");
		// Only the tapped row takes the highlight colour; the others stay transparent.
		assertEquals(Color.rgb(0xb0, 0xd0, 0xf0), background("Carrot"));
		assertEquals(Color.TRANSPARENT, background("Pear"));
	}

	@Test
	public void keptSelectionStaysOnASelectPastTheRows() throws Exception {
		// The Tenth button selects index 9, past the three rows, whose indexes are 0 to 2.
		page("ks.xml", "<page><cfg avi=\"ks\" ks=\"yes\"/><b p=\"rn\" t=\"Tenth\" a=\"select:\" pr=\"9\"/><e n=\"Apple\"/><e n=\"Pear\"/><e n=\"Carrot\"/></page>");
		app = touch(start("l", "ks.xml").tap("Carrot"), "Tenth");
		// The out-of-range select leaves the kept selection as it was: only Carrot, index 2.
		assertEquals(Arrays.asList(2), views(app.activity.getWindow().getDecorView(), ListViewController.class).get(0).selectedCells);
	}

	// The colour of the row that shows the text
	private int background(String text) {
		// Each TextView is checked, but only one showing the text starts the walk up its parents.
		for (TextView view : views(app.activity.getWindow().getDecorView(), TextView.class)) {
			// The walk stops at the first ancestor, the view itself included, whose background is
			// a ColorDrawable, so the result is that row's colour.
			for (View row = view; text.equals(view.getText().toString()) && row != null; row = (View) row.getParent()) {
				if (row.getBackground() instanceof ColorDrawable) {
					return ((ColorDrawable) row.getBackground()).getColor();
				}
			}
		}
		// Reached when no visible TextView shows the text, or none of its ancestors has a
		// ColorDrawable background.
		throw new AssertionError("No row shows " + text);
	}
}
