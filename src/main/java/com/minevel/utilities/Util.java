/*
 * Text hashing helper.
 */
package com.minevel.utilities;

import java.security.MessageDigest;

public class Util {
	// SHA-1 of the UTF-8 text, in lower-case hex
	public static String hashSha1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Wraps the checked failures of the digest lookup or UTF-8 encoding, so callers need
			// not handle them.
			throw new RuntimeException(e);
		}
	}
}
