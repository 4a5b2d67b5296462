/*
 * Wraps a DOM element of a VAST document; fromURL downloads and parses a document into its root
 * element. The look-ups treat empty attributes as missing and return trimmed text.
 */
package com.minevel.vast;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An element of a VAST document, with the look-ups the ad loading needs.
 */
public class APSVASTXMLNode {
	/**
	 * Accepts hours of any length, then minutes and seconds of one or two digits; an optional
	 * fraction is matched but dropped.
	 */
	private static final Pattern TIME = Pattern.compile("^(\\d+):(\\d{1,2}):(\\d{1,2})(\\.\\d+)?$");
	public Element element;

	public APSVASTXMLNode(Element element) {
		this.element = element;
	}

	public static APSVASTXMLNode fromURL(String url) throws Exception {
		// The stream is closed in finally even when parsing throws.
		InputStream in = new URL(url).openStream();
		try {
			return new APSVASTXMLNode(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(in).getDocumentElement());
		} finally {
			in.close();
		}
	}

	public String attribute(String name) {
		String value = element.getAttribute(name);
		// getAttribute returns an empty string for a missing attribute, so empty and missing both
		// become null.
		return value.length() == 0 ? null : value;
	}

	public String text() {
		return element.getTextContent().trim();
	}

	// the descendants with this tag, in document order
	public ArrayList<APSVASTXMLNode> all(String tag) {
		ArrayList<APSVASTXMLNode> nodes = new ArrayList<APSVASTXMLNode>();
		NodeList list = element.getElementsByTagName(tag);
		for (int i = 0; i < list.getLength(); i++) {
			nodes.add(new APSVASTXMLNode((Element) list.item(i)));
		}
		return nodes;
	}

	public String first(String tag) {
		ArrayList<APSVASTXMLNode> nodes = all(tag);
		// Text of the first match anywhere below this element, or null when there is none.
		return nodes.isEmpty() ? null : nodes.get(0).text();
	}

	/**
	 * "HH:MM:SS[.mmm]" in whole seconds, -1 for anything else.
	 */
	public static int durationFromString(String s) {
		Matcher m = TIME.matcher(s.trim());
		if (!m.matches()) {
			return -1;
		}
		// Example: "01:02:03.500" gives 3600 + 120 + 3 = 3723; minutes or seconds above 59 are
		// accepted as they are.
		return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3));
	}
}
