package com.minevel.ViewsCustomFont;

/**
 * Whether text needs its special (e.g. Arabic) characters checked; Main turns it on for Arabic on
 * old systems.
 */
public class CheckSpecialCharacters {
	private static CheckSpecialCharacters instance;
	private boolean checkSpecialCharacters;

	public static CheckSpecialCharacters getInstance() {
		if (instance == null)
			instance = new CheckSpecialCharacters();
		return instance;
	}

	public void setCheckSpecialCharacters(boolean check) {
		checkSpecialCharacters = check;
	}
}
