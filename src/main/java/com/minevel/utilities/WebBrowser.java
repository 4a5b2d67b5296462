package com.minevel.utilities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minevel.media.APSMediaPlayer;

/**
 * The in-app browser for click-throughs: shows the "url" extra; on closing, the player applies
 * the overlay's dismiss action.
 */
public class WebBrowser extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
		setContentView(web);
	}

	@Override
	public void finish() {
		super.finish();
		APSMediaPlayer.getInstance().performPostTapAction();
	}
}
