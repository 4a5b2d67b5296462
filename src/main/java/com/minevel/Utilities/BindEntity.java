/*
 * Plain pair of a key and the key it is bound to.
 */
package com.minevel.Utilities;

public class BindEntity {

	public String key;
	public String boundKey;
}
