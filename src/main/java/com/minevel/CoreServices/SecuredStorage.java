package com.minevel.CoreServices;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypted storage: strings are encrypted with AES under a key made from this device's id, and
 * named bundles of keys and values are kept encrypted in the shared preferences.
 */
public class SecuredStorage {
	private static final String BUNDLE_PREFIX = "securedbundle_";

	// Encrypts (true) or decrypts (false) a string; the random IV leads the Base64 text
	public static String doEncrypt(boolean encrypt, String text) throws Exception {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest((CoreGlobalSettings.packageName + CoreGlobalSettings.deviceIdentifier).getBytes("UTF-8")), 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		if (encrypt) {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			byte[] sealed = cipher.doFinal(text.getBytes("UTF-8"));
			byte[] out = new byte[iv.length + sealed.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(sealed, 0, out, iv.length, sealed.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		}
		byte[] in = Base64.decode(text, Base64.NO_WRAP);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
		return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
	}

	// The bundle's keys and values, or null when it was never stored
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> getSecuredBundle(String bundle) {
		return (HashMap<String, Object>) ACoreServices.getFromSharedPreferences(BUNDLE_PREFIX + bundle, null);
	}

	public static void putSecuredBundle(String bundle, String key, String value) {
		HashMap<String, Object> values = getSecuredBundle(bundle);
		if (values == null) {
			values = new HashMap<String, Object>();
		}
		values.put(key, value);
		ACoreServices.addToSharedPreferences(BUNDLE_PREFIX + bundle, values);
	}

	public static void removeSecuredBundle(String bundle) {
		ACoreServices.removeFromSharedPreferences(Arrays.asList(BUNDLE_PREFIX + bundle));
	}

	public static void removeSecuredBundleKey(String bundle, String key) {
		HashMap<String, Object> values = getSecuredBundle(bundle);
		if (values != null) {
			values.remove(key);
			ACoreServices.addToSharedPreferences(BUNDLE_PREFIX + bundle, values);
		}
	}

	public static boolean bundleExists(String bundle) {
		return getSecuredBundle(bundle) != null;
	}
}
