/*
 * Lists stored favorites grouped by category, where params names the categories separated by "::".
 * Each category with stored items adds a header element followed by its items. Each item gets a
 * "key" copied from "appc_favs_key" (or "") and a "cat" naming its category, which respond uses to
 * pick category-specific templates.
 */
package com.minevel.LocalContentSources;

import com.minevel.CoreServices.ACoreServices;

import java.util.ArrayList;
import java.util.HashMap;

public class LCSFavorites extends LocalContentSource {

	private static final String TYPE_TAG = "appc_favs_type";
	
	@Override
	public void retrieve() {
		replaceables = new String[] {"n", "d", "i", "a", "pr", "prod", "l", "n2", "itm", "user", "url", "li", "content", "ai", "qt", "unit", "key"};
		String [] cats;
		String temp = params;
		// The -1 limit keeps empty parts, so "a::" reads categories "a" and "", the latter loading
		// the list stored under plain "appc_favs".
		if (temp.contains("::"))
			cats = params.split("::", -1);
		else
			cats = new String[] { temp };
		parsedElements = new ArrayList<HashMap<String, Object>>();
		for (int i=0; i<cats.length; i++) {
			String cat = cats[i];
			ArrayList<HashMap<String, Object>> results = (ArrayList<HashMap<String, Object>>)ACoreServices.getFromSharedPreferences("appc_favs" + (cat != null ? cat : ""), new ArrayList<HashMap<String,Object>>());
			// Categories with no stored items add no header.
			if (results.size() > 0) {
				HashMap<String, Object> header = new HashMap<String, Object>();
				header.put(getTypeTag(), "appc_favs_catheader" + cat);
				parsedElements.add(header);
				for (int j=0; j<results.size(); j++) {
					HashMap<String, Object> element = results.get(j);
					if (element.get("appc_favs_key")!=null)
						element.put("key", element.get("appc_favs_key"));
					else
						element.put("key", "");
					element.put("cat", cat);
				}
				parsedElements.addAll(results);
			}
		}
			
		super.respond();
	}

	
}
