// Stand-in for CWAC AndDown (a native Markdown library): the conversion is handed on to commonmark.
package com.commonsware.cwac.anddown;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class AndDown {
	public String markdownToHtml(String raw) {
		return HtmlRenderer.builder().build().render(Parser.builder().build().parse(raw));
	}
}
