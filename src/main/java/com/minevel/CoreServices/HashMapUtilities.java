package com.minevel.CoreServices;

import java.util.HashMap;

/**
 * Reads a value from an element, else from its configs, as GenericViewController does.
 */
public class HashMapUtilities {
	public static String getVarValueString(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, String default_value) {
		if (hash == null || configs == null) {
			return default_value;
		} else if (hash.get(text) != null) {
			return hash.get(text).toString();
		} else if (configs.get(text) != null) {
			return configs.get(text).toString();
		}
		return default_value;
	}

	public static int getVarValueInteger(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, int default_value) {
		Object value = hash.get(text) != null ? hash.get(text) : configs.get(text);
		if (value == null) {
			return default_value;
		}
		String temp = value.toString().trim();
		// Parsed as a float and rounded; blank text gives the default
		return (temp.length() > 0) ? Math.round(Float.parseFloat(temp)) : default_value;
	}
}
