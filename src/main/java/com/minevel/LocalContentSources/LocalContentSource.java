/*
 * Base class for local content sources: a subclass's retrieve fills parsedElements with flat maps
 * carrying a type under getTypeTag, then calls respond. respond expands each map into zero or more
 * view elements by filling the bracketed placeholders of every matching template in templ. It
 * hands the result and parsedSections to delegate, which must be a GenericViewController. Because
 * respond clears parsedElements and replaceables, a source must rebuild them before responding
 * again.
 */
package com.minevel.LocalContentSources;

import com.minevel.CoreServices.DebugClass;
import com.minevel.GenericViews.GenericViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class LocalContentSource 
{
	public String source;
	public String params;
	public HashMap<String, Object> configs;
	public String [] replaceables;
	/**
	 * templ holds the templates, each matched by its value under getTypeTag.
	 */
	public ArrayList<HashMap<String,Object>> templ, elements;
	public ArrayList<HashMap<String,Object>> parsedElements, parsedSections;
	public Object delegate;

	public LocalContentSource()
	{
		parsedElements = new ArrayList<HashMap<String,Object>>();
		parsedSections = new ArrayList<HashMap<String,Object>>();
	}
	
	/**
	 * Without an override, this responds with whatever parsedElements already holds.
	 */
	public void retrieve()
	{
		respond();
	}
	
	public String getTypeTag() { return "appc_favs_type"; }
	
	public void respond()
	{
		ArrayList<HashMap<String, Object>> retrievedElements = new ArrayList<HashMap<String, Object>>();
		if (parsedElements!=null)
		{
			for (int i=0; i<parsedElements.size(); i++)
			{
				ArrayList<HashMap<String, Object>> templates = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> parsedElement = parsedElements.get(i);
				String type = GenericViewController.getVarValueString(parsedElement, parsedElement, getTypeTag(), "");
				DebugClass.debugLog("Responding to LCS: type:" + type + " type tag: " + getTypeTag() + "templ: " + templ);
				if (templ != null) {
					if (type.contains("appc_favs_catheader")) { // headers use the catheader_ template of their category
						// For example, type "appc_favs_catheadernews" selects templates typed
						// "catheader_news".
						String catheader = type.replace("appc_favs_catheader", "");
						for (int j=0; j<templ.size(); j++)
						{
							HashMap<String, Object> tpl = templ.get(j);
							if (GenericViewController.getVarValueString(tpl, tpl, getTypeTag(), "").equals("catheader_" + catheader))
								templates.add(tpl);
						}
					} else {
						// First pass: same type and, for an element with a "cat", a template with
						// no cat or the same cat; elements without "cat" match nothing here and
						// rely on the second pass.
						for (int j=0; j<templ.size(); j++)
						{
							HashMap<String, Object> tpl = templ.get(j);
							if (GenericViewController.getVarValueString(tpl, tpl, getTypeTag(), "").equals(type) && (parsedElement.get("cat")!=null && (tpl.get("cat")==null || tpl.get("cat").equals(parsedElement.get("cat")))) ) // categories considered, if available
								templates.add(tpl);
						}
						// Second pass, used only when nothing matched: any template of the same
						// type, ignoring categories.
						if (templates.size()==0) {
							for (int j=0; j<templ.size(); j++)
							{
								HashMap<String, Object> tpl = templ.get(j);
								if (GenericViewController.getVarValueString(tpl, tpl, getTypeTag(), "").equals(type)) // categories not considered
									templates.add(tpl);
							}
						}
					}
				}
				
				if (templates.size()>0)
				{									
					// One output element per matching template, so an element with no match yields
					// nothing.
					for (int j=0; j<templates.size(); j++) 
					{
						HashMap<String, Object> mutableParsedElement = parsedElements.get(i);
						if (replaceables!=null)
						{
							for (int k=0; k<replaceables.length; k++)
							{
								// Missing replaceable keys are set to "" in the element itself, so
								// their placeholders are cleared instead of left as literal text.
								String tag = replaceables[k];
								if (parsedElement.get(tag)==null)
									parsedElement.put(tag, "");
							}
						}
							
						HashMap<String, Object> retrievedElement = new HashMap<String, Object>();
						for (Map.Entry<String, Object> templateKey : templates.get(j).entrySet())
						{
							// Every template value must be a String. For example,
							// {"lntype":"active","title":"[n] at [d2]"} with n "Wake" and d2
							// "07:00" gives title "Wake at 07:00"; the type entry is copied too,
							// since it has no placeholders.
							String templateValue = (String) templateKey.getValue();
							for (Map.Entry<String, Object> parsedKey : mutableParsedElement.entrySet())
								templateValue = templateValue.replace("[" + parsedKey.getKey() + "]", parsedKey.getValue()!=null?parsedKey.getValue().toString():"");
							// Values that end up empty are left out of the element.
							if (templateValue.length()>0)
								retrievedElement.put(templateKey.getKey(), templateValue);
						}
						retrievedElements.add(retrievedElement);
					}
				}
			}
		// Clearing the parsed list means a second respond without new parsing delivers nothing.
		parsedElements = null;
		}
		replaceables = null;
		// An empty section list is passed on as null.
		if (parsedSections!=null&&parsedSections.size()==0)
			parsedSections = null;

		((GenericViewController)delegate).setElementsAndContinue(retrievedElements, parsedSections);

	}

	
}
