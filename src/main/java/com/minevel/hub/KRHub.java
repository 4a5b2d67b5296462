/*
 * Keeps a two-level map from group name to type name to value, where a value is either a Class or
 * an adapter stored under its own type(). Any lookup also creates the group if it is missing.
 */
package com.minevel.hub;

import java.util.HashMap;

/**
 * A registry by group, then type: of classes, or of adapter instances.
 */
public class KRHub {
	private HashMap<String, HashMap<String, Object>> groups = new HashMap<String, HashMap<String, Object>>();

	/**
	 * Creates and stores an empty group on first access, so lookups never return null for a group.
	 */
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
		// A ClassCastException is thrown if this type holds an adapter instead of a class.
		return (Class<?>) group(group).get(type);
	}

	public Object adapterForTypeInGroup(String type, String group) {
		return group(group).get(type);
	}
}
