package com.minevel.GenericViews;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.CoreGlobalSettings;
import com.minevel.CoreServices.DebugClass;
import com.minevel.CoreServices.SecuredStorage;
import com.minevel.DataManagement.DataSourceDelegate;
import com.minevel.DataManagement.HudManager;
import com.minevel.Dolphin.R;
import com.minevel.LocalContentSources.LCSNotifications;
import com.minevel.LocalPushNotifications.AlarmReceiver;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.UserManager.SocialLoginDialog;
import com.minevel.UserManager.UserManagerAdapter;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.CustomMenu;
import com.minevel.Views.MenuDialog;
import com.minevel.Views.SearchDialog;
import com.minevel.Views.StoreWindow;
import com.minevel.ViewsCustomFont.TextViewCustomFont;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.robotmedia.billing.BillingController;

public abstract class GenericViewController extends RelativeLayout implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener {
	
	ArrayList<HashMap<String, Object>> actionGroups;
	public ArrayList<HashMap<String, Object>> elements;
	ArrayList<HashMap<String, Object>> menuElements;
	public HashMap<String, Object> configs = null;
	public WidgetViewController widgetParent = null;
	public int selectedItem = -1;
	public int page = 0;
	public CustomMenu mMenu = null;
	public boolean portraitAllowed = GlobalSettings.portraitAllowed;
	public boolean landscapeAllowed = GlobalSettings.landscapeAllowed;
	public MainActivity parentActivity;
	public String paramXml;
	
