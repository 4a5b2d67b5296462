package com.minevel.Utilities;

import android.graphics.Bitmap;

/**
 * Takes over the delivery of a loaded image: image is the one prepared for the view (sized,
 * capped, with its overlay), rawImage the one as loaded.
 */
public interface ImageReceivedInterface {
	public void result(ImageManager.ImageRequest imgreq, Bitmap image, Bitmap rawImage);
}
