package com.minevel.GenericViews;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.DebugClass;
import com.minevel.CoreServices.SecuredStorage;
import com.minevel.DataManagement.DataSourceDelegate;
import com.minevel.DataManagement.XMLGetter;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.Action;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.Collection;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.CustomMenu;
import com.makeramen.RoundedImageView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives page XML as a DataSourceDelegate, splits it into the tag lists below and then calls
 * configureView.
 */
public abstract class GenericViewController extends RelativeLayout implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener {
    
    public HashMap<String, Object>configs = null;
    public String paramXml;
    public MainActivity parentActivity;
    public ArrayList<HashMap<String, Object>> elements;
    RoundedImageView hudlessLoadImageView = null;
    public String storeName = null;

    @Override
    public void dataLoaded(String XMLContents)
    {
        // The loading image is torn down on every callback, even when parsing then fails. Its
        // drawable callback is cleared so the drawable no longer points at this view.
        if(hudlessLoad == true && hudlessLoadImageView != null)
        {
            if(hudlessLoadImageView.getBackground() != null)
            {
                hudlessLoadImageView.getBackground().setCallback(null);
                hudlessLoadImageView.setBackgroundDrawable(null);
            }
            hudlessLoadImageView.setImageBitmap(null);
            removeView(hudlessLoadImageView);
            hudlessLoadImageView = null;
        }
        
        
        if(XMLContents != null && XMLContents.length() != 0)
        {
            XMLGetter xmlgetter = new XMLGetter();
            
            ArrayList<String> tagsToBeGATHERED = new ArrayList<String>(Arrays.asList("e", "b", "cfg", "la", "ga", "s", "et", "ef", "me", "age", "func", "va", "ha", "tla", "pgsa"));
            
            HashMap<String, Object>parsedPars = xmlgetter.XMLParser(paramXml, XMLContents, tagsToBeGATHERED).responseHashMap;
            if(parsedPars != null)
            {
                DebugClass.Log("Interpreted received data: " + parsedPars.toString());
                // Without a cfg entry, the page is treated as an action-only or failed response.
                // The method returns before any field is replaced, so the previous elements and
                // configs stay in place.
                if(UtilitiesClass.getWrapper(parsedPars, "cfg") == null || UtilitiesClass.getWrapper(parsedPars, "cfg").size() == 0)
                {
                    //no configuration found. try to perform load actions if any
                    ArrayList<HashMap<String, Object>> loadActions = UtilitiesClass.getWrapper(parsedPars, "la");
                    if(loadActions != null && loadActions.size() > 0)
                    {
                        for(int i = 0 ; i < loadActions.size() ; i++)
                        {
                            ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(loadActions.get(i)), this);
                        }
                    }
                    else
                    {
                        Toast.makeText(parentActivity, "Error parsing file for " + paramXml, Toast.LENGTH_LONG).show();
                        // networkError is set only when there are also no load actions to run.
                        networkError = true;
                    }
                    return;
                }
                networkError = false;
                
                elements = UtilitiesClass.getWrapper(parsedPars, "e");
                
                //list position support
                if(elements != null)
                {
                    for(int m = 0 ; m < elements.size() ; m++)
                    {
                        // listPosition is the index in the parsed order. Elements removed later do
                        // not renumber the others.
                        elements.get(m).put("listPosition", m);
                    }
                }
                
                buttons = UtilitiesClass.getWrapper(parsedPars, "b");
                // Only the first cfg entry is used. The check above guarantees at least one.
                configs = UtilitiesClass.getWrapper(parsedPars, "cfg").get(0);
                launchActions = UtilitiesClass.getWrapper(parsedPars, "la");
                pageSelectedActions = UtilitiesClass.getWrapper(parsedPars, "pgsa");
                visibleActions = UtilitiesClass.getWrapper(parsedPars, "va");
                hiddenActions = UtilitiesClass.getWrapper(parsedPars, "ha");
                timelineActions = UtilitiesClass.getWrapper(parsedPars, "tla");
                
                if(UtilitiesClass.getWrapper(parsedPars, "ga") != null && UtilitiesClass.getWrapper(parsedPars, "ga").size() > 0)
                    genericAction = ActionManager.actionFromDictionary(UtilitiesClass.getWrapper(parsedPars, "ga").get(0));
                else
                    genericAction = null;
                
                sections = UtilitiesClass.getWrapper(parsedPars, "s");
                menuElements = UtilitiesClass.getWrapper(parsedPars, "me");
                functions = UtilitiesClass.getWrapper(parsedPars, "func");
                actionGroups = UtilitiesClass.getWrapper(parsedPars, "age");
                elementTemplate =  UtilitiesClass.getWrapper(parsedPars, "et");
                
                if(UtilitiesClass.getWrapper(parsedPars, "ef") != null && UtilitiesClass.getWrapper(parsedPars, "ef").size() > 0)
                    elementFavorite = UtilitiesClass.getWrapper(parsedPars, "ef").get(0);
                else
                    elementFavorite = null;
                
                // This only ever turns shouldLoadElements on. A later response without lcst does
                // not reset it.
                if(getVarValueString(configs, configs, "lcst", "").equals("") == false)
                    shouldLoadElements = true;
                
                // configModifiers are applied last, so they override any parsed config key of the
                // same name.
                if(configModifiers != null)
                {
                    for(Map.Entry<String, Object> entry : configModifiers.entrySet())
                        configs.put(entry.getKey(), entry.getValue());
                }
                
                configureView();
            }

        }
          
    }
    
    boolean networkError;
    ArrayList<HashMap<String, Object>> buttons;
    ArrayList<HashMap<String, Object>> launchActions;
    ArrayList<HashMap<String, Object>> pageSelectedActions;
    ArrayList<HashMap<String, Object>> visibleActions;
    ArrayList<HashMap<String, Object>> hiddenActions;
    ArrayList<HashMap<String, Object>> timelineActions;
    
    public Action genericAction;
    ArrayList<HashMap<String, Object>> elementTemplate;
    HashMap<String, Object>elementFavorite;
    
    ArrayList<HashMap<String, Object>> menuElements;
    ArrayList<HashMap<String, Object>> actionGroups;
    ArrayList<HashMap<String, Object>> functions;
    ArrayList<HashMap<String, Object>> sections;
    
    HashMap<String, Object> configModifiers = null;
    boolean shouldLoadElements = false;
    public boolean hudlessLoad = false;
   
    /**
     * Returns the fav_ variant of key when the element's itm appears in the favourites of category
     * cat. Otherwise it returns the plain key value. Finding a fav_ value marks every view for
     * reload on appear, even when no favourite matches.
     */
    public static String stringForKeyWithFavoriteAlternative(HashMap<String, Object> element, HashMap<String, Object> configs, String key, String defaultValue)
    {
    	String value = null;
    	String catName = null;
    	
    	if(element.containsKey("itm") == true || configs.containsKey("itm") == true)
    	{
    		value = getVarValueString(element, configs, "fav_" + key, null);
    		
    		if(value != null)
    		{
    			shouldReloadOnAppear = true;
    			catName = "appc_favs" + getVarValueString(element, configs, "cat", "");
    			
    			ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>)ACoreServices.getFromSharedPreferences(catName, new ArrayList<HashMap<String, Object>>());
    			
    			if (favs.size() > 0)
    				for (int i = 0; i < favs.size(); i++)
    				{
    					HashMap<String, Object> fv = (HashMap<String, Object>) favs.get(i);
    					
    					if (fv.containsKey("itm") == true)
    					{
    						if (fv.get("itm").equals(element.get("itm")) == true)
    						{
    							return value;
    						}
    					}
    				}
    		}
    		
    		value = getVarValueString(element, configs, key, defaultValue);
    	}
    	else
    		value = getVarValueString(element, configs, key, defaultValue);
    	
    	return value;
    }
    
	/**
	 * Static, so it is shared by every controller instance.
	 */
	private static boolean shouldReloadOnAppear = false;
	
    private BroadcastReceiver notificationsChangedNotifications = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
                DebugClass.Log("LCSNOTS: received event");
                // Refreshes and reloads first, then marks the view so it also reloads on the next
                // appearance.
                qrefresh(null);
                reloadData();
                shouldReloadOnAppear = true;
        }
    };

	private void registerForFavoritesChangedNotifications()
	{
		if(favoritesChangedNotifications != null)
		{
			// Unregistering first means repeated calls leave one registration rather than
			// delivering each broadcast twice.
			LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(favoritesChangedNotifications);	
			LocalBroadcastManager.getInstance(parentActivity).registerReceiver(favoritesChangedNotifications, new IntentFilter("favoritesChangedNotifications"));
		}
	}
	
	private void registerForNotificationsChangedNotifications()
	{
		if(notificationsChangedNotifications != null)
		{
			LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(notificationsChangedNotifications);	
			LocalBroadcastManager.getInstance(parentActivity).registerReceiver(notificationsChangedNotifications, new IntentFilter("notificationsChangedNotifications"));
		}
	}
	
	
	/**
	 * Decides whether an element is dropped by its tag rules. Within each pair the negative tag
	 * wins: nprod over prod, nfavcat over favcat, nfavel over favel, sk over nsk. Lists use "::"
	 * as separator, so "a::b" checks a and b. favcat and favel always return, so elements carrying
	 * them never reach the later checks.
	 */
	private boolean shouldRemoveElement(HashMap<String, Object> element, HashMap<String, Object> dataStore) {
        
        // #nprod / #prod
        if (element.containsKey("nprod")) {
            String nprod_temp = getString(element , "nprod");
            
            String prods[];
            
            if(nprod_temp.contains("::")) {
                // The -1 limit keeps trailing empty parts, so "a::" gives a and an empty entry.
                // The length check below skips empty entries.
                prods = nprod_temp.split("::",-1);
            } else {
                prods = new String[1];
                prods[0] = nprod_temp;
            }
            
            for(int i=0; i < prods.length; i++)
            {
                String prod = prods[i];
                if(prod.length()>0)
                {
                    HashMap<String, Object> bundle;
                    bundle = SecuredStorage.getSecuredBundle(prod);
                    // nprod removes the element as soon as any listed product has a secured
                    // bundle.
                    if (bundle != null) return true;
                }
            }
            
        } else if (element.containsKey("prod")) {
            String prod_temp = getString(element , "prod");
            
            String prods[];
            
            if(prod_temp.contains("::")) {
                prods = prod_temp.split("::",-1);
            } else {
                prods = new String[1];
                prods[0] = prod_temp;
            }
            
            for(int i=0; i < prods.length; i++)
            {
                String prod = prods[i];
                if(prod.length()>0)
                {
                    HashMap<String, Object> bundle;
                    bundle = SecuredStorage.getSecuredBundle(prod);
                    // prod removes the element as soon as any listed product has no secured
                    // bundle, so every product must be present to keep it.
                    if (bundle == null) return true;
                }
            }
            
        }
        
        // #nfavcat / #favcat
        if (element.containsKey("nfavcat")) { // remove if any
            String nfavcat_temp = getString(element , "nfavcat");
            
            String cats[];
            
            if(nfavcat_temp.contains("::")) {
                cats = nfavcat_temp.split("::",-1);
            } else {
                cats = new String[1];
                cats[0] = nfavcat_temp;
            }
            
            for(int i=0; i < cats.length; i++)
            {
                String catName = "appc_favs" + cats[i];
                ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>)ACoreServices.getFromSharedPreferences(catName, new ArrayList<HashMap<String, Object>>());
                if (favs.size() > 0) return true;
            }
            
        } else if (element.containsKey("favcat")) { // remove if not any
            String favcat_temp = getString(element , "favcat");
            
            String cats[];
            
            if(favcat_temp.contains("::")) {
                cats = favcat_temp.split("::",-1);
            } else {
                cats = new String[1];
                cats[0] = favcat_temp;
            }
            
            for(int i=0; i < cats.length; i++)
            {
                String catName = "appc_favs" + cats[i];
                ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>)ACoreServices.getFromSharedPreferences(catName, new ArrayList<HashMap<String, Object>>());
                if (favs.size() > 0) return false;
            }
            
            // Reached only when every listed favourite category is empty.
            return true;
        }
        
        // #nfavel / #favel (item checks)
        
        if (element.containsKey("itm")) {
            
            // nfavel removes the element only if its itm is in that category. Otherwise the sk and
            // nsk checks still run.
            if (element.containsKey("nfavel")) { // remove if any
                
                String catName = "appc_favs" + getString(element, "nfavel");
                
                ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>)ACoreServices.getFromSharedPreferences(catName, new ArrayList<HashMap<String, Object>>());
                
                if (favs.size() > 0)
                    for (int i = 0; i < favs.size(); i++)
                    {
                        HashMap<String, Object> fv = (HashMap<String, Object>) favs.get(i);
                        
                        if (fv.containsKey("itm") == true)
                        {
                            if (fv.get("itm").equals(element.get("itm")) == true)
                            {
                                return true;
                            }
                        }
                    }
                
            } else if (element.containsKey("favel")) { // remove if not any
                
                String catName = "appc_favs" + getString(element , "favel");
                
                ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>)ACoreServices.getFromSharedPreferences(catName, new ArrayList<HashMap<String, Object>>());
                
                if (favs.size() > 0)
                {
                    for (int i = 0; i < favs.size(); i++)
                    {
                        HashMap<String, Object> fv = (HashMap<String, Object>) favs.get(i);
                        
                        if (fv.containsKey("itm") == true)
                        {
                            if (fv.get("itm").equals(element.get("itm")) == true)
                            {
                                return false;
                            }
                        }
                    }
                    
                    // favel keeps the element only when its itm is among the stored favourites. A
                    // non-empty category without a match removes it.
                    return true;
                }
                else
                    return true; // empty
            }
        }
        
        // #sk / #nsk (datastore)
        
        if (element.containsKey("sk")) {
            String sk_temp = getString(element , "sk");
            
            String sks[];
            
            if(sk_temp.contains("::")) {
                sks = sk_temp.split("::",-1);
            } else {
                sks = new String[1];
                sks[0] = sk_temp;
            }
            
            for(int i = 0; i < sks.length; i++) {

                // Every key listed under sk must exist in the datastore. One missing key removes
                // the element.
                if (dataStore.containsKey(sks[i]) == false) {
                    return true;
                }
            }
        } else if (element.containsKey("nsk")) {
            String nsk_temp = getString(element , "nsk");
            
            String nsks[];
            
            if(nsk_temp.contains("::")) {
                nsks = nsk_temp.split("::",-1);
            } else {
                nsks = new String[1];
                nsks[0] = nsk_temp;
            }
            
            for(int i = 0; i < nsks.length; i++) {
                if (dataStore.containsKey(nsks[i])) {
                    return true;
                }
            }
        }
        
        return false;
	}
	
	private void processTagsArray(ArrayList<HashMap<String, Object>> uelements)
	{
		if (uelements != null)
		{
            // Removals are collected and applied after the loop, so indexes stay valid and
            // buttons.indexOf sees the list as it was before filtering.
            ArrayList<HashMap<String, Object>> toRemove = new ArrayList<HashMap<String, Object>>();
			
            HashMap<String, Object> dataStore = SecuredStorage.getSecuredBundle("datastore");
            
            // With no stored datastore, an empty map is used, so every sk element is removed and
            // no nsk element is.
            if(dataStore == null) dataStore = new HashMap<String, Object>();
            
            for (int i = 0; i < uelements.size(); i++)
            {
                HashMap<String, Object> element = uelements.get(i);
                
                if (shouldRemoveElement(element, dataStore) == true) // asking if instance should be removed
                    toRemove.add(element);
                
                if (buttons != null && buttons.contains(element))
                {
                    // afavcat - button is on if contents of fav category
                    
                    if (element.containsKey("afavcat")) {
                        String catName = "appc_favs" + getString(element , "afavcat");
                        
                        ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>)ACoreServices.getFromSharedPreferences(catName, new ArrayList<HashMap<String, Object>>());
                        
                        if (favs.size() > 0)
                            for (int j = 0; j < favs.size(); j++)
                            {
                                HashMap<String, Object> fv = (HashMap<String, Object>) favs.get(j);
                                
                                if (fv.get("itm") != null)
                                    if (element.get("afavitm") != null) {
                                        if (getString(fv, "itm").equals(getString(element, "afavitm")) == true) // check if afavitm
                                            if ((fv.get("appc_favs_key") != null && element.get("afavkey") != null && getString(fv, "appc_favs_key").equals(getString(element, "afavkey")))
                                                || fv.get("appc_favs_key") == null )
                                            { // check for key if exists
                                                // Toggles the button at its position in buttons,
                                                // once for each stored favourite whose itm equals
                                                // afavitm and whose appc_favs_key is absent or
                                                // equals afavkey.
                                                toggleb_(new ArrayList<>(Arrays.asList("" + buttons.indexOf(element))));
                                            }
                                    }
                            }
                        
                    } else if (element.containsKey("aformgid") && element.containsKey("aformkey")) {
                        
                        HashMap<String, Object> gidData = UtilitiesClass.dataForForm(getString(element, "aformgid"));
                        
                        // This reads the form data's own "aformkey" entry, not the value stored
                        // under the element's aformkey.
                        if(getVarValueString(gidData, gidData, "aformkey", "").length() > 0) {
                            toggleb_(new ArrayList<>(Arrays.asList("" + buttons.indexOf(element))));
                        }
                    }
                }
                
                // The loops iterate over a copy because put on the map being iterated would throw
                // ConcurrentModificationException. The copy also means pad values are taken from
                // the original keys.
                HashMap<String, Object> elementTemp = new HashMap<String, Object>(element);
                
                for (String key : elementTemp.keySet())
                {
                    // Copies "andX" onto "X", so "andtitle" overrides "title". The prefixed key
                    // stays in the map.
                    if (key.startsWith("and") == true)
                    {
                        String newKey = key.substring(3, key.length());
                        element.put(newKey, elementTemp.get(key));
                    }
                }
                
                // On tablets, "padX" is applied after the and overrides, so it wins when both set
                // the same key.
                if(GlobalSettings.deviceIsTablet)
                {
                    for (String key : elementTemp.keySet())
                    {
                        if (key.startsWith("pad") == true)
                        {
                            String newKey = key.substring(3, key.length());
                            element.put(newKey, elementTemp.get(key));
                        }
                    }
                }
                
            }
			
            for (int i = 0; i < toRemove.size(); i++)
                uelements.remove(toRemove.get(i));
		}		
	}
	
	private void processTags()
	{
		if (configs != null)
		{
			HashMap<String, Object> cfgTemp = new HashMap<String, Object>(configs);
			
			for (String key : cfgTemp.keySet())
			{
				if (key.startsWith("and") == true)
				{
					String newKey = key.substring(3, key.length());
					configs.put(newKey, cfgTemp.get(key));
				}
			}

		}
        
        // This matches any key containing "pad", not only a prefix, except padvt. It always drops
        // the first three characters.
        if(GlobalSettings.deviceIsTablet)
		if (configs != null)
		{
			HashMap<String, Object> cfgTemp = new HashMap<String, Object>(configs);
			
			for (String key : cfgTemp.keySet())
			{
				if (key.contains("pad") == true && key.equals("padvt") == false)
				{
					String newKey = key.substring(3, key.length());
					configs.put(newKey, cfgTemp.get(key));
				}
			}
            
		}
		
		// Each list is filtered in place. Lists that are null are skipped.
		processTagsArray(buttons);
		processTagsArray(elements);
		processTagsArray(menuElements);
		processTagsArray(hiddenActions);
		processTagsArray(visibleActions);
		processTagsArray(launchActions);
		processTagsArray(timelineActions);
		
		
	}
        
        /**
         * Replaces elements with a slice of the shared collection named by dstore, in the form
         * "name::start::count". For example, "news::2::5" takes indexes 2 to 6 and needs at least
         * 7 elements. A missing count, or a count of -1, runs to the end.
         */
        public void loadStore()
        {
            
        // Detaches from the previously used store before any new registration.
        if(storeName != null)
            GlobalSettings.removeCollectorFromStore(this, storeName);
            
        String dstore = getVarValueString(configs, configs, "dstore", null);
            
        if(dstore != null)
        {
            String[] components = dstore.split("::");
            // storeName changes even when no collection by that name exists. In that case this
            // view is not registered with any store.
            storeName = components[0];

            
            if(GlobalSettings.collections.get(storeName) != null)
            {                      
                Collection collection = GlobalSettings.collections.get(storeName);
                
                int startPoint = 0;
                int endPoint = collection.elements.size();
                
                if(components.length > 1)
                {
                    if(components[1] != null)
                        startPoint = Integer.parseInt(components[1]);
                    
                    if(components.length > 2 && components[2].equals("-1") == false)
                        endPoint = startPoint + Integer.parseInt(components[2]);
                }
                
                
                // Registration happens before the range check, so an out-of-range slice still
                // leaves this view registered while keeping its old elements.
                GlobalSettings.addCollectorToStore(this, storeName);
                
                if(startPoint >= 0 && endPoint <= collection.elements.size())
                {
                       
                    // The copy lets removals below leave the collection's list untouched. The maps
                    // inside are still shared with it.
                    elements = new ArrayList<HashMap<String, Object>>(collection.elements.subList(startPoint, endPoint));
                         
                    String dstoren = getVarValueString(configs, configs, "dstoren", null);
                        
                    if(dstoren != null)
                    {
                        ArrayList<String>excludedKeys = new ArrayList<String>(Arrays.asList(dstoren.split("::")));
                        
                        ArrayList<HashMap<String, Object>> toDelete = new ArrayList<HashMap<String, Object>>();
                        
                        for(HashMap<String, Object>element : elements)
                        {
                                // Keys are compared with equals against the split strings, so only
                                // String keys can match.
                                if(element.get("key") != null && excludedKeys.contains(element.get("key")))
                                    toDelete.add(element);
                        }
                        
                        elements.removeAll(toDelete);
                    }
                }
            }
        }
    }
}
