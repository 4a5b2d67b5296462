package com.minevel.GenericViews;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RelativeLayout;
import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.DebugClass;
import com.minevel.CoreServices.Log;
import com.minevel.DataManagement.DataRequest;
import com.minevel.DataManagement.DataSourceDelegate;
import com.minevel.DataManagement.HudManager;
import com.minevel.LocalContentSources.LCSNotifications;
import com.minevel.LocalPushNotifications.AlarmReceiver;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.CustomMenu;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import org.json.JSONArray;

abstract public class GenericViewController  extends RelativeLayout implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener {


    public ArrayList<HashMap<String, Object>> elements;
    public MainActivity parentActivity;
    /**
     * -1 means no item is selected.
     */
    public int selectedItem = -1;
    HashMap<String,Object> parentElement = null;
    HashMap<String,Object> elementFavorite;

    /**
     * This is static, so it is shared by every controller instance.
     */
    private static boolean shouldReloadOnAppear = false;

    private static GetLocation getLocation;
    public String dispatch = null;

    private static class GetLocation extends Handler {

        private MainActivity parentActivity;

        public GetLocation(MainActivity parentActivity) {
            this.parentActivity = parentActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // The HUD is hidden before the message is unpacked, so it is dismissed even when
                // unpacking fails.
                HudManager.getInstance().hideHud();
                // msg.obj is [destination args, coordinates]. Any missing or badly typed part
                // lands in the catch and only gets logged.
                ArrayList<String> args = (ArrayList<String>) ((ArrayList) msg.obj).get(0);
                UtilitiesClass.Coordinates coords = (UtilitiesClass.Coordinates) ((ArrayList) msg.obj).get(1);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr="+coords.getLatitude()+","+coords.getLongitude()+"&daddr="+args.get(0)+","+args.get(1)));
                parentActivity.startActivity(intent);
            } catch (Exception e) {
                DebugClass.Log("Wrong parameters for dirl_l");
            }
        }
    }


    public void favac_k_t_a_t_i_(ArrayList<String> args) {
        for (int i=0; i < elements.size(); i++) {
            // A flag is true only when its argument is exactly "1".
            addElementToFavorites(elements.get(i), args.get(0), args.get(1), args.get(2), args.get(3).equals("1"), args.get(4).equals("1"), args.get(5).equals("1"));
        }
    }

    public void favc_k_t_a_t_i_(ArrayList<String> args) {
        // elementFavorite takes precedence over parentElement.
        if (parentElement == null && elementFavorite == null) {
            DebugClass.Log("Nothing to add to favorites!");
        } else {
            if (elementFavorite != null) {
                addElementToFavorites(elementFavorite, args.get(0), args.get(1), args.get(2), args.get(3).equals("1"), args.get(4).equals("1"), args.get(5).equals("1"));
            } else {
                addElementToFavorites(parentElement, args.get(0), args.get(1), args.get(2), args.get(3).equals("1"), args.get(4).equals("1"), args.get(5).equals("1"));
            }
        }
    }

    public void favc_a_(ArrayList<String> args) {
        // The six slots are filled with blanks and "0" flags, with args[0] first and args[1] as
        // the fourth slot.
        favc_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(args.get(0), "", "", args.get(1), "0", "0")));
    }


    public void favc_(ArrayList<String> args) {
        favc_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(args.get(0), "", "", "1", "0", "0")));
    }

    public void fav(ArrayList<String> args) {
        favc_k_t_a_t_i_(new ArrayList<String>(Arrays.asList("", "", "", "1", "0", "0")));
    }

    public void favpac_k_pt_t_lt_a_t_i_(ArrayList<String> args) {
        // The parent or favorite element is added first, using args 0, 1, 2, 5, 6 and 7. Then
        // every element in the list is added.
        favc_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(args.get(0), args.get(1), args.get(2), args.get(5), args.get(6), args.get(7))));
        for (int i=0; i < elements.size(); i++) {
            // Every element gets args[3], except the last one, which gets args[4]. With three
            // elements, indices 0 and 1 take args[3] and index 2 takes args[4].
            addElementToFavorites(elements.get(i), args.get(0), args.get(1), (i == elements.size()-1) ? args.get(4) : args.get(3), args.get(5).equals("1"), args.get(6).equals("1"), args.get(7).equals("1"));
        }
    }

    public void favel_c_a_(ArrayList<String> args) {
        favel_c_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(args.get(0), args.get(1), "", "", args.get(2), "0", "0")));
    }

    public void favel_c_(ArrayList<String> args) {
        favel_c_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(args.get(0), args.get(1),"","","1", "0","0")));

    }

    public void favel_(ArrayList<String> args) {
        favel_c_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(args.get(0), "","","","1", "0","0")));
    }

    public void favel(ArrayList<String> args) {
        if (selectedItem == -1) {
            DebugClass.Log("No currently selected element!");
        } else {
            favel_(new ArrayList<String>(Arrays.asList(String.valueOf(selectedItem))));
        }
    }

    public void fav_n_c_k_t_a_t_i_(ArrayList<String> args) {
        HashMap<String,Object> element = new HashMap<String, Object>();
        // "itm" comes from args[0] and "n" from args[1]. The remaining six arguments follow the
        // usual favorite layout.
        element.put("n",args.get(1));
        element.put("itm",args.get(0));
        addElementToFavorites(element,args.get(2),args.get(3),args.get(4),args.get(5).equals("1"),args.get(6).equals("1"),args.get(7).equals("1"));
    }


    public void rfavsel(ArrayList<String> args) {
        if (selectedItem == -1) {
            DebugClass.Log("No selected item!");
        } else {
            HashMap<String,Object> element = elements.get(selectedItem);
            // The args list is reused as the four-slot list. The empty fourth slot means no
            // quantity decrement is done.
            args.clear();
            args.add(getVarValueString(element, element, "itm", ""));
            args.add(getVarValueString(element, element, "appc_favs_key", "any"));
            args.add(getVarValueString(element, element, "cat", ""));
            args.add("");
            rfav_k_c_dk_(args);
        }
    }


    public void rfavall(ArrayList<String> args) {
        // "any" for both fields with an empty category clears the base favorites list.
        rfav_(new ArrayList<String>(Arrays.asList("any","any","","")));
    }

    public void favitem_(ArrayList<String> args) {
        try {
            Gson gson = new Gson();
            // Gson decodes numbers into Object values as Double.
            HashMap<String, Object> item = gson.fromJson(args.get(0), HashMap.class);
            addElementToFavorites(item, "", "", "", false, false, false);
        } catch (Exception e) {
            DebugClass.Log("Error favitem: " + Log.getStackTraceString(e));
        }
    }

    public void favitems_(ArrayList<String> args) {
        try {
            Gson gson = new Gson();
            // Gson yields LinkedTreeMap for untyped objects, so each one is copied into a HashMap
            // below.
            ArrayList<LinkedTreeMap<String,Object>> items = gson.fromJson(args.get(0), ArrayList.class);
            if (items.size() > 0) {
                for (int i=0; i < items.size(); i++) {
                    LinkedTreeMap<String,Object> item = items.get(i);
                    addElementToFavorites(new HashMap<String, Object>(item), "", "", "", false, false, false);
                }
            }
        } catch (Exception e) {
            DebugClass.Log("Error favitems: " + Log.getStackTraceString(e));
        }
    }


    public void decrementFavsWithItm_key_withValue(String itm, String decrementKey, float value) {
        DebugClass.Log("Decrementing items with itm:"+itm+" key:"+decrementKey+" value:"+value);
        Set<String> prefsKeys = ACoreServices.getKeysSharedPreferences();
        for (String categoryName : prefsKeys) {
            // Any preferences key that contains "appc_favs" is treated as a favorites category.
            // The text after it is the category name.
            if (categoryName.contains("appc_favs")) {
                DebugClass.Log("Searching in category " + categoryName.replace("appc_favs",""));

                ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>) ACoreServices.getFromSharedPreferences(categoryName, new ArrayList<HashMap<String, Object>>());
                // The loop walks a copy because matches are removed from favs while the loop is
                // still running.
                ArrayList<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>(favs);

                // Search for the element with itm==itm AND appc_favs_key==decrementKey
                for (int i = 0; i < temp.size(); i++) {
                    HashMap<String, Object> fv = temp.get(i);
                    if (fv.get("itm").equals(itm) && fv.get("appc_favs_key").equals(decrementKey)) {
                        if (fv.get("qt") != null) {
                            // If "qt" cannot be parsed, the new quantity stays at -value. For any
                            // non-negative value, the entry is then removed.
                            float newQt = 0-value;
                            try {
                                newQt = Float.parseFloat(fv.get("qt") != null ? fv.get("qt").toString() : "0") - value;
                            } catch (Exception e) { }
                            if (newQt <= 0) {
                                DebugClass.Log("Found! Removing...");
                                favs.remove(fv);
                            } else {
                                // The pattern gets one "#" per decimal in "qtdec". With qtdec=2
                                // the pattern is "#.##", and 3.456 is stored as "3.46". With
                                // qtdec=0 the pattern is "#", and 2.7 is stored as "3". The
                                // quantity is stored as a String.
                                String format = "#";
                                if (getVarValueInteger(fv,fv,"qtdec",0) > 0) {
                                    format += ".";
                                    for (int j=0; j < getVarValueInteger(fv,fv,"qtdec",0); j++) {
                                        format += "#";
                                    }
                                }
                                fv.put("qt", (new DecimalFormat(format)).format(newQt));
                                DebugClass.Log("Found! Decrementing...");
                            }
                        } else {
                            favs.remove(fv);
                            DebugClass.Log("Found with no quantity! Removing...");
                        }
                        // This saves after every match, not once per category.
                        ACoreServices.addToSharedPreferences(categoryName, favs);
                    }

                }

            }
        }
    }

    public void rfav_k_c_dk_(ArrayList<String> args) {
        // An empty category suffix selects the base "appc_favs" list.
        String categoryName = "appc_favs" + args.get(2);
        ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>) ACoreServices.getFromSharedPreferences(categoryName, new ArrayList<HashMap<String, Object>>());
        // The loop walks a copy so that removing from favs does not shift the indices still to be
        // visited. Removing from the list being walked by index would skip the entry after each
        // removal.
        ArrayList<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>(favs);

        // Search for the element with itm==args.get(0) AND appc_favs_key==args.get(1)
        for (int i = 0; i < temp.size(); i++) {
            HashMap<String, Object> fv = temp.get(i);
            // Java binds && tighter than ||, so each half reads (field present and equal) or the
            // argument is "any". An "any" argument also matches entries that lack the field.
            if ((fv.get("itm") != null && getString(fv, "itm").equals(args.get(0)) || args.get(0).equals("any")) &&
                    (fv.get("appc_favs_key") != null && getString(fv, "appc_favs_key").equals(args.get(1)) || args.get(1).equals("any"))) {
                favs.remove(fv);
                // A non-empty args[3] also takes the removed entry's quantity away from entries in
                // every category that have the same itm and an appc_favs_key equal to args[3].
                if (!args.get(3).equals("")) {
                    float qt = 0;
                    try {
                        qt = getVarValueFloat(fv,fv,"qt",0);
                    } catch (Exception e) {

                    }
                    decrementFavsWithItm_key_withValue((fv.get("itm") != null ? getString(fv, "itm") : ""), args.get(3), qt);
                }
            }
        }
        // The list is written back and the change is broadcast even when nothing matched.
        ACoreServices.addToSharedPreferences(categoryName,favs);
        try {
            LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("favoritesChangedNotifications"));
        } catch (Exception e) {

        }
        if (shouldReloadOnAppear) {
            this.reloadData();
        }
    }


	public void rfav_c_(ArrayList<String> args) {
        rfav_k_c_dk_(new ArrayList<String>(Arrays.asList(args.get(0),"any",args.get(1),"")));
	}

    public void rfavk_c_(ArrayList<String> args) {
        rfav_k_c_dk_(new ArrayList<String>(Arrays.asList("any",args.get(0),args.get(1),"")));
    }

    public void rfav_(ArrayList<String> args) {
        rfav_k_c_dk_(new ArrayList<String>(Arrays.asList(args.get(0),"any","","")));
    }

    public void rfavc_(ArrayList<String> args) {
        rfav_k_c_dk_(new ArrayList<String>(Arrays.asList("any","any",args.get(0),"")));
    }


	/*
	 * args.get(0) is the URL, the remaining arguments are favorite categories
	 */
    public void sendfav_(ArrayList<String> args) {
		// A URL plus at least one category are required.
		if (args.size()<2) {
			DebugClass.Log("At least two parameters required!");
		} else {
			HashMap<String,Object> data = new HashMap<String, Object>();
			for (int i=1; i < args.size(); i++) {
                // A null category reads the base "appc_favs" list and is posted under "favs".
                ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>) ACoreServices.getFromSharedPreferences("appc_favs" + (args.get(i) != null ? args.get(i) : ""), new ArrayList<HashMap<String, Object>>());
                JSONArray mJSONArray = new JSONArray(favs);
                data.put((args.get(i) == null ? "favs": (args.get(i))), mJSONArray.toString());
			}

            NavigatorController nav = new NavigatorController(parentActivity);
            DataRequest request = new DataRequest(args.get(0), nav, localizedString("Loading"));
            if (dispatch != null) {
                request.dispatch = dispatch;
            }
            request.data= data;
            // This controller receives the request result as the DataSourceDelegate.
            nav.delegate = this;
            nav.request = request;
            nav.navigate();
		}
	}


    public void tfavtselt_at_r_(ArrayList<String> args) {
        if (selectedItem == -1) {
            DebugClass.Log("No selected item!");
        } else {
            HashMap<String, Object> element = elements.get(selectedItem);
            tfavt_k_c_t_at_r_(new ArrayList<String>(Arrays.asList(
                    getString(element,"itm"),
                    getVarValueString(element, element, "appc_favs_key", "any"),
                    getVarValueString(element, element, "cat", ""),
                    args.get(0),
                    args.get(1),
                    args.get(2)
            )));
        }
    }


    public void tfavtselc_t_at_r_(ArrayList<String> args) {
        if (selectedItem == -1) {
            DebugClass.Log("No selected item!");
        } else {
            HashMap<String, Object> element = elements.get(selectedItem);
            tfavt_k_c_t_at_r_(new ArrayList<String>(Arrays.asList(
                    getString(element,"itm"),
                    getVarValueString(element, element, "appc_favs_key", "any"),
                    args.get(0),
                    args.get(1),
                    args.get(2),
                    args.get(3)
            )));
        }
    }


    public void tfavt_k_c_t_at_r_(ArrayList<String> args) {
        String categoryName = "appc_favs" + args.get(2);
        ArrayList<HashMap<String, Object>> favs = (ArrayList<HashMap<String, Object>>) ACoreServices.getFromSharedPreferences(categoryName, new ArrayList<HashMap<String, Object>>());
        for (int i=0; i < favs.size(); i++) {
            HashMap<String,Object> fv = favs.get(i);
            // Search for the element with itm==args.get(0) AND appc_favs_key==args.get(1)
            if ((fv.get("itm").equals(args.get(0)) || args.get(0).equals("any")) &&
                    ((fv.get("appc_favs_key") != null && fv.get("appc_favs_key").equals(args.get(1)) || args.get(1).equals("any")))) {
                // This toggles between args[3] and args[4]. With "a" and "b", type "a" becomes
                // "b", "b" becomes "a", and any other type becomes "a".
                if (fv.get("appc_favs_type").equals(args.get(3))) {
                    fv.put("appc_favs_type",args.get(4));
                } else {
                    fv.put("appc_favs_type",args.get(3));
                }
            }
        }
        ACoreServices.addToSharedPreferences(categoryName, favs);

        // Only the exact value "1" triggers a redraw.
        if (args.get(5).equals("1")) {
            // Redraw current screen
            qrefresh(null);
        }
    }


    public void rpsk_(ArrayList<String> args) {
        if (args.size() < 3) {
            DebugClass.Log("rpsk_ Insufficient arguments");
        } else {
            String key = args.get(0);
            for (int i=0; i < elements.size(); i++) {
                HashMap<String,Object> element = elements.get(i);
                if (element.get("key") != null) {
                    String elementkey = element.get("key").toString();
                    ArrayList<String> ekeys = new ArrayList<String>();
                    // The limit -1 keeps empty pieces, and the loop below drops them. For example,
                    // "a::::b::" splits into ["a","","b",""], which leaves the keys [a,b].
                    String[] temp = elementkey.split("::",-1);
                    for (int j=0; j < temp.length; j++) {
                        if (temp[j].length()>0) ekeys.add(temp[j]);
                    }
                    for (int k=0; k < ekeys.size(); k++) {
                        if (ekeys.get(k).equals(key)) {
                            // The key in slot 0 is replaced by the element's index, so rpa_
                            // receives [index, value1, key1, ...].
                            args.remove(0);
                            // Transfer arguments to rpa_
                            args.add(0,""+elements.indexOf(element));
                            rpa_(args);
                        }
                    }
                }
            }

            reloadData();
        }
    }

    public void reloadData() {
        // Subclasses override this
    }

    public void rpa_(ArrayList<String> args) {
        if (args.size() < 3) {
            DebugClass.Log("rpa_ Insufficient arguments");
        } else {
            // An index outside the list throws rather than returning null. The null branch only
            // catches null entries stored in the list.
            HashMap<String,Object> element = elements.get(Integer.parseInt(args.get(0)));
            if (element == null) {
                DebugClass.Log("No view found!");
            } else {
                // Arguments after the index come in (value, key) pairs: the value sits at the odd
                // slot and the key at the next even slot. For [3,"x","t","y","pr"], (5-1)/2 = 2
                // pairs give t="x" and pr="y". A trailing value with no key is ignored.
                for (int i=0; i < (args.size()-1)/2; i++) {
                    String key = args.get(i*2+2);
                    String value = args.get(i*2+1);
                    // "pr" and "rspr" values turn "__" into "::", and "a" and "rsa" values turn
                    // "_" into ":". For example, "a__b" becomes "a::b". Other keys are stored as
                    // given.
                    if (key.equals("pr") || key.equals("rspr")) {
                        value = value.replace("__","::");
                    } else {
                        if (key.equals("a") || key.equals("rsa")) {
                            value = value.replace("_",":");
                        }
                    }
                    DebugClass.Log("Setting value " + value + " for property " + key);
                    if (value == null) value = "";
                    element.put(key,value);
                }
            }
        }
    }


    public void dirl_l_(final ArrayList<String> args) {
        // The handler is bound to the Looper of the thread calling this method, so handleMessage
        // runs there and not on the worker thread below.
        getLocation = new GetLocation(parentActivity);
        HudManager.getInstance().showHud();
        new Thread() {
            public void run() {
                UtilitiesClass.Coordinates coords = UtilitiesClass.getGPS(2);
                // Hand the result to the handler on the main thread
                Message msg = Message.obtain();
                ArrayList<Object> toSend = new ArrayList<Object>();
                // Two arguments are taken as latitude and longitude. A single argument is split on
                // "::" if it contains it, otherwise on spaces. For example, "44.4::26.1" becomes
                // ["44.4","26.1"].
                if (args.size() == 2) {
                    toSend.add(args);
                } else {
                    String latlon = args.get(0);
                    toSend.add(new ArrayList(Arrays.asList(latlon.contains("::") ? latlon.split("::", -1) : latlon.split(" ", -1))));
                }
                toSend.add(coords);

                msg.obj = toSend;
                GenericViewController.getLocation.sendMessage(msg);
            }
        }.start();
    }

    public void spn_d_b_r_s_i_a_pr_(ArrayList<String> args) {
        String alarmText = args.get(0);
        String alarmDate = args.get(1);
        String alarmBefore = args.get(2);
        String repeatPattern = args.get(3);
        String soundPath = args.get(4);
        String notificationImage = args.get(5);
        String action = args.get(6);
        String actionParameters = args.get(7);

        Intent intent = new Intent(parentActivity, AlarmReceiver.class);
        intent.putExtra("alarm_message", alarmText);

        Calendar cal = Calendar.getInstance();
        // alarmDate is in epoch seconds. For example, "90" becomes 90000 ms.
        cal.setTimeInMillis((long) Long.parseLong(alarmDate) * 1000L);
        // Minutes before is parsed as a float and truncated: "15.9" moves the alarm 15 minutes
        // earlier.
        cal.add(Calendar.MINUTE, -(int)Float.parseFloat(alarmBefore));
        cal.set(Calendar.SECOND,0);

        // The request code is epoch seconds cast to int. It is stored as the uid so that cpn_ can
        // rebuild the same PendingIntent.
        int reqCode = (int)(System.currentTimeMillis()/1000);
        intent.putExtra("uid",""+reqCode);
        PendingIntent sender = PendingIntent.getBroadcast(parentActivity, (int)reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the AlarmManager service
        AlarmManager am = (AlarmManager) parentActivity.getSystemService(Context.ALARM_SERVICE);

        Long alarmTime = cal.getTimeInMillis();
        // A time already in the past is pushed one day forward.
        if (alarmTime < System.currentTimeMillis()) alarmTime+= AlarmManager.INTERVAL_DAY;

        // Any non-empty repeat pattern repeats daily. The pattern text itself is only stored.
        if (repeatPattern != null && !repeatPattern.equals("")) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, sender);
            DebugClass.Log("LOCAL_ALARMS: setting recurring alarm");
        } else {
            am.set(AlarmManager.RTC_WAKEUP, alarmTime, sender);
            DebugClass.Log("LOCAL_ALARMS: setting single fire alarm");
        }


        ArrayList<LCSNotifications.LocalNotification> notifs = (ArrayList<LCSNotifications.LocalNotification>) ACoreServices.getFromSharedPreferences("appc_notifs", new ArrayList<LCSNotifications.LocalNotification>());

        LCSNotifications.LocalNotification temp = new LCSNotifications.LocalNotification();
        temp.alertBody = alarmText;
        temp.fireDate = cal.getTimeInMillis();
        temp.finalDate = cal.getTime();
        temp.soundPath = soundPath;
        temp.notificationImage = notificationImage;
        temp.action = action;
        temp.parameters = actionParameters;
        temp.active = true;
        temp.repeatPattern = repeatPattern;
        temp.uid = "" + reqCode;
        notifs.add(temp);

        ACoreServices.addToSharedPreferences("appc_notifs", notifs);
        try {
           LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("notificationsChangedNotifications"));
           } catch (Exception e) {
           e.printStackTrace();
        }

    }


	/*
	 * spn_d_b_ schedule local push notification
		
		$0=message
		$1=date
		$2=minutes before
	 */
    public void spn_d_b_(ArrayList<String> args) {
        Intent intent = new Intent(parentActivity, AlarmReceiver.class);
        intent.putExtra("alarm_message", args.get(0));
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
            // A date not in "yyyy-MM-dd HH:mm:ss" form throws ParseException. The error is logged
            // and nothing is scheduled.
            Date data = dateFormat.parse(args.get(1));

            Calendar cal = Calendar.getInstance();
            cal.setTime(data);
            // This adds the integer hour count from UtilitiesClass.getTimezone() to the parsed
            // time.
            cal.add(Calendar.HOUR_OF_DAY, Integer.parseInt(UtilitiesClass.getTimezone()));
            cal.add(Calendar.MINUTE, -(int)Float.parseFloat(args.get(2)));
            // Casting milliseconds to int keeps the low 32 bits, so the value may be negative.
            // Integer.parseInt in cpn_ still reads it back.
            int reqCode = (int)System.currentTimeMillis();
            intent.putExtra("uid",""+reqCode);

            PendingIntent sender = PendingIntent.getBroadcast(parentActivity, (int)reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Get the AlarmManager service
            AlarmManager am = (AlarmManager) parentActivity.getSystemService(Context.ALARM_SERVICE);

            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);


            ArrayList<LCSNotifications.LocalNotification> notifs = (ArrayList<LCSNotifications.LocalNotification>) ACoreServices.getFromSharedPreferences("appc_notifs", new ArrayList<LCSNotifications.LocalNotification>());


            LCSNotifications.LocalNotification temp = new LCSNotifications.LocalNotification();
            temp.alertBody = args.get(0);
            temp.fireDate = cal.getTimeInMillis();
            temp.finalDate = data;
            temp.uid = "" + reqCode;
            notifs.add(temp);


            ACoreServices.addToSharedPreferences("appc_notifs", notifs);
            try {
                LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("notificationsChangedNotifications"));
            } catch (Exception e) {

            }
        } catch (ParseException e) {
            DebugClass.Log("Cannot set local push notification: " + e);
        }

    }

    /*
     * cpn_ cancel local push notification
     *
     * $0=UID
     */
    public void cpn_(ArrayList<String> args) {
        // This local list shadows the elements field.
        ArrayList<LCSNotifications.LocalNotification> elements = (ArrayList<LCSNotifications.LocalNotification>) ACoreServices.getFromSharedPreferences("appc_notifs", new ArrayList<LCSNotifications.LocalNotification>());
        for (int i = 0; i < elements.size(); i++) {
            LCSNotifications.LocalNotification aNotif = elements.get(i);
            if (aNotif.uid.equals(args.get(0))) {
                // Cancelling needs an equal Intent (same component; extras are ignored when
                // matching) and the same request code, which is the stored uid.
                Intent intent = new Intent(parentActivity, AlarmReceiver.class);
                intent.putExtra("alarm_message", aNotif.alertBody);
                PendingIntent sender = PendingIntent.getBroadcast(parentActivity, Integer.parseInt(aNotif.uid), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) parentActivity.getSystemService(Context.ALARM_SERVICE);
                am.cancel(sender);
                DebugClass.Log("LOCAL_ALARMS: cancelled alarm");
                // The notification is kept but marked inactive and moved to the end of the list.
                // The break right after this leaves the loop before the changed list is read
                // again.
                elements.remove(aNotif);
                aNotif.active=false;
                elements.add(aNotif);
                ACoreServices.addToSharedPreferences("appc_notifs", elements);
                break;
            }
        }
        try {
            LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("notificationsChangedNotifications"));
        } catch (Exception e) {

        }

    }

}