	// notification actions
	public void apn_(ArrayList<String> args)
	{
		ArrayList<LCSNotifications.LocalNotification> elements=(ArrayList<LCSNotifications.LocalNotification>)ACoreServices.getFromSharedPreferences("appc_notifs", new ArrayList<LCSNotifications.LocalNotification>());
		for (int i=0; i<elements.size(); i++) {
			LCSNotifications.LocalNotification aNotif=elements.get(i);
			if (aNotif.uid.equals(args.get(0))) {
				Intent intent = new Intent(parentActivity, AlarmReceiver.class);
				intent.putExtra("alarm_message", aNotif.alertBody);
				int reqCode=(int)(System.currentTimeMillis()/1000);
				intent.putExtra("uid", aNotif.uid);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(parentActivity, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) parentActivity.getSystemService(Context.ALARM_SERVICE);
				Long alarmTime=aNotif.fireDate;
				//if the alarm time has already passed, move it one day ahead
				if (alarmTime<System.currentTimeMillis())
				{
					alarmTime+=AlarmManager.INTERVAL_DAY;
				}
				
				if (aNotif.repeatPattern!=null && !aNotif.repeatPattern.equals(""))
				{
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, pendingIntent);
					DebugClass.Log("LOCAL_ALARMS: setting recurring alarm");
				} else
				{
					alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
					DebugClass.Log("LOCAL_ALARMS: setting single fire alarm");
				}
				elements.remove(aNotif);
				aNotif.active=true;
				elements.add(aNotif);
				//update on disk
				ACoreServices.addToSharedPreferences("appc_notifs", elements);
				break;
			}
		}
		try
		{
			LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("notificationsChangedNotifications"));
		} catch (Exception e)
		{
			
		}
	}
	
	public void rpn_(ArrayList<String> args)
	{
		ArrayList<LCSNotifications.LocalNotification> elements=(ArrayList<LCSNotifications.LocalNotification>)ACoreServices.getFromSharedPreferences("appc_notifs", new ArrayList<LCSNotifications.LocalNotification>());
		for (int i=0; i<elements.size(); i++) {
			LCSNotifications.LocalNotification aNotif=elements.get(i);
			if (aNotif.uid.equals(args.get(0))) {
				Intent intent = new Intent(parentActivity, AlarmReceiver.class);
				intent.putExtra("alarm_message", aNotif.alertBody);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(parentActivity, Integer.parseInt(aNotif.uid), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) parentActivity.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
				DebugClass.Log("LOCAL_ALARMS: removed alarm");
				
				//remove from array
				elements.remove(aNotif);
				//update on disk
				ACoreServices.addToSharedPreferences("appc_notifs", elements);
				break;
			}
		}
		try
		{
			LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("notificationsChangedNotifications"));
		} catch (Exception e)
		{
			
		}
	}
	
	//select postpone
	public void spn_(ArrayList<String> args)
	{
		if (selectedItem>=0)
		{
			HashMap<String,Object> current = elements.get(selectedItem);
			if (current.get("dt")==null)
			{
				ArrayList<String> arg=new ArrayList<String>();
				arg.add("No date associated with item");
				alert_(arg);
			}
			else
			{
				ArrayList<String> arg=new ArrayList<String>();
				arg.add(""+current.get("n"));
				arg.add(""+current.get("dt"));
				arg.add(args.get(0));
				spn_d_b_(arg);
			}
			
			try
			{
				LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("notificationsChangedNotifications"));
			} catch (Exception e)
			{
				
			}
		}
	}

	//spn - default is 5
	public void spn(ArrayList<String> args)
	{
		ArrayList<String> arg=new ArrayList<String>();
		arg.add("5");
		spn_(arg);
	}

	//STORE METHODS
	//shows the store window for a product, or buys it directly; the 4th argument is the product type
	public void sswt_i_d_t_(ArrayList<String> args)
	{		
		if (GlobalSettings.billingEnabled)
		{
			if (GlobalSettings.directBuy==false)
			{
				StoreWindow sw=new StoreWindow(parentActivity, args);
				sw.show();
			} else
			{
				int type=Integer.parseInt(args.get(3));
				boolean isSubscription=false;
				if (type==2 || type==4)
				{
					isSubscription=true;
				}
				if (isSubscription && GlobalSettings.subscriptionBillingEnabled)
				{
					BillingController.requestSubscription(parentActivity, GlobalSettings.storeAction.product, true, null);
				} else if (!isSubscription)
				{
					BillingController.requestPurchase(parentActivity, GlobalSettings.storeAction.product, true, null);
				}
			}
		} else
		{
			ArrayList<String> alert=new ArrayList<String>();
			alert.add("Cannot make purchases on this device!");
			alert_(alert);
		}
	}
	
	public void activateProduct_uses_until_receipt_(ArrayList<String> args)
	{
		String product=args.get(0);
		String uses=args.get(1);
		String until=args.get(2);
		
		//stored info for product: 
		//#uses
		//#until
		SecuredStorage.putSecuredBundle(product, "uses", uses);
		SecuredStorage.putSecuredBundle(product, "until", until);
		
		//perform action if needed
		if (GlobalSettings.storeAction!=null)
		{
			new ActionManager().performAction(GlobalSettings.storeAction, GlobalSettings.storeAction.target);
			GlobalSettings.storeAction=null;
		}

		//confirm processing
		BillingController.confirmPurchases(parentActivity);
	}
	
	public void deactivateProduct_(ArrayList<String> args)
	{
		String product=args.get(0);
		//stored for product: uses, until
		SecuredStorage.removeSecuredBundle(product);
		//confirm processing
		BillingController.confirmPurchases(parentActivity);
	}
	
	// USER MANAGEMENT METHODS
	
	//calls a generic login method - shows a login dialog
	public void login(ArrayList<String> args)
	{
		try
		{
			SocialLoginDialog.getInstance().show(CoreGlobalSettings.getFragmentManager(), "sociallogindialog");
		} catch (Exception e)
		{
			
		}
	}
	
	//does login for the adapter with the given uid name
	public void li_(ArrayList<String> args)
	{
		for (int i=0; i<GlobalSettings.userManager.adapters.size(); i++)
		{
			UserManagerAdapter adapter=GlobalSettings.userManager.adapters.get(i);
			if (adapter.uidName().equals(args.get(0)))
			{
				adapter.login();
				break;
			}
		}
	}
	
	//does logout for the adapter with the given uid name
	public void lo_(ArrayList<String> args)
	{
		for (int i=0; i<GlobalSettings.userManager.adapters.size(); i++)
		{
			UserManagerAdapter adapter=GlobalSettings.userManager.adapters.get(i);
			if (adapter.uidName().equals(args.get(0)))
			{
				adapter.logout();
				break;
			}
		}
		GlobalSettings.userManager.setUserInfo("no", "logged");
	}
	
	//toggles login state for the adapter with the given uid name
	public void tl_(ArrayList<String> args)
	{
		for (int i=0; i<GlobalSettings.userManager.adapters.size(); i++)
		{
			UserManagerAdapter adapter=GlobalSettings.userManager.adapters.get(i);
			if (adapter.uidName().equals(args.get(0)))
			{
				if (adapter.isLogged)
				{
					adapter.logout();
				} else
				{
					adapter.login();
				}
				break;
			}
		}
	}
	
	//sud:value:key - stores user info
	public void sud_k_(ArrayList<String> args)
	{
		GlobalSettings.userManager.setUserInfo(args.get(0), args.get(1));
	}
	
	//rudk:key - removes a user info key
	public void rudk_(ArrayList<String> args)
	{
		GlobalSettings.userManager.removeUserInfoKey(args.get(0));
	}
	
	//alias for sud:k:
	public void setUserInfo_forKey_(ArrayList<String> args)
	{
		sud_k_(args);
	}
	
	//sharing
	//shares the current page element
	public void share(ArrayList<String> args)
	{
		share_(null);
	}

	//shares the current page element, with an optional provider
	public void share_(ArrayList<String> args)
	{		
		HashMap<String,Object> element=elements.get(page);
		share_t_u_i_s_(new ArrayList<String>(Arrays.asList(
				getVarValueString(element,element,"n",null), 
				getVarValueString(element,element,"d",null), 
				getVarValueString(element,element,"url",null), 
				getVarValueString(element,element,"i",null), 
				args!=null?args.get(0):null)));
	}

	public void share_t_u_(ArrayList<String> args) {
		share_t_u_i_s_at_al_ga_go_m_p_(args);
	}
    public void share_t_u_i_(ArrayList<String> args) {
            share_t_u_i_s_at_al_ga_go_m_p_(args);
    }
    public void share_t_u_i_s_(ArrayList<String> args) {
		share_t_u_i_s_at_al_ga_go_m_p_(args);
	}
	//share:title:text:url:image:provider:at:al:ga:go:m:p
	public void share_t_u_i_s_at_al_ga_go_m_p_(ArrayList<String> args)
	{		
		
		HashMap<String, Object> shareItem=new HashMap<String, Object>();
		
		shareItem.put("title", args.get(0)!=null?(String)args.get(0):"");
		shareItem.put("text", args.get(1)!=null?(String)args.get(1):"");
		shareItem.put("url", args.get(2)!=null?(String)args.get(2):GlobalSettings.appUrl);
		if (args.size()>3) shareItem.put("itemimage", args.get(3)!=null?(String)args.get(3):null);
		if (args.size()>4) shareItem.put("provider", args.get(4)!=null?(String)args.get(4):null);
		shareItem.put("itemType", "content");
		if (args.size()>5 && args.get(5)!=null) shareItem.put("at", args.get(5));
		if (args.size()>6 && args.get(6)!=null) shareItem.put("al", args.get(6));
		if (args.size()>7 && args.get(7)!=null) shareItem.put("ga", args.get(7));
		if (args.size()>8 && args.get(8)!=null) shareItem.put("go", args.get(8));
		if (args.size()>9 && args.get(9)!=null) shareItem.put("m", args.get(9));
		if (args.size()>10 && args.get(10)!=null) shareItem.put("p", args.get(10));
		
		
		GlobalSettings.userManager.loginAndExecuteShare(shareItem);		
	}

	//SEARCH
	public void search(ArrayList<String> args)
	{		
		HashMap<String,Object> xAction=new HashMap<String,Object>();
		xAction.put("act", "search");
		xAction.put("avi", configs.get("avi"));
		xAction.put("xmlname", paramXml);
		try
		{
			SearchDialog.getInstance(xAction).show(CoreGlobalSettings.getFragmentManager(), "searchdialog");
		} catch (Exception e)
		{
			
		}
	}
	
	public void advsearch(ArrayList<String> args)
	{		
		HashMap<String,Object> xAction=new HashMap<String,Object>();
		xAction.put("act", "advsearch");
		xAction.put("avi", configs.get("avi"));
		xAction.put("xmlname", paramXml);
		try
		{
			SearchDialog.getInstance(xAction).show(CoreGlobalSettings.getFragmentManager(), "searchdialog");
		} catch (Exception e)
		{
			
		}
	}

	//GLOBAL IDS
	//s:value:k:key:gid:GID - assign key/value to a global id 
	public void s_k_gid_(ArrayList<String> args)
	{
		UtilitiesClass.putDataToGID(args.get(2), args.get(1), args.get(0));
	}
	//sgid:k1:v1:k2:v2...
	public void sgid_(ArrayList<String> args)
	{
		String gid=args.get(0);
		if ((args.size()>1) && ((args.size()-1)%2==0))
		{
			for (int i=1; i<args.size(); i+=2)
			{
				UtilitiesClass.putDataToGID(gid, args.get(i+1), args.get(i));
			}
		}
	}
	
	//rgid:gid - removes all info stored in a global id
    public void rgid_(ArrayList<String> args)
    {
    	HashMap<String,Object> gidData=UtilitiesClass.getAllDataFromGID(args.get(0));
    	//search for A-IMG and reset it
    	for (Map.Entry<String, Object> entry: gidData.entrySet())
    	{
    		if (entry.getValue().toString().equals("&A-IMG&"))
    		{
    			try
    			{
    				Intent intent=new Intent("formImageChanged");
    				intent.putExtra("gid", args.get(0));
    				intent.putExtra("gkey", entry.getKey());
    				LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(intent);
    			} catch (Exception e)
    			{
    				
    			}
    		}
    	}
    	UtilitiesClass.removeAllDataFromGid(args.get(0));	
    }
    
    //r:key:gid:GID - removes stored info at specified key in a global id
    public void r_gid_(ArrayList<String> args)
    {
    	UtilitiesClass.removeKeyFromGid(args.get(0), args.get(1));
    	try
    	{
    		Intent intent=new Intent("formImageChanged");
    		intent.putExtra("gid", args.get(1));
    		intent.putExtra("gkey", args.get(0));
    		LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(intent);
    	} catch (Exception e)
    	{
    		
    	}
    }
    
    //MENU    
    //menu:mid - shows a menu with ID mid, or a menu defined as JSON in the arguments
	public void menu_(ArrayList<String> args)
	{
		String mid="";
		//put all together 'cause these were probably separated by commas
		for(String s : args) { mid+=s + "::"; }
		mid=mid.substring(0, mid.length()-2); //remove last 2 ::
		//either the params hold menu definitions as JSON, or they're just a menu id
		ArrayList<LinkedTreeMap<String,Object>> menuOptionsMap=null;
		ArrayList<HashMap<String,Object>> menuOptions=null;
		boolean menuElementsFromParams=false;
		try
		{
			 menuOptionsMap=(ArrayList<LinkedTreeMap<String,Object>>)new Gson().fromJson(mid, Object.class);
			 menuOptions=new ArrayList<HashMap<String,Object>>();
			 menuElementsFromParams=true;
		} catch (JsonSyntaxException ex)
		{
			
		}
		if (menuElementsFromParams && menuOptionsMap!=null) //ok, we have params and they parse OK
		{
			for (LinkedTreeMap<String,Object> temp: menuOptionsMap)
			{
				menuOptions.add(new HashMap<String,Object>(temp));
			}
		} else if (menuElements!=null) //we have menu items but we're not handling menu options, so there's probably an id here
		{
			
			menuOptions=new ArrayList<HashMap<String,Object>>();
			
			for (int i=0; i<menuElements.size(); i++)
			{
				HashMap<String,Object> element=menuElements.get(i);
				if (getVarValueString(element, element, "mid", "empty").equals(mid) && !getVarValueString(element, element, "t", "empty").equals("empty"))
				{
					menuOptions.add(element);
				}
			}
		}
		
		if (menuOptions!=null)
		{
			try
			{
				MenuDialog.getInstance(menuOptions,this).show(CoreGlobalSettings.getFragmentManager(), "menuDialog");
			} catch (Exception e)
			{
				
			}
		}
	}
	
	//setl:locale - sets the language for the locale
	public void setl_(ArrayList<String> args)
	{
		DebugClass.Log("Setting locale "+args.get(0));
		UtilitiesClass.setLanguage(args.get(0));
	}
	
	//setlgid:GID - sets the language for the locale specified for the key in a global id
	// find key (appc_locale) in gid 
	public void setlgid_(ArrayList<String> args)
	{
		HashMap<String,Object> data=UtilitiesClass.dataForForm(args.get(0));
		for (Map.Entry<String, Object> entry: data.entrySet())
		{
			if (entry.getKey().contains("appc_locale"))
			{
				//we found the key
				setl_(new ArrayList<String>(Arrays.asList(entry.getValue().toString())));
			}
		}
	}
	
	//pag:XXXX
	public void pag_(ArrayList<String> args)
	{
		if (actionGroups!=null)
		{
			for (int i=0; i<actionGroups.size(); i++) 
			{
				HashMap<String,Object> action=actionGroups.get(i);
				if (getVarValueString(action,action,"agn","").equals(args.get(0)))
				{
					ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(action), this);
				}
			}
		}
	}
	
	//synctcfav:index:key1:key2 ...
	//counts favorites into the tab badge
	public void synctcfav_(ArrayList<String> args)
	{
		if(args.size() < 2)
		{
			DebugClass.Log("Insufficient arguments");
		}
		else
		{
			if(GlobalSettings.tabBarView!=null)
			{
				int index = Integer.parseInt(args.get(0));
				int total = 0;
				String validString = null;
				for(int i = 1; i < args.size(); i++)
				{
					if(args.get(i).contains("key:"))
					{
						validString = args.get(i).replace("key:", "");
					}
					ArrayList<HashMap<String,Object>> favs = (ArrayList<HashMap<String, Object>>) ACoreServices.getFromSharedPreferences("appc_favs"+args.get(i), new ArrayList<HashMap<String, Object>>());
					if(validString == null)
					{
						total += favs.size();
					}
					else
					{
						for(int j = 0; j < favs.size(); j++)
						{
							if(getString((HashMap<String, Object>)favs.get(j), "appc_favs_type").equals(validString)) {
								total ++;
							}
						}
					}
				}
				
				TextViewCustomFont tempText = (TextViewCustomFont)	GlobalSettings.tabBarView.tabBarlinearLayout.getChildAt(index).findViewById(R.id.badgeText);
					
				if (total==0)
				{
					tempText.setCustomText(null);
					tempText.setVisibility(GONE);
					
					HashMap<String,Object> tempValue=GlobalSettings.tabBarView.tabBarElements.get(index);
					tempValue.put("badgeText", null);
				} else
				{
					tempText.setCustomText(""+total);
					tempText.setVisibility(VISIBLE);
					
					HashMap<String,Object> tempValue=GlobalSettings.tabBarView.tabBarElements.get(index);
					tempValue.put("badgeText", ""+total);
				}
							
				GlobalSettings.tabBarView.updateBadgeText();
			}
		}
	}
	//itc:count:index
    public void itc_i_(ArrayList<String> args)
    {
    	if(GlobalSettings.tabBarView!=null)
		{
			TextViewCustomFont tempText = (TextViewCustomFont)	GlobalSettings.tabBarView.tabBarlinearLayout.getChildAt(Integer.parseInt(args.get(1))).findViewById(R.id.badgeText);
			int currentIndex=0;
			if (tempText.getText()==null)
			{
				currentIndex=0;
			} else
			{
				currentIndex=Integer.parseInt(tempText.getText().toString());
			}
			currentIndex+=Integer.parseInt(args.get(0));
			tempText.setCustomText(""+currentIndex);
			
			HashMap<String,Object> tempValue=GlobalSettings.tabBarView.tabBarElements.get(Integer.parseInt(args.get(1)));
			tempValue.put("badgeText", ""+currentIndex);
			
			tempText.setVisibility(VISIBLE);
			GlobalSettings.tabBarView.updateBadgeText();
		}
    }
    //dtc:count:index
    public void dtc_i_(ArrayList<String> args)
    {
    	if(GlobalSettings.tabBarView!=null)
		{
			TextViewCustomFont tempText = (TextViewCustomFont)	GlobalSettings.tabBarView.tabBarlinearLayout.getChildAt(Integer.parseInt(args.get(1))).findViewById(R.id.badgeText);
			int currentIndex=0;
			if (tempText.getText()==null)
			{
				currentIndex=0;
			} else
			{
				currentIndex=Integer.parseInt(tempText.getText().toString());
			}
			currentIndex-=Integer.parseInt(args.get(0));
			
			if (currentIndex<=0)
			{
				tempText.setCustomText(null);
				tempText.setVisibility(GONE);
				
				HashMap<String,Object> tempValue=GlobalSettings.tabBarView.tabBarElements.get(Integer.parseInt(args.get(1)));
				tempValue.put("badgeText", null);
			} else
			{
				tempText.setCustomText(""+currentIndex);
				tempText.setVisibility(VISIBLE);
				
				HashMap<String,Object> tempValue=GlobalSettings.tabBarView.tabBarElements.get(Integer.parseInt(args.get(1)));
				tempValue.put("badgeText", ""+currentIndex);
			}
			
			GlobalSettings.tabBarView.updateBadgeText();
		}
    }
    //ctci:index
    public void ctci_(ArrayList<String> args)
    {
    	if(GlobalSettings.tabBarView!=null)
		{
			TextViewCustomFont tempText = (TextViewCustomFont)	GlobalSettings.tabBarView.tabBarlinearLayout.getChildAt(Integer.parseInt(args.get(0))).findViewById(R.id.badgeText);
			tempText.setCustomText(null);
			tempText.setVisibility(GONE);
			
			HashMap<String,Object> tempValue=GlobalSettings.tabBarView.tabBarElements.get(Integer.parseInt(args.get(0)));
			tempValue.put("badgeText", null);
			
			GlobalSettings.tabBarView.updateBadgeText();
		}
    }
    
    //DATA MANAGEMENT METHODS
    //ss:value:key - stores a value to the data store, based on a key
    //rs:key - removes a value for a key in the data store
    public void ss_k_(ArrayList<String> args)
    {
    	SecuredStorage.putSecuredBundle("datastore", args.get(1), args.get(0));
    }
    public void rs_(ArrayList<String> args)
    {
    	SecuredStorage.removeSecuredBundleKey("datastore", args.get(0));
    }
    
    //LAYOUT METHODS
    //allowo:orientation - "p" portrait, "l" landscape, "pl" both
    public void allowo_(ArrayList<String> args)
    {
    	if (widgetParent==null)
    	{
    		if (args.get(0).equals("p"))
    		{
    			portraitAllowed=true;
    			landscapeAllowed=false;
    			GlobalSettings.currentOrientationIsLandscape=false;
    			UtilitiesClass.setOrientation(parentActivity, 2);
    		} else if (args.get(0).equals("l"))
    		{
    			portraitAllowed=false;
    			landscapeAllowed=true;
    			GlobalSettings.currentOrientationIsLandscape=true;
    			UtilitiesClass.setOrientation(parentActivity, 1);
    		} else if (args.get(0).equals("pl"))
    		{
    			portraitAllowed=true;
    			landscapeAllowed=true;
    			UtilitiesClass.setOrientation(parentActivity, 0);
    			if (UtilitiesClass.getHeight()<UtilitiesClass.getWidth())
    			{
    				GlobalSettings.currentOrientationIsLandscape=true;
    			} else
    			{
    				GlobalSettings.currentOrientationIsLandscape=false;
    			}
    		}
    	}
    }
    
    //tlv:yes|no - toggles menu visibility
    public void tlv_(ArrayList<String> args)
	{
		if (args.get(0).equals("yes"))
		{
			mMenu.setVisibility(true);
		} else
		{
			mMenu.setVisibility(false);
		}
	}
    
    //allowsleep:yes|no - toggles ability of device to sleep
    public void allowsleep_(ArrayList<String> args)
    {
    	if (args.get(0).equals("yes"))
    	{
    		parentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	} else
    	{
    		parentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    }

    //DROPADS
    //dropads:message
    public void dropads_(ArrayList<String> args)
    {
    	SecuredStorage.putSecuredBundle("dropads", "purchased", "yes");
    	alert_(args);
    }

    //RESTORE
    public void restoreprod(ArrayList<String> args)
    {
    	if (GlobalSettings.billingEnabled)
    	{
    		HudManager.getInstance().showHud();
    		BillingController.restoreTransactions(parentActivity);
    	} else
    	{
    		ArrayList<String> alert=new ArrayList<String>();
			alert.add("Cannot restore purchases on this device!");
			alert_(alert);    		
    	}
    }
}
