/*
 * Reads apiFramework and the pixel size from a NonLinear element's attributes.
 */
package com.minevel.vast;

import org.w3c.dom.Element;

/**
 * A VAST NonLinear creative.
 */
public class APSVASTNonLinearNode extends APSVASTXMLNode {
	public APSVASTNonLinearNode(Element element) {
		super(element);
	}

	public String apiFramework() {
		return attribute("apiFramework");
	}

	public int width() {
		// -1 when absent; a non-numeric value throws NumberFormatException.
		return attribute("width") == null ? -1 : Integer.parseInt(attribute("width"));
	}

	public int height() {
		return attribute("height") == null ? -1 : Integer.parseInt(attribute("height"));
	}
}
