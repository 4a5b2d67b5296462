package com.minevel.DiskCache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;
import com.minevel.CoreServices.ACoreServices;
import com.minevel.utilities.Util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Images kept on disk under keys made with convertToSHA, in the app's cache folder.
 */
public class DiskLruImageCache {
	private static DiskLruImageCache instance;
	private final DiskLruCache cache;

	private DiskLruImageCache() {
		try {
			cache = DiskLruCache.open(new File(ACoreServices.getContext().getCacheDir(), "images"), 1, 1, 10 * 1024 * 1024);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized DiskLruImageCache getInstance() {
		if (instance == null) {
			instance = new DiskLruImageCache();
		}
		return instance;
	}

	// A failed write leaves the image out of the cache
	public void put(String key, Bitmap image) {
		try {
			DiskLruCache.Editor editor = cache.edit(key);
			OutputStream out = editor.newOutputStream(0);
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			editor.commit();
		} catch (IOException e) {
		}
	}

	// null when the key is not kept
	public Bitmap getBitmap(String key) {
		try {
			DiskLruCache.Snapshot snapshot = cache.get(key);
			if (snapshot == null) {
				return null;
			}
			Bitmap image = BitmapFactory.decodeStream(snapshot.getInputStream(0));
			snapshot.close();
			return image;
		} catch (IOException e) {
			return null;
		}
	}

	public void removeFile(String key) throws IOException {
		cache.remove(key);
	}

	// Lower-case hex SHA-1, a valid cache key
	public static String convertToSHA(String text) {
		return Util.hashSha1(text);
	}
}
