/*
 * Checked exception that the player's play() can throw, with no data of its own.
 */
package com.minevel.licensing;

public class RootedPhoneException extends Exception {
	private static final long serialVersionUID = 1L;
}
