package com.minevel.Utilities;

import java.util.ArrayList;

/**
 * The pages seen since the app started.
 */
public class MinevelSession {
	public ArrayList<String> pages = new ArrayList<String>();

	public void addPages(String avi) {
		pages.add(avi);
	}
}
