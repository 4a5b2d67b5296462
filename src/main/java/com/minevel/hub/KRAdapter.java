package com.minevel.hub;

/**
 * An adapter registered in a KRHub group under its own type.
 */
public interface KRAdapter {
	String type();
}
