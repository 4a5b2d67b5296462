package com.minevel.GenericViews;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.minevel.AdManager.AdManager;
import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.CoreGlobalSettings;
import com.minevel.CoreServices.DebugClass;
import com.minevel.DataManagement.DataSourceDelegate;
import com.minevel.Dolphin.R;
import com.minevel.LocalContentSources.LocalContentSource;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.AudioManager;
import com.minevel.Utilities.InternalFileProvider;
import com.minevel.Utilities.JsonVideoPlayer;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.VideoPlayer;
import com.minevel.Views.CustomMenu;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base controller for a screen, built on RelativeLayout.
 */
public abstract class GenericViewController extends RelativeLayout implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener {
    public MainActivity parentActivity;
    public String avi;
    public HashMap<String, Object> configs=null;
    public boolean firstRun=true;
    public WidgetViewController widgetParent=null;
    public int selectedItem=-1;
    public boolean ignoreNavigationConfigs=false;
    LinearLayout leftNavigation;
    LinearLayout centerInCenterNavigation;
    LinearLayout rightNavigation;
    RelativeLayout navigationBarLayout;
    public ArrayList<HashMap<String,Object>> elements;
    ArrayList<HashMap<String,Object>> sections;
    ArrayList<HashMap<String,Object>> visibleActions;
    float currentAlpha=1.0f;
    public CustomMenu mMenu=null;
    long latestBackgroundEntry=-1;
    public AdManager adManager=null;
    LocalContentSource cs;
    View childView;
    private static boolean shouldReloadOnAppear=false;

    /////////
    ////////// GENERIC SMS/EMAIL/TEL LOGIC
    /////////

    @SuppressLint("InlinedApi")
    public void sms_b_(ArrayList<String> args) {
        String body=args.get(1);

        // A null number becomes "", which opens the composer with no recipient.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", args.get(0) != null ? args.get(0) : "", null));
        if (body != null && body.length()>0) {
            intent.putExtra("sms_body", body);
        }

        intent.putExtra("compose_mode", true);
        // The flag differs by API level: below 21 the older flag is used, and from 21 NEW_DOCUMENT
        // opens the target as its own document task.
        if (Build.VERSION.SDK_INT < 21) {
            //noinspection deprecation
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }

        // Checking for a handler first means the user sees an alert instead of an
        // ActivityNotFoundException.
        List<ResolveInfo> res = parentActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (res.size()>0) {
            parentActivity.startActivity(intent);
        } else {
            alert_(new ArrayList<>(Arrays.asList(localizedString("Device can not send text messages"))));
        }
    }

    @SuppressLint("InlinedApi")
    public void sms_(ArrayList<String> args) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", args.get(0) != null ? args.get(0) : "", null));
        intent.putExtra("compose_mode", true);
        if (Build.VERSION.SDK_INT < 21) {
            //noinspection deprecation
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }

