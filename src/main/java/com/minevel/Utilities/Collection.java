/*
 * Groups element dictionaries with controllers; both lists start null and are set by callers.
 */
package com.minevel.Utilities;

import com.minevel.GenericViews.GenericViewController;

import java.util.ArrayList;
import java.util.HashMap;

public class Collection {

	public ArrayList<HashMap<String, Object>>	elements;
	public ArrayList<GenericViewController>		collectors;
	
}
