package com.minevel.Utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads bundled, cached or remote images into views, off the UI thread. Requests wait in one
 * queue; those of a view (by its avi) stay there while its processing is stopped, e.g. during a
 * list fling.
 */
public class ImageManager {
	private static ImageManager instance = null;

	private final ArrayList<ImageRequest> queue = new ArrayList<ImageRequest>();
	private final HashSet<String> stoppedAvis = new HashSet<String>();
	// The last request of each view, so that an older image that comes late is dropped
	private final WeakHashMap<View, ImageRequest> lastRequests = new WeakHashMap<View, ImageRequest>();
	private final ExecutorService loaders = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	public static ImageManager getInstance() {
		if (instance == null)
			instance = new ImageManager();
		return instance;
	}

	public static class ImageRequest {
		// An url is remote (http), a content:// uri, a name in the disk cache, a file path or an asset name
		public String url;
		public String contentMode;
		public String overlayurl;
		public String aviOfView;
		public RoundedImageView imageView;
		public RelativeLayout backgroundLayout;
		// The loading animation shows in the view until the image is in
		public boolean activity = true;
		public boolean fadein = true;
		// With no size given, the image is scaled by the screen's ratio
		public boolean screenRatio;
		// Dropped from its view's list once requested again
		public boolean eraseable;
		// A label draws its text over the image, so it gets no loading animation
		public boolean labelPrimitive;
		// Size wanted in px (0 or less: the image's own); caps as in a stretchable image
		public int width, height, leftCap, topCap, radius;
		// When set, it gets the image instead of the view
		public ImageReceivedInterface imageReceivedInterface;

		public ImageRequest() {
		}

		public ImageRequest(String url) {
			this.url = url;
		}

		public ImageRequest(String url, RoundedImageView imageView, boolean screenRatio) {
			this.url = url;
			this.imageView = imageView;
			this.screenRatio = screenRatio;
		}
	}

	public void getImage(final ImageRequest imgreq) {
		if (imgreq.url == null || imgreq.url.equals(""))
			return;
		synchronized (lastRequests) {
			if (imgreq.imageView != null)
				lastRequests.put(imgreq.imageView, imgreq);
		}
		final Bitmap cached = memoryCache.get(key(imgreq));
		if (cached != null) {
			final Bitmap image = prepare(imgreq, cached);
			if (Looper.myLooper() == Looper.getMainLooper()) {
				deliver(imgreq, cached, image, false);
			} else {
				mainHandler.post(new Runnable() {
					public void run() {
						deliver(imgreq, cached, image, false);
					}
				});
			}
			return;
		}
		if (imgreq.activity && !imgreq.labelPrimitive && imgreq.imageView != null)
			showLoading(imgreq.imageView);
		synchronized (queue) {
			queue.add(imgreq);
		}
		processQueue();
	}

	public void stopProcessingQueue(String avi) {
		synchronized (queue) {
			stoppedAvis.add(avi);
		}
	}

	public void startProcessingQueue(String avi) {
		synchronized (queue) {
			stoppedAvis.remove(avi);
		}
		processQueue();
	}

	// Hands every waiting request whose view is not stopped to the loaders
	private void processQueue() {
		synchronized (queue) {
			for (Iterator<ImageRequest> it = queue.iterator(); it.hasNext();) {
				final ImageRequest imgreq = it.next();
				if (imgreq.aviOfView != null && stoppedAvis.contains(imgreq.aviOfView))
					continue;
				it.remove();
				loaders.execute(new Runnable() {
					public void run() {
						load(imgreq);
					}
				});
			}
		}
	}

	private void load(final ImageRequest imgreq) {
		final Bitmap raw = ImageUtilities.getBitmap(imgreq);
		final Bitmap image = (raw != null) ? prepare(imgreq, raw) : null;
		if (raw != null)
			memoryCache.put(key(imgreq), raw);
		mainHandler.post(new Runnable() {
			public void run() {
				deliver(imgreq, raw, image, true);
			}
		});
	}