        List<ResolveInfo> res = parentActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (res.size()>0) {
            parentActivity.startActivity(intent);
        } else {
            alert_(new ArrayList<>(Arrays.asList(localizedString("Device can not send text messages"))));
        }
    }

    public void smsd_b_(ArrayList<String> args) {
        // smsSentReceiver is registered again on each call. It listens for the "SMS_SENT"
        // broadcast that the PendingIntent below fires when sending finishes.
        parentActivity.registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"));
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(args.get(0) != null ? args.get(0) : "", null, args.get(1) != null ? args.get(1) : "", PendingIntent.getBroadcast(parentActivity, 0, new Intent("SMS_SENT"), 0), null);
    }

    @SuppressLint("InlinedApi")
    public void e_t_b_gid_(ArrayList<String> args) {
        // SEND_MULTIPLE is used so that EXTRA_STREAM can hold a list of attachments.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {args.get(0)});
        if (args.size()>1 && args.get(1)!=null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, args.get(1));
        }
        if (args.size()>2 && args.get(2)!=null) {
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(args.get(2)));
        }
        if (args.size()>3 && args.get(3)!=null) {
            // The provider location must be set before the URIs are built, so they resolve inside
            // the form's folder. For example, id "7" gives the internal files dir plus "form-7/".
            InternalFileProvider.imgsLocation=CoreGlobalSettings.getIntFilesDir()+"form-"+args.get(3)+"/";
            HashMap<String,Object> imgs=UtilitiesClass.dataForFormOriginal((String)args.get(3));
            ArrayList<Uri> uris=new ArrayList<>();
            for (Map.Entry<String, Object> entry : imgs.entrySet()) {
                String key = entry.getKey();
                if (((String)entry.getValue()).equals("&A-IMG&")) {
                    uris.add(Uri.withAppendedPath(Uri.parse("content://" + InternalFileProvider.AUTHORITY), key + ".jpg"));
                }
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        try {
            if (Build.VERSION.SDK_INT < 21) {
                //noinspection deprecation
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            parentActivity.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(parentActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("InlinedApi")
    public void e_t_b_(ArrayList<String> args) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {args.get(0)});
        if (args.size()>1 && args.get(1)!=null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, args.get(1));
        }
        if (args.size()>2 && args.get(2)!=null) {
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(args.get(2)));
        }
        try {
            if (Build.VERSION.SDK_INT < 21) {
                //noinspection deprecation
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            parentActivity.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(parentActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("InlinedApi")
    public void e_t_(ArrayList<String> args) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {args.get(0)}); // recipients
        intent.putExtra(Intent.EXTRA_SUBJECT, args.get(1));
        try {
            if (Build.VERSION.SDK_INT < 21) {
                //noinspection deprecation
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            parentActivity.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(parentActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("InlinedApi")
    public void e_(ArrayList<String> args) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {args.get(0)}); // recipients
        try {
            if (Build.VERSION.SDK_INT < 21) {
                //noinspection deprecation
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            parentActivity.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(parentActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("InlinedApi")
    public void call_(ArrayList<String> args) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // Spaces are stripped, so "555 123" dials "tel:555123". Any failure, including a
            // missing call permission, is swallowed and nothing is shown.
            callIntent.setData(Uri.parse("tel:"+args.get(0).replace(" ", "")));
            if (Build.VERSION.SDK_INT < 21) {
                //noinspection deprecation
                callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            } else {
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            parentActivity.startActivity(callIntent);
        }
        catch (Exception e) {
        }
    }

    /////////
    ///////// NAVIGATION LOGIC
    /////////

    public void pop(ArrayList<String> args) {
        // The call is routed to the widget parent unless navigation configs are ignored.
        // Otherwise, back is triggered only when the view stack is non-empty.
        if (widgetParent!=null && !ignoreNavigationConfigs) {
            widgetParent.pop(this);
        } else {
            if (parentActivity.viewStack!=null && parentActivity.viewStack.size() > 0) {
                parentActivity.onBackPressed();
            }
        }
    }

    public void poptr(ArrayList<String> args) {
        if (widgetParent!=null && !ignoreNavigationConfigs) {
            widgetParent.poptr(avi);
        } else {
            if (parentActivity.viewStack!=null && parentActivity.viewStack.size() > 0) {
                parentActivity.poptr();
            }
        }
    }

    public void popt_(ArrayList<String> args) {
        if (widgetParent!=null && !ignoreNavigationConfigs) {
            widgetParent.popt_(avi, args.get(0));
        } else {
            if (parentActivity.viewStack!=null && parentActivity.viewStack.size() > 0) {
                parentActivity.popt_(args.get(0));
            }
        }
    }

    public void toggleEQWButton() {
        if (navigationBarLayout!=null) {
            // The containers are emptied before the buttons are re-added, so the buttons are not
            // duplicated.
            if (leftNavigation!=null)
                leftNavigation.removeAllViews();
            if (centerInCenterNavigation!=null)
                centerInCenterNavigation.removeAllViews();
            if (rightNavigation!=null)
                rightNavigation.removeAllViews();

            addNavigationbarButtons();

            navigationBarLayout.postInvalidate();
        }
    }


    ////////////
    ////////////  AUDIO MANAGER LOGIC
    ////////////



    public void mpaaq(ArrayList<String> args) {
        GlobalSettings.mediaController.addSongs(elements, false);
    }

    public void mpaa(ArrayList<String> args) {
        mpaaq(args);
        tmp(null);
    }

    public void mpraq(ArrayList<String> args) {
        GlobalSettings.mediaController.addSongs(elements, true);
    }

    public void mpra(ArrayList<String> args) {
        mpraq(args);
        tmp(null);
    }

    public void mprpq(ArrayList<String> args) {
        mpraq(args);
        // selectedItem is -1 when nothing is selected, so nothing is played.
        if (selectedItem>=0) {
            GlobalSettings.mediaController.playSong(selectedItem);
        }
    }

    public void mprp(ArrayList<String> args) {
        mpra(args);
        if (selectedItem>=0) {
            GlobalSettings.mediaController.playSong(selectedItem);
        }
    }

    public void apq(ArrayList<String> args) {
        if (selectedItem>=0) {
            GlobalSettings.mediaController.addSong(elements.get(selectedItem));
        }
    }

    public void ap(ArrayList<String> args) {
        apq(args);
        tmp(null);
    }

    public void anp(ArrayList<String> args) {
        ap(args);
        // playLast is called even when nothing was added, for example when no item is selected.
        GlobalSettings.mediaController.playLast();
    }

    public void anpq(ArrayList<String> args) {
        apq(args);
        GlobalSettings.mediaController.playLast();
    }

    public void apq_(ArrayList<String> args) {

        int index=Integer.parseInt(args.get(0));
        // An index at or beyond the size adds nothing, but the play variants still call playLast.
        if (elements.size()>index) {
            GlobalSettings.mediaController.addSong(elements.get(index));
        }
    }

    public void ap_(ArrayList<String> args) {
        apq_(args);
        tmp(null);
    }

    public void anp_(ArrayList<String> args) {
        ap_(args);
        GlobalSettings.mediaController.playLast();
    }

    public void anpq_(ArrayList<String> args) {
        apq_(args);
        GlobalSettings.mediaController.playLast();
    }

    public void amq_d_m_i_l_(ArrayList<String> args) {
        // Arguments 0 to 3 are stored as-is. A null in argument 4 is stored as "".
        HashMap<String,Object> song=new HashMap<>();
        song.put("n", (String) args.get(0));
        song.put("d", (String) args.get(1));
        song.put("m", (String) args.get(2));
        song.put("i", (String) args.get(3));
        song.put("itms", args.get(4)!=null?(String)args.get(4):"");
        GlobalSettings.mediaController.addSong(song);
    }

    public void am_d_m_i_l_(ArrayList<String> args) {
        amq_d_m_i_l_(args);
        tmp(null);
    }

    public void amnpq_d_m_i_l_(ArrayList<String> args) {
        amq_d_m_i_l_(args);
        GlobalSettings.mediaController.playLast();
    }

    public void amnp_d_m_i_l_(ArrayList<String> args) {
        am_d_m_i_l_(args);
        GlobalSettings.mediaController.playLast();
    }

    public void tmp(ArrayList<String> args) {
        // Any open player is dismissed first, so only one is shown at a time.
        if (GlobalSettings.audioManager !=null) {
            GlobalSettings.audioManager.dismiss();
            GlobalSettings.audioManager =null;
        }

        GlobalSettings.audioManager =new AudioManager(parentActivity);
        GlobalSettings.audioManager.show();
    }

    public void prev(ArrayList<String> args) {
        GlobalSettings.mediaController.playPrevious();
    }

    public void next(ArrayList<String> args) {
        GlobalSettings.mediaController.playNext();
    }

    public void mpclr(ArrayList<String> args) {
        GlobalSettings.mediaController.removeAllSongs();
    }

    public void play(ArrayList<String> args) {
        GlobalSettings.mediaController.togglePlay();
    }

    ////////////
    ////////////  OTHER METHODS
    ////////////

    public void setalpha_d_(ArrayList<String> args) {
        AlphaAnimation aa = new AlphaAnimation(currentAlpha, Float.valueOf(args.get(0)));
        // Duration is given in seconds. For example, "0.5" becomes 500 ms.
        aa.setDuration((int)(Float.valueOf(args.get(1))*1000));
        // setFillAfter keeps the final alpha after the animation ends, and currentAlpha is updated
        // so the next fade starts from it.
        aa.setFillAfter(true);
        startAnimation(aa);
        currentAlpha=Float.valueOf(args.get(0));
        // Only an exact 0 hides the view with GONE; any other value shows it.
        if (currentAlpha==0.0f) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }

    }

    public void setElementsAndContinue(ArrayList<HashMap<String,Object>> retrievedElements, ArrayList<HashMap<String,Object>> parsedSections) {
        elements=retrievedElements;
        if (elements!=null) {
            // Tags are processed before "listPosition" is set, and each element records its index
            // in the list.
            processTagsArray(elements);
            for (int i = 0; i < elements.size(); i++) {
                elements.get(i).put("listPosition", i);
            }
            DebugClass.Log("Set new elements from LCS: " + elements.toString());
        }

        if (parsedSections!=null) {
            sections=parsedSections;
        } else {
            sections=new ArrayList<>();
            HashMap<String,Object> temp=new HashMap<>();
            temp.put("elementsCount", elements!=null ? elements.size() : 0);
            sections.add(temp);
        }
        processTagsArray(sections);

        configureChild();

        // The action is run only when "lcsfa" is configured, and it is read from keys with the
        // "lcsf" prefix.
        if (getVarValueString(configs,configs,"lcsfa",null)!=null) {
            new ActionManager().performAction(ActionManager.alternativeActionFromDictionaryWithPrefix(configs,"lcsf"),this);
        }
        if (childView!=null) {
            childView.setVisibility(VISIBLE);
            // The child is added to the layout only while firstRun is set. Later calls only make
            // it visible again and refresh the elements.
            if (firstRun) {
                // With "nbtl" set to "yes", the child fills the whole area. The navigation bar is
                // then raised above it so that the bar stays on top.
                if (getVarValueString(configs, configs, "nbtl", "no").equals("yes")) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    childView.setLayoutParams(params);
                    childView.setId(R.id.childView);
                    addView(childView);
                    if (navigationBarLayout!=null) {
                        navigationBarLayout.bringToFront();
                    }
                } else {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    boolean nb=false;
                    if (navigationBarLayout != null) {
                        nb=true;
                    }

                    boolean adUp=false;
                    boolean adDown=false;
                    if (adManager!=null) {
                        // "adp" defaults to "bottom", so any ad manager without that setting
                        // places the ad below the content.
                        if (getVarValueString(configs, configs, "adp", "bottom").equals("top")) {
                            adUp = true;
                        } else {
                            adDown = true;
                        }
                    }

                    // The top edge sits below the ad when the ad is at the top, otherwise below
                    // the title bar if one exists.
                    if (adUp) {
                        params.addRule(RelativeLayout.BELOW, R.id.adwhirl_layout);
                    } else if (nb) {
                        params.addRule(RelativeLayout.BELOW, R.id.myTitleBarLayout);
                    }

                    // The bottom edge sits above the first of these that applies: the bottom ad;
                    // the toolbar when "tlv" is "yes" and a menu exists; or the tab bar when "tbv"
                    // (default "yes") is set and a tab bar exists.
                    if (adDown) {
                        params.addRule(RelativeLayout.ABOVE, R.id.adwhirl_layout);
                    } else if (getVarValueString(configs, configs, "tlv", "no").equals("yes") && mMenu != null) {
                        params.addRule(RelativeLayout.ABOVE, R.id.toolbar_layout);

                    } else if (getVarValueString(configs, configs, "tbv", "yes").equals("yes") && GlobalSettings.tabBarView != null) {
                        params.addRule(RelativeLayout.ABOVE, R.id.tabbar_layout);
                    }

                    childView.setLayoutParams(params);
                    childView.setId(R.id.childView);
                    addView(childView);
                }
            }
            refreshElements();

            // The local content source is released once the child has been configured and
            // refreshed.
            cs=null;
        }
    }

    public void pv_(ArrayList<String> args) {
        Intent i = new Intent(parentActivity, VideoPlayer.class);
        i.putExtra("url", args.get(0));
        parentActivity.startActivity(i);
    }

    public void pvconf_(ArrayList<String> args) {
        Intent i = new Intent(parentActivity, JsonVideoPlayer.class);
        i.putExtra("url", args.get(0));
        parentActivity.startActivity(i);
    }

    ///Check if to continue reloading/autorefreshing the screen
    public boolean shouldAutorefresh() {
        return true;
    }

    public void enterBackground() {
        latestBackgroundEntry= System.currentTimeMillis();
        if (adManager!=null) {
            adManager.pauseAds();
        }
    }

    public void exitBackground() {
        // -1 means enterBackground never ran. In that case, refresh, analytics and visible actions
        // are skipped, but ads are still resumed.
        if (latestBackgroundEntry!=-1) {
            if (shouldAutorefresh()) {
                // Elapsed time is converted to minutes and compared with "ct", which falls back to
                // the global cache timeout. For example, 90,000 ms is 1.5 minutes, which exceeds a
                // "ct" of 1. A refresh also needs "roa" set to "yes" and a live connection.
                if ((System.currentTimeMillis() - latestBackgroundEntry) / 60000.0f > getVarValueInteger(configs, configs, "ct", CoreGlobalSettings.getCacheTimeout())) {
                    if (getVarValueString(configs, configs, "roa", "no").equals("yes")) {
                        if (UtilitiesClass.internetConnected()) {
                            refresh(null);
                        }
                    }
                }
            }
            // Analytics and the visible actions run on every return from background, whether or
            // not a refresh happened.
            trackAnalytics();
            if (visibleActions!=null) {
                for (int i=0; i<visibleActions.size(); i++) {
                    ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(visibleActions.get(i)), this);
                }
            }
        }
        if (adManager!=null) {
            adManager.resumeAds();
        }
    }

    public void trackAnalytics() {
        // Page views are logged unless "logpv" is set to something other than "yes".
        if (getVarValueString(configs, configs, "logpv", "yes").equals("yes")) {
            GlobalSettings.currentSession.addPages(avi);

            if (GlobalSettings.analytics != null) {
                if (configs.get("title")!=null) {
                }
            }
        }
    }

    public void analyticsReceived(ArrayList<String> args) {
    }

    public void finalizeChildConfiguration() {
    }

    public void addElementToFavorites(HashMap<String, Object> element, String category, String key, String type, boolean alert, boolean toggle, boolean increment) {
        // Empty category, key and type strings become null, so that "" behaves exactly like an
        // absent value in the lookup and in what gets stored.
        if (category!=null && category.equals("")) {
            category=null;
        }

        if (key!=null && key.equals("")) {
            key=null;
        }

        if (type!=null && type.equals("")) {
            type=null;
        }

        // The store key is "appc_favs" plus the category, or plus the element's "cat" when no
        // category is given. For example, category "news" gives "appc_favsnews". With neither set,
        // every such item shares the plain "appc_favs" list.
        String categoryName = "appc_favs" + (category==null?getVarValueString(element, element, "cat", ""):category);
        ArrayList<HashMap<String,Object>> favs=(ArrayList<HashMap<String,Object>>)ACoreServices.getFromSharedPreferences(categoryName, new ArrayList<HashMap<String,Object>>());

        boolean alreadyFavd=false;
        int favIndex=0;
        for (int i=0; i<favs.size(); i++) {
            HashMap<String,Object> fv=favs.get(i);
            if (fv.get("itm")!=null && element.get("itm")!=null) {
                if (getString(fv, "itm").equals(getString(element, "itm"))) {
                    // An item counts as already saved when its "itm" matches and either the stored
                    // entry has no key or both keys are equal. A stored entry without a key
                    // therefore matches any key. Elements without "itm" never match, so they are
                    // always appended.
                    if ((fv.get("appc_favs_key")!=null && key!=null && getString(fv, "appc_favs_key").equals(key)) || fv.get("appc_favs_key")==null) {
                        alreadyFavd = true;
                        favIndex = favs.indexOf(fv);
                        break;
                    }
                }
            }
        }
        if (alreadyFavd) {
            if (alert) {
                ArrayList<String> alertString = new ArrayList<>();
                alertString.add(getVarValueLocalizedString(configs, configs, "favat", "Item already in your favorites list!"));
                alert_(alertString);
            }

            // Increment takes precedence over toggle, but only when the element carries a
            // non-empty "qt". Otherwise a toggle removes the saved entry, and with neither flag
            // the list is left unchanged.
            if (increment && !getVarValueString(element, element, "qt", "").equals("")) {
                HashMap<String, Object> fv = favs.get(favIndex);
                float newValue=0.0f;
                try {
                    // If either quantity fails to parse, newValue stays 0 and "0" is stored.
                    newValue = getVarValueFloat(fv, fv, "qt", 0.0f) + getVarValueFloat(element, element, "qt", 0.0f);
                } catch (Exception e) {
                }
                // The pattern gets one '#' per "qtdec" decimal. For example, qtdec 2 gives "#.##",
                // and 1.5 + 2.25 is stored as "3.75". With qtdec 0 the pattern is "#", so the same
                // sum is stored as "4".
                String format="#";
                if (getVarValueInteger(element, element, "qtdec", 0)>0) {
                    format+=".";
                    for (int i=0;i<getVarValueInteger(element, element, "qtdec", 0);i++) {
                        format+="#";
                    }
                }
                // The quantity is stored back as a formatted String, not as a number.
                fv.put("qt", new DecimalFormat(format).format(newValue));
                ACoreServices.addToSharedPreferences(categoryName, favs);
                try {
                    LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("favoritesChangedNotifications"));
                } catch (Exception e) {}
                if (shouldReloadOnAppear)
                    reloadData();
            } else if (toggle) {
                favs.remove(favIndex);
                ACoreServices.addToSharedPreferences(categoryName, favs);
                try {
                    LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("favoritesChangedNotifications"));
                } catch (Exception e) {}
                if (shouldReloadOnAppear)
                    reloadData();
            }
        } else {
            // The caller's own map is updated and stored. An existing key or type on the element
            // is kept and not overwritten.
            if (!element.containsKey("appc_favs_key"))
                element.put("appc_favs_key", key);
            if (!element.containsKey("appc_favs_type"))
                element.put("appc_favs_type", type);
            favs.add(element);
            ACoreServices.addToSharedPreferences(categoryName, favs);
            if (alert) {
                ArrayList<String> alertString = new ArrayList<>();
                alertString.add(getVarValueLocalizedString(configs, configs, "favt", "Item added to favorites!"));
                alert_(alertString);
            }

            try {
                LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("favoritesChangedNotifications"));
            } catch (Exception e) {}
            if (shouldReloadOnAppear)
                reloadData();
        }
    }

    public void favel_c_k_t_a_t_i_(ArrayList<String> args) {
        // The index must be below elements.size(). For example, with 3 elements, index 3 is
        // rejected.
        if (elements.size()<Integer.parseInt(args.get(0))+1) {
            DebugClass.Log("Index exceeds number of elements");
            return;
        }
        // Only the literal "1" means true for the alert, toggle and increment flags; any other
        // value means false.
        addElementToFavorites(elements.get(Integer.parseInt(args.get(0))), args.get(1), args.get(2), args.get(3), args.get(4).equals("1") ? true : false, args.get(5).equals("1") ? true : false, args.get(6).equals("1") ? true : false);
    }
}
