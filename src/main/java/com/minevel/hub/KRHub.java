package com.minevel.hub;

import java.util.HashMap;

/**
 * A registry by group, then type. A group holds adapter instances and classes; a lookup returns
 * the registered adapter, or a new instance of a class registered for the type.
 */
public class KRHub {
	private HashMap<String, HashMap<String, Object>> groups = new HashMap<String, HashMap<String, Object>>();

	private HashMap<String, Object> group(String group) {
		HashMap<String, Object> g = groups.get(group);
		if (g == null) {
			g = new HashMap<String, Object>();
			groups.put(group, g);
		}
		return g;
	}

	public void registerClassInGroup(Class<?> cls, String group, String type) {
		group(group).put(type, cls);
	}

	public void registerAdapterInGroup(KRAdapter adapter, String group) {
		group(group).put(adapter.type(), adapter);
	}

	public Class<?> classForTypeInGroup(String type, String group) {
		Object entry = group(group).get(type);
		return entry instanceof Class ? (Class<?>) entry : entry == null ? null : entry.getClass();
	}

	public Object adapterForTypeInGroup(String type, String group) {
		Object entry = group(group).get(type);
		if (entry instanceof Class) {
			try {
				return ((Class<?>) entry).newInstance();
			} catch (Exception e) {
				return null;
			}
		}
		return entry;
	}
}