	private static String key(ImageRequest imgreq) {
		return imgreq.url + "|" + imgreq.width + "x" + imgreq.height;
	}

	// Scales, stretches and overlays the loaded image as the request asks
	private Bitmap prepare(ImageRequest imgreq, Bitmap raw) {
		Bitmap image = raw;
		if (imgreq.screenRatio && imgreq.width <= 0 && imgreq.height <= 0)
			image = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * GlobalSettings.ratioForImages)), Math.max(1, Math.round(image.getHeight() * GlobalSettings.ratioForImages)), true);
		if (imgreq.leftCap > 0 || imgreq.topCap > 0)
			image = stretch(image, imgreq.width > 0 ? imgreq.width : image.getWidth(), imgreq.height > 0 ? imgreq.height : image.getHeight(), imgreq.leftCap, imgreq.topCap);
		if (imgreq.overlayurl != null) {
			ImageRequest overlayRequest = new ImageRequest(imgreq.overlayurl);
			Bitmap overlay = memoryCache.get(key(overlayRequest));
			if (overlay == null) {
				overlay = ImageUtilities.getBitmap(overlayRequest);
				if (overlay != null)
					memoryCache.put(key(overlayRequest), overlay);
			}
			if (overlay != null) {
				image = image.copy(Bitmap.Config.ARGB_8888, true);
				new Canvas(image).drawBitmap(overlay, null, new Rect(0, 0, image.getWidth(), image.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
			}
		}
		return image;
	}

	// The row and the column after each cap stretch, the caps keep their size; a cap of 0 scales that side whole
	private static Bitmap stretch(Bitmap src, int width, int height, int leftCap, int topCap) {
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		int[][] x = cuts(src.getWidth(), leftCap, width);
		int[][] y = cuts(src.getHeight(), topCap, height);
		for (int i = 0; i + 1 < x[0].length; i++)
			for (int j = 0; j + 1 < y[0].length; j++)
				canvas.drawBitmap(src, new Rect(x[0][i], y[0][j], x[0][i + 1], y[0][j + 1]), new Rect(x[1][i], y[1][j], x[1][i + 1], y[1][j + 1]), paint);
		return out;
	}

	// Cut points in the image and in the target
	private static int[][] cuts(int size, int cap, int target) {
		if (cap <= 0 || cap >= size - 1)
			return new int[][] { { 0, size }, { 0, target } };
		int end = size - cap - 1;
		return new int[][] { { 0, cap, cap + 1, size }, { 0, cap, target - end, target } };
	}

	private void deliver(ImageRequest imgreq, Bitmap raw, Bitmap image, boolean loaded) {
		if (imgreq.imageView != null) {
			synchronized (lastRequests) {
				if (lastRequests.get(imgreq.imageView) != imgreq)
					return;
			}
		}
		if (raw == null) {
			// Not found: the loading animation goes
			if (imgreq.imageView != null && imgreq.activity && !imgreq.labelPrimitive)
				imgreq.imageView.setImageDrawable(null);
			return;
		}
		if (imgreq.imageView != null && imgreq.radius > 0)
			imgreq.imageView.setCornerRadius((float) imgreq.radius);
		if (imgreq.imageReceivedInterface != null) {
			imgreq.imageReceivedInterface.result(imgreq, image, raw);
			return;
		}
		if (imgreq.imageView == null)
			return;
		imgreq.imageView.setImageBitmap(image);
		if (imgreq.leftCap > 0 || imgreq.topCap > 0)
			imgreq.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		else
			ImageUtilities.setContentMode(imgreq.contentMode, imgreq.imageView, image.getWidth(), image.getHeight());
		if (imgreq.fadein && loaded) {
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(300);
			imgreq.imageView.startAnimation(fade);
		}
	}

	private static void showLoading(final RoundedImageView view) {
		view.setScaleTypeForResources();
		view.setImageResource(R.drawable.loading);
		view.post(new Runnable() {
			public void run() {
				if (view.getDrawable() instanceof AnimationDrawable)
					((AnimationDrawable) view.getDrawable()).start();
			}
		});
	}
}
