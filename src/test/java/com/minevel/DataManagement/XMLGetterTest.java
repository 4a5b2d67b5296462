/*
 * Checks that XMLParser collects each element with a requested tag, nested or not, as attribute
 * maps in document order. It also checks that entities are decoded and that a requested tag that
 * never occurs gives an empty list.
 */
package com.minevel.DataManagement;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class XMLGetterTest {
	@Test
	public void nestedAndRepeatedTagsGiveOneMapEachInDocumentOrder() {
		// e 2 sits inside e 1, and e 3 is under x, so both nesting and depth are covered.
		String xml = "<page><cfg vt=\"w\" t=\"a &amp; b\"/><e n=\"1\"><e n=\"2\"/></e><x><e n=\"3\"/></x></page>";
		HashMap<String, Object> parsed = new XMLGetter().XMLParser("t.xml", xml, new ArrayList<String>(Arrays.asList("cfg", "e", "b"))).responseHashMap;
		ArrayList<HashMap<String, Object>> e = (ArrayList<HashMap<String, Object>>) parsed.get("e");
		assertEquals(3, e.size());
		assertEquals("1", e.get(0).get("n"));
		assertEquals("2", e.get(1).get("n"));
		assertEquals("3", e.get(2).get("n"));
		assertEquals("a & b", ((ArrayList<HashMap<String, Object>>) parsed.get("cfg")).get(0).get("t"));
		assertEquals(0, ((ArrayList<?>) parsed.get("b")).size());
	}
}
