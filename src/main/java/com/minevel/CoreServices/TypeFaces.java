/*
 * Caches typefaces by asset path in a static map, so each font file is loaded once. The lock makes
 * the check and the insert a single step across threads.
 */
package com.minevel.CoreServices;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the assets, each loaded once.
 */
public class TypeFaces {
	private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

	public static Typeface get(Context c, String assetPath) {
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				cache.put(assetPath, Typeface.createFromAsset(c.getAssets(), assetPath));
			}
			return cache.get(assetPath);
		}
	}
}
