/*
 * Matches URLs against a link template and turns a match into an action. The constructor reads the
 * dictionary's "path" value, splits it on slashes and records each segment by position, either as
 * a literal or as a "[bind:" placeholder. matchDeepLink splits a candidate the same way and
 * returns the first link whose literal segments all equal the candidate's segments at the same
 * positions. generateAction takes the candidate's segment at each placeholder position and puts it
 * in place of that placeholder text in the dictionary's values. It then hands the dictionary to
 * ActionManager.actionFromDictionary. E.g. template "/item/[bind:id]", candidate "item/42" and a
 * value "show:[bind:id]" give "show:42".
 */
package com.minevel.Utilities;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DeepLink
{
	private HashMap< String, Object> urlHash;
	public boolean isValidDeepLink = false;
	
	private String template;
	private SparseArray<String> staticSegments;
	private SparseArray<String> boundedSegments;
	private ArrayList<String> segments;
	
	public DeepLink(HashMap< String, Object> url)
	{
		urlHash = url;
		// Without a "path" entry the link stays invalid and its segment fields stay null.
		if (urlHash.get("path") != null)
		{
			template = (String)urlHash.get("path");
			segments =  breakIntoSegments(template);
			staticSegments = new SparseArray<String>();
			boundedSegments = new SparseArray<String>();
			
			
			// index is the segment's position in the template, the same position compared in
			// candidates.
			int index = 0;
			for (String seg: segments)
			{
				if (seg.contains("[bind:"))
				{
					// indexOf gives the first equal segment, so repeated identical placeholders share
					// one index, e.g. "[bind:a]/[bind:a]" stores only index 0.
					boundedSegments.put(segments.indexOf(seg), seg);
				}
				else
				{
					staticSegments.put(index, seg);
				}
				index++;
			}	
			isValidDeepLink = true;
		}
	}
	
	/**
	 * Returns the first compatible link in list order, or null. Extra candidate segments are not
	 * checked.
	 */
	public static DeepLink matchDeepLink(ArrayList<DeepLink> deepLinks, String deepLinkCandidate)
	{
		
		// The candidate is split once and reused for every link tested.
		ArrayList<String> candidateSegments = breakIntoSegments(deepLinkCandidate);

		for (DeepLink deepLink : deepLinks)
		{			
			if (isCompatibleWithDeepLink(deepLink, candidateSegments))
				return deepLink;
		}
		
		return null;
	}
	
	public static boolean isCompatibleWithDeepLink(DeepLink deepLink, ArrayList<String> candidateSegments)
	{
		SparseArray<String> staticSegments =  deepLink.getStaticSegments();
		
		// A candidate shorter than the template cannot match, nor reach its placeholders
		if (candidateSegments.size() < deepLink.segments.size())
			return false;
		
		for (int i=0; i < staticSegments.size(); i++) 
		{
			   int key = staticSegments.keyAt(i);
			   // A candidate shorter than the template cannot match
			   if (key >= candidateSegments.size() || staticSegments.get(key).equals(candidateSegments.get(key)) == false)
				   return false;
		}
			
		return true;
	}
	
	/**
	 * Empty pieces from leading, trailing or doubled slashes are removed, so "/a//b/" gives [a, b]
	 * and positions count real segments only.
	 */
	public static ArrayList<String> breakIntoSegments(String url)
	{
		ArrayList<String> segments = new ArrayList<String>(Arrays.asList(url.split("/")));
		Iterator<String> iter = segments.iterator();
	
		while (iter.hasNext()) {
		  if (iter.next().equals("")) 
			  iter.remove();
		}
			
		return segments;
	}
	
	public String getTemplate() {
		return template;
	}

	public SparseArray<String> getStaticSegments() {
		return staticSegments;
	}

	public SparseArray<String> getBoundedSegments() {
		return boundedSegments;
	}

	public Action generateAction(String candidateString) 
	{
		// Works on a copy, so the link's own dictionary keeps its placeholders for later
		// candidates.
		HashMap< String, Object> actionDictionary = new HashMap<String, Object>(urlHash);
		
		ArrayList<String> candidateSegments = breakIntoSegments(candidateString);

		
		for (int i=0; i < boundedSegments.size(); i++) 
		{
			   int key = boundedSegments.keyAt(i);
			   String identifier = boundedSegments.get(key);
			   // The candidate is expected to come from matchDeepLink, which only accepts
			   // candidates with at least as many segments as the template.
			   String bindedValue = candidateSegments.get(key);
			    
			   Iterator<Map.Entry<String, Object>> it = urlHash.entrySet().iterator();
			    while (it.hasNext()) {
			        Map.Entry<String, Object>  pairs = it.next();

			        // Every value is cast to String and searched for the placeholder text.
			        if (((String)pairs.getValue()).contains(identifier))
			        	actionDictionary.put(pairs.getKey(), ((String)pairs.getValue()).replace(identifier, bindedValue));
			    }
		}
    
		return ActionManager.actionFromDictionary(actionDictionary);

	}
}
