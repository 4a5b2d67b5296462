package com.minevel.Utilities;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.DataManagement.XMLGetter;
import com.minevel.DiskCache.DiskLruImageCache;
import com.minevel.Main.GlobalSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads images from the net, the disk cache, files, contacts and the bundled assets, and shows
 * them in views by content mode.
 */
public class ImageUtilities {

	// Loads the image of a request in the background; get() waits for it
	public class imageNamed extends AsyncTask<ImageManager.ImageRequest, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(ImageManager.ImageRequest... params) {
			return getBitmap(params[0]);
		}
	}

	/**
	 * Content modes: "aft" aspect fit, "afl" aspect fill, "stf" scale to fill, "c" centre; any
	 * other leaves the view's scale type.
	 */
	public static void setContentMode(String mode, ImageView imageView, int width, int height) {
		if ("aft".equals(mode))
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		else if ("afl".equals(mode))
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		else if ("stf".equals(mode))
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		else if ("c".equals(mode))
			imageView.setScaleType(ImageView.ScaleType.CENTER);
	}

	public static boolean hasRetina() {
		return ACoreServices.getContext().getResources().getDisplayMetrics().density >= 2;
	}

	// Remote images go through the disk cache; anything else is local
	public static Bitmap getBitmap(ImageManager.ImageRequest imgreq) {
		if (imgreq.url == null)
			return null;
		try {
			if (imgreq.url.startsWith("http://") || imgreq.url.startsWith("https://")) {
				String key = DiskLruImageCache.convertToSHA(imgreq.url);
				Bitmap bitmap = DiskLruImageCache.getInstance().getBitmap(key);
				if (bitmap == null) {
					HttpURLConnection connection = (HttpURLConnection) new URL(imgreq.url).openConnection();
					try {
						bitmap = decode(readAll(connection.getInputStream()), imgreq);
					} finally {
						connection.disconnect();
					}
					// The same image loading twice at once is cached once
					try {
						DiskLruImageCache.getInstance().put(key, bitmap);
					} catch (Exception e) {
					}
				}
				return bitmap;
			}
			if (imgreq.url.startsWith("content://")) {
				ContentResolver resolver = ACoreServices.getContext().getContentResolver();
				Uri uri = Uri.parse(imgreq.url);
				// A contact's own uri gives its photo
				InputStream in = uri.getPath().startsWith("/contacts/") ? ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri) : resolver.openInputStream(uri);
				return (in != null) ? decode(readAll(in), imgreq) : null;
			}
		} catch (Exception e) {
			return null;
		}
		return getLocal(imgreq);
	}

	// From this device: the disk cache (e.g. "aviarytemp.tmp"), a file path, else the assets
	public static Bitmap getLocal(ImageManager.ImageRequest imgreq) {
		Bitmap bitmap = null;
		try {
			bitmap = DiskLruImageCache.getInstance().getBitmap(DiskLruImageCache.convertToSHA(imgreq.url));
		} catch (Exception e) {
		}
		if (bitmap == null && imgreq.url.startsWith("/")) {
			try {
				bitmap = decode(readAll(new FileInputStream(new File(imgreq.url))), imgreq);
			} catch (IOException e) {
			}
		}
		if (bitmap == null)
			bitmap = getBitmapFromAssets(imgreq);
		return bitmap;
	}

	// The screen's own version goes first, e.g. "icon@2x.png" for "icon.png"
	public static Bitmap getBitmapFromAssets(ImageManager.ImageRequest imgreq) {
		AssetManager assets = ACoreServices.getContext().getAssets();
		int dot = imgreq.url.lastIndexOf('.');
		if (GlobalSettings.urlSuffix != null && !GlobalSettings.urlSuffix.equals("") && dot > 0) {
			try {
				return decode(readAll(assets.open(imgreq.url.substring(0, dot) + GlobalSettings.urlSuffix + imgreq.url.substring(dot))), imgreq);
			} catch (IOException e) {
			}
		}
		try {
			return decode(readAll(assets.open(imgreq.url)), imgreq);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Sets inSampleSize for a longer side of at most maxSide, and leaves the final scaled size in
	 * outWidth and outHeight.
	 */
	public static void calculateInSampleRatioSize(BitmapFactory.Options opt, int maxSide) {
		int longer = Math.max(opt.outWidth, opt.outHeight);
		opt.inSampleSize = 1;
		if (maxSide <= 0 || longer <= maxSide)
			return;
		while (longer / (opt.inSampleSize * 2) >= maxSide)
			opt.inSampleSize *= 2;
		opt.outWidth = Math.max(1, Math.round(opt.outWidth * (float) maxSide / longer));
		opt.outHeight = Math.max(1, Math.round(opt.outHeight * (float) maxSide / longer));
	}

	public static byte[] convertBitmaptoBlob(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	// Stores an image in the disk cache under a name, where getLocal finds it
	public static void insertImage(String name, Bitmap bitmap) {
		DiskLruImageCache.getInstance().put(DiskLruImageCache.convertToSHA(name), bitmap);
	}

	// Decodes halving the image while it stays at least the wanted size
	private static Bitmap decode(byte[] data, ImageManager.ImageRequest imgreq) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		opt.inSampleSize = 1;
		if (imgreq.width > 0 && imgreq.height > 0)
			while (opt.outWidth / (opt.inSampleSize * 2) >= imgreq.width && opt.outHeight / (opt.inSampleSize * 2) >= imgreq.height)
				opt.inSampleSize *= 2;
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			return XMLGetter.read(in);
		} finally {
			in.close();
		}
	}
}
