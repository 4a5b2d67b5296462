/*
 * Shows a transparent WebView holding inline HTML or a loaded page, and sends every navigation
 * through the overlay's click-through handling.
 */
package com.minevel.overlaycontrollers;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web content: the "html" parameter, or the page at "url". Links go through the player's openURL.
 */
public class APSMediaPlayerHTMLOverlayController extends APSMediaPlayerOverlayController {
	@Override
	public void load(Context c) {
		WebView web = new WebView(c);
		web.getSettings().setJavaScriptEnabled(true);
		web.setBackgroundColor(Color.TRANSPARENT);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView v, String url) {
				// Returning true stops the WebView from loading the link itself.
				openClickThrough(url);
				return true;
			}
		});
		String html = param("html", null);
		// Inline "html" takes precedence when both it and "url" are set.
		if (html != null) {
			web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		} else {
			web.loadUrl(param("url", "about:blank"));
		}
		view = web;
	}

	@Override
	public void stop() {
		((WebView) view).stopLoading();
	}
}
