package com.minevel.GenericViews;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minevel.Main.MainActivity;

import java.util.ArrayList;

/**
 * Shows the first element's "url" (or the element key named by config "show") in a WebView. The
 * toolbar buttons of surl: call b, f and r; a horizontal fling, fed through {@link #detector} by
 * MainActivity, goes back (to the right) or forward (to the left).
 */
public class WebViewController extends GenericViewController {

	public GestureDetector detector = null;
	private WebView webView = null;

	public WebViewController(MainActivity parent) {
		super(parent);
	}

	public WebViewController(MainActivity parent, Intent dataIntent) {
		super(parent, dataIntent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View initializeChild() {
		webView = new WebView(parentActivity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside this view
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// "rtitle" puts the page title in the navigation bar
				if (getVarValueString(configs, configs, "rtitle", "no").equals("yes") && view.getTitle() != null) {
					setNavigationBarTitle(view.getTitle());
				}
			}
		});

		detector = new GestureDetector(parentActivity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null || Math.abs(e2.getX() - e1.getX()) < 2 * Math.abs(e2.getY() - e1.getY()))
					return false;
				if (e2.getX() > e1.getX())
					b(null);
				else
					f(null);
				return true;
			}
		});
		return webView;
	}

	@Override
	public void configureChild() {
		if (elements != null && elements.size() > 0) {
			String url = getVarValueString(elements.get(0), elements.get(0), getVarValueString(configs, configs, "show", "url"), null);
			if (url != null && !url.equals(webView.getUrl())) {
				webView.loadUrl(url);
			}
		}
	}

	// back
	public void b(ArrayList<String> args) {
		if (webView != null && webView.canGoBack())
			webView.goBack();
	}

	// forward
	public void f(ArrayList<String> args) {
		if (webView != null && webView.canGoForward())
			webView.goForward();
	}

	// reload
	public void r(ArrayList<String> args) {
		if (webView != null)
			webView.reload();
	}
}
