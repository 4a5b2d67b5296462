/*
 * Shows an image downloaded on a background thread, and opens the "clickthrough" parameter when
 * tapped.
 */
package com.minevel.overlaycontrollers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * The image at the "url" parameter, fetched in the background; a tap opens "clickthrough".
 */
public class APSMediaPlayerImageOverlayController extends APSMediaPlayerOverlayController {
	@Override
	public void load(Context c) {
		final ImageView image = new ImageView(c);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openClickThrough(param("clickthrough", null));
			}
		});
		// The view is set before the download, so the overlay is attached empty and the image
		// fills in later.
		view = image;
		final String url = param("url", null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// Decoding runs off the main thread; post hands the bitmap back to the main
					// thread for display.
					image.post(new Runnable() {
						@Override
						public void run() {
							image.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// A failed fetch, or a null url, is only logged and the image stays empty.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
