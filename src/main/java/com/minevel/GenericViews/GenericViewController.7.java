package com.minevel.GenericViews;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.CoreGlobalSettings;
import com.minevel.CoreServices.DebugClass;
import com.minevel.CoreServices.SecuredStorage;
import com.minevel.DataManagement.DataRequest;
import com.minevel.DataManagement.DataSource;
import com.minevel.DataManagement.DataSourceDelegate;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.Action;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.DeepLink;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.MusicService;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.CustomMenu;
import com.minevel.Views.CustomMenuItem;
import com.minevel.ViewsCustomFont.TextViewCustomFont;
import com.makeramen.RoundedImageView;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base view for screens. It acts as the data source delegate and the menu listener, and its
 * underscore-suffixed methods take their parameters as a list of strings.
 */
public abstract class GenericViewController extends RelativeLayout implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener{
    public MainActivity parentActivity;

    public ArrayList<HashMap<String, Object>> elements;

    //config elements
    public HashMap<String, Object> configs = null;

    //data to be attached to requests
    HashMap<String, Object> attachedRequestData = null;

    //indicator wether or not to warp data with location
    public boolean locationRequestData = false;

    //accuracy of the location data
    public int locationRequestAccuracy = 2;

    //parent widget
    public WidgetViewController widgetParent = null;
    //the selected item (if applicable)
    public int selectedItem = -1;
    //dispatching of the object to a certain view inside of a remotelistview
    public String dispatch = null;

    //button arrays
    ArrayList<HashMap<String, Object>> toolBarButtons = null;
    ArrayList<HashMap<String, Object>> navBarButtons = null;

    //views parent
    public GenericViewController parent;

    //if the view is modal
    public boolean isModal = false;

    //navigation bar views
    LinearLayout leftNavigation;
    LinearLayout centerInCenterNavigation;
    LinearLayout rightNavigation;

    //the title of the navigation bar
    TextViewCustomFont navigationBarTitle;

    //the size of the view
    public int width, height;

    public String avi;

    //toolbar menu items
    ArrayList<CustomMenuItem> toolBarMenuItems = null;

    //navigation stack identifier
    public String navz = "";

    /**
     * Request source that refreshWithHud reloads.
     */
    public String paramXml;

    //section manage
    ArrayList<HashMap<String, Object>> sections;

    public void removeSwap(String btnClicked){
        // navBarButtons has no null check below, so it must be set before this runs.
        if(toolBarButtons != null && toolBarMenuItems != null) {
            for (int i = 0; i < toolBarButtons.size(); i++) {
                HashMap<String, Object> tempButton = toolBarButtons.get(i);
                // Toolbar buttons and menu items are paired by index, so both lists must be in the
                // same order and toolBarMenuItems must hold at least as many entries as
                // toolBarButtons.
                CustomMenuItem cmi = toolBarMenuItems.get(i);
                String actionTemp = getVarValueString(tempButton, tempButton, "a", "");

                if (actionTemp.equals(btnClicked)) {
                    //set the new caption
                    cmi.setCaption(getVarValueLocalizedString(tempButton, tempButton, "t", ""));

                    //set the new image
                    cmi.setImageLink(getVarValueString(tempButton, tempButton, "i", null));
                }
                // Every toolbar item leaves swap state here, not only the one whose action matches
                // btnClicked.
                cmi.removeSwap();
            }
        }


        //navigation bar buttons
        for(int i = 0; i < navBarButtons.size(); i++){
            HashMap<String, Object> tempButton = navBarButtons.get(i);
            String actionTemp = getVarValueString(tempButton, tempButton, "a", "");
            RelativeLayout rl;


            if(actionTemp.equals(btnClicked)) {
                int buttonID = getInteger(tempButton, "buttonID");
                // The button's view is looked up by its buttonID tag in the left, center and right
                // containers in that order; the first match wins, so the tag must exist in one of
                // them.
                if((rl = (RelativeLayout) leftNavigation.findViewWithTag(buttonID)) == null){
                    if((rl = (RelativeLayout) centerInCenterNavigation.findViewWithTag(buttonID)) == null){
                        rl = (RelativeLayout) rightNavigation.findViewWithTag(buttonID);
                    }
                }

                // Only the parts the button's view actually has are updated; a text-only button
                // skips the image and an icon-only button skips the caption.
                if(rl.findViewById(android.R.id.icon) != null && tempButton.get("i") != null) {
                    ImageManager.getInstance().getImage(new ImageManager.ImageRequest(tempButton.get("i").toString(), ((RoundedImageView) rl.findViewById(android.R.id.icon)), true));
                }

                if(rl.findViewById(android.R.id.text1) != null && tempButton.get("t") != null) {
                    ((TextViewCustomFont) rl.findViewById(android.R.id.text1)).setCustomText(localizedString(tempButton.get("t").toString()));
                }

                // Resetting the flag makes the next toggleSwap show the alternate values again.
                tempButton.put("swapped", "false");
            }
        }


    }

    //swap state
    public void toggleSwap(String btnClicked){
        //toolbar buttons
        if(toolBarButtons != null && toolBarMenuItems != null) {
            // Toolbar items track swap state themselves through getSwapState, unlike nav bar
            // buttons, which use the "swapped" entry.
            for (int i = 0; i < toolBarButtons.size(); i++) {
                HashMap<String, Object> tempButton = toolBarButtons.get(i);
                CustomMenuItem cmi = toolBarMenuItems.get(i);
                String actionTemp = getVarValueString(tempButton, tempButton, "a", "");


                if (actionTemp.equals(btnClicked)) {
                    //either is swap state is on, revert back
                    if(cmi.getSwapState()){
                        //set the new caption
                        cmi.setCaption(getVarValueLocalizedString(tempButton, tempButton, "t", ""));

                        //set the new image
                        cmi.setImageLink(getVarValueString(tempButton, tempButton, "i", null));

                        cmi.removeSwap();
                    }
                    else{
                        //set the new caption
                        cmi.setCaption(getVarValueLocalizedString(tempButton, tempButton, "t2", ""));

                        //set the new image
                        cmi.setImageLink(getVarValueString(tempButton, tempButton, "i2", null));

                        cmi.addSwap();
                    }
                }
            }
        }


        //navigation bar buttons
        for(int i = 0; i < navBarButtons.size(); i++){
            HashMap<String, Object> tempButton = navBarButtons.get(i);
            String actionTemp = getVarValueString(tempButton, tempButton, "a", "");
            RelativeLayout rl;


            if(actionTemp.equals(btnClicked)) {
                int buttonID = getInteger(tempButton, "buttonID");
                if((rl = (RelativeLayout) leftNavigation.findViewWithTag(buttonID)) == null){
                    if((rl = (RelativeLayout) centerInCenterNavigation.findViewWithTag(buttonID)) == null){
                        rl = (RelativeLayout) rightNavigation.findViewWithTag(buttonID);
                    }
                }


                // Nav bar buttons keep their swap state as the string "true" or "false" in the
                // button map; a missing flag counts as "false", so the first toggle shows "t2" and
                // "i2".
                if(getVarValueString(tempButton, tempButton, "swapped", "false").equals("false")){
                    if(rl.findViewById(android.R.id.icon) != null && tempButton.get("i2") != null) {
                        ImageManager.getInstance().getImage(new ImageManager.ImageRequest(tempButton.get("i2").toString(), ((RoundedImageView) rl.findViewById(android.R.id.icon)), true));
                    }

                    if(rl.findViewById(android.R.id.text1) != null && tempButton.get("t2") != null) {
                        ((TextViewCustomFont) rl.findViewById(android.R.id.text1)).setCustomText(localizedString(tempButton.get("t2").toString()));
                    }


                    tempButton.put("swapped", "true");
                }
                else{

                    if(rl.findViewById(android.R.id.icon) != null && tempButton.get("i") != null) {
                        ImageManager.getInstance().getImage(new ImageManager.ImageRequest(tempButton.get("i").toString(), ((RoundedImageView) rl.findViewById(android.R.id.icon)), true));
                    }

                    if(rl.findViewById(android.R.id.text1) != null && tempButton.get("t") != null) {
                        ((TextViewCustomFont) rl.findViewById(android.R.id.text1)).setCustomText(localizedString(tempButton.get("t").toString()));
                    }

                    tempButton.put("swapped", "false");
                }
            }
        }
    }


    /**
     * Out-of-range rows give null instead of throwing; with 3 elements only rows 0 to 2 return
     * one.
     */
    public HashMap<String, Object> getElement(int row){
        if(row < 0 || row > elements.size() - 1){
            return null;
        }
        else{
            return elements.get(row);
        }
    }

    /*
    -----------------------------
    ActionDelegate methods
    ----------------------------
    */
    public boolean shouldStartNavigation(){
        // Subclasses override this to veto navigation; it is consulted only when configs has
        // "validate" set to "yes".
        return true;
    }


    public void setNavigationBarTitle(String title){
        if(navigationBarTitle != null) {
            navigationBarTitle.setCustomText(title);
        }
    }


    public void navigateWithArguments(ArrayList<String> arguments, boolean isLocationSensitive, boolean sendSecureKeys, int navigationType){
        navigateWithArguments(arguments, isLocationSensitive, sendSecureKeys, navigationType, false);

    }

    //navigationType: 1 push, 2 modal, 3 replace, 4 replace all
    public void navigateWithArguments(ArrayList<String> arguments, boolean isLocationSensitive, boolean sendSecureKeys, int navigationType, boolean quiet){
        //views that need validation may veto the navigation
        if(getVarValueString(configs, configs, "validate", "no").equals("yes") && !shouldStartNavigation()){
            return;
        }

        // An empty argument list is logged and nothing is navigated.
        if(arguments.size() == 0){
            DebugClass.Log("No navigation URL given!");
            return;
        }

        // Arguments: 0 is the request source, 1 optional raw data, 2 optional form data, 3 the
        // animation, 4 the accuracy, 6 the HUD text.
        String paramsXml = arguments.get(0);
        HashMap<String, Object> data = new HashMap<String, Object>();

        if(arguments.size() > 1 && arguments.get(1) != null){
            data.put("data", arguments.get(1));
        }

        // Form data passed at index 2 takes precedence over the "gid" in configs; the two are
        // never merged. configs must be non-null here.
        if(arguments.size() > 2 && arguments.get(2) != null){
            data.putAll(UtilitiesClass.dataForForm(arguments.get(2)));
        }
        else if(configs.get("gid") != null){
            data.putAll(UtilitiesClass.dataForForm(getString(configs, "gid")));
        }

        if(!CoreGlobalSettings.getForceGetRequests()){
            data.put("view-width", width);
            data.put("view-height", height);
            if(avi != null){
                data.put("referrer", avi);
            }
        }

        // Secure values are merged last, and putAll overwrites, so a stored key named "view-width"
        // or "data" replaces the value set above.
        if(sendSecureKeys){
            HashMap<String, Object> secureStorage = SecuredStorage.getSecuredBundle("datastore");
            if(secureStorage != null){
                data.putAll(secureStorage);
            }
        }

        // An empty payload is sent as no data at all rather than as an empty map.
        if(data.size() == 0){
            data = null;
        }

        NavigatorController nav = new NavigatorController(parentActivity);
        DataRequest request = new DataRequest(paramsXml, nav, localizedString("Loading"));

        if(dispatch != null){
            request.dispatch = dispatch;
        }

        request.data = data;
        request.sendLocation = isLocationSensitive;
        // A missing or null accuracy argument falls back to "1".
        request.accuracy = UtilitiesClass.getAccuracy(arguments.size() > 4 && arguments.get(4) != null ? arguments.get(4) : "1");
        // A custom HUD text is read only when there are exactly 7 arguments; with 6 or 8 the text
        // is "Loading", unlocalized, and index 5 is never read.
        request.hudText = arguments.size() == 7 ? arguments.get(6) : "Loading";

        // Quiet mode overrides any HUD text chosen above.
        if(quiet){
            request.hud = DataRequest.APSHudType.kAPSHudTypeNone;
            request.hudText = "";
        }

        // A null animation is passed on when fewer than 4 arguments are given.
        nav.animation = arguments.size() > 3 ? arguments.get(3) : null;
        nav.request = request;
        nav.delegate = this;

        //a view without its own navigation stack hands the navigation to the closest parent that has one
        if(navz.equals("")){
            // The closest ancestor with a non-empty navz wins; if none has one, this view stays
            // the delegate.
            for(GenericViewController navzParent = parent; navzParent != null; navzParent = navzParent.parent){
                if(!navzParent.navz.equals("")){
                    nav.delegate = navzParent;
                    break;
                }
            }
        }

        nav.isModal = isModal;

        switch(navigationType){
            case 1:
                nav.navigate();
                break;
            case 2:
                // A modal opened from a view that is already modal, with "mr" set in its configs,
                // replaces that modal instead of stacking a second one.
                if(isModal && !getVarValueString(configs, configs, "mr", "").equals("")){
                    nav.replace();
                    break;
                }
                nav.modal();
                break;
            case 3:
                nav.replace();
                break;
            case 4:
                nav.replaceAll();
                break;
            // An unknown navigationType builds the request but never sends it.
            default:
                break;
        }
    }


    public void closeModal(ArrayList<String> arg){
        parentActivity.closeModal();
    }

    /**
     * Dialogs must be built on the UI thread, so callers may invoke this from any thread.
     */
    public void alert_(final ArrayList<String> arg){
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = UtilitiesClass.generateAlertDialog(parentActivity);
                alertDialog.setMessage(localizedString(arg.get(0)));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, localizedString("Ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //ok clicked, nothing needs to happen here
                    }
                });
                // The typeface is set after show() because the dialog's message and button views
                // are only created when it is shown.
                alertDialog.show();
                ((TextView) alertDialog.findViewById(android.R.id.message)).setTypeface(ACoreServices.fontNamed("default"));
                ((TextView) alertDialog.findViewById(android.R.id.button1)).setTypeface(ACoreServices.fontNamed("default"));
            }
        });
    }

    public void alertdebug_(ArrayList<String> arg){
        alert_(arg);
    }

    /**
     * Arguments: 0 title, 1 message, 2 cancel text, 3 OK text, 4 auto-dismiss delay in seconds, 5
     * action, 6 its parameters. At least 6 entries are required, and 7 when an action is given.
     */
    public void alert_t_ct_ot_d_a_pr_(ArrayList<String> arg)
    {
        final String titleText = arg.get(0);
        final String alertText = arg.get(1);
        final String cancelText = arg.get(2);
        final String okText = arg.get(3);
        final String duration = arg.get(4);
        String actionDB = arg.get(5);

        HashMap<String, Object> actionDictionary = null;
        if(actionDB != null){
            actionDictionary = new HashMap<String, Object>();
            actionDictionary.put("a", actionDB);
            String actionPR = arg.get(6);
            if(actionPR != null){
                actionDictionary.put("pr", actionPR);
            }
        }

        final HashMap<String, Object> finalActionDictionary = actionDictionary;
        // With no OK text the cancel text labels the positive button, and with neither it reads
        // "OK". If only a cancel text "No" is given, both buttons read "No" and only the positive
        // one runs the action.
        final String positiveText = (okText == null) ?  (cancelText == null) ? "OK":cancelText:okText;
        final String negativeText = (cancelText == null) ? null:cancelText;

        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog alertDialog = UtilitiesClass.generateAlertDialog(parentActivity);
                alertDialog.setMessage(localizedString(alertText));

                if(titleText != null){
                    alertDialog.setTitle(localizedString(titleText));
                }

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, localizedString(positiveText), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (finalActionDictionary != null) {
                            ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(finalActionDictionary));
                        }
                    }
                });

                if(negativeText != null) {
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, localizedString(negativeText), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //cancel clicked, nothing needs to happen here
                        }
                    });
                }

                alertDialog.show();
                ((TextView) alertDialog.findViewById(android.R.id.message)).setTypeface(ACoreServices.fontNamed("default"));
                ((TextView) alertDialog.findViewById(android.R.id.button1)).setTypeface(ACoreServices.fontNamed("default"));

                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The user may have closed the dialog before the delay ran out.
                        if(alertDialog.isShowing()){
                            alertDialog.dismiss();
                        }
                    }
                };

                // Removing the callback on dismiss stops the timer from acting on a dialog the
                // user already closed.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        handler.removeCallbacks(runnable);
                    }
                });

                // The cast applies before the multiplication, so whole seconds only count: "2.5"
                // becomes 2 and gives 2000 ms, and "0.5" becomes 0 and dismisses on the next pass
                // of the handler.
                handler.postDelayed(runnable, (int)Float.parseFloat(duration) * 1000);
            }
        });
    }

    //executes the avi action
    public void execavi_(ArrayList<String> avi){

        // Every element whose avi matches runs its action, not only the first; elements without an
        // avi are skipped.
        for(HashMap<String, Object> element: elements){
            if(element.get("avi") != null && element.get("avi").equals(avi.get(0))){
                Action action = ActionManager.actionFromDictionary(element);
                if(action != null) {
                    ActionManager.getInstance().performAction(action);
                }
            }
        }
    }


    public void durl_(final ArrayList<String> arg){
        //we match the template from the URL with our deep links, if there is a match, we will call with action
        DeepLink dl = DeepLink.matchDeepLink(GlobalSettings.deepLinks, arg.get(0));

        if(dl != null) {

            // Until the views exist the generated action is queued and not performed right away.
            if (GlobalSettings.waitForViewsExist()) {
                GlobalSettings.actionsWaitingForViewsToLoad.add(dl.generateAction(arg.get(0)));
            } else {

                ActionManager.getInstance().performAction(dl.generateAction(arg.get(0)));
            }
        }
        else{
            DebugClass.Log("No valid template found for this URL: " + arg.get(0));
        }
    }








    public void note_(final ArrayList<String> arg){
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(parentActivity, arg.get(0), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void noteerr_(final ArrayList<String> arg){
        note_(arg);
    }

    //pushes only when an item is selected
    public void s_d_(ArrayList<String> arguments){
        // selectedItem stays -1 until an item is selected, so nothing is pushed before that.
        if(selectedItem >= 0) {
            p_(arguments);
        }
    }

    public void s_(ArrayList<String> arguments){
        s_d_(arguments);
    }



    public void p_(ArrayList<String> arguments){
        navigateWithArguments(arguments, false, false, 1);
    }

    public void pl_(ArrayList<String> arguments){
        navigateWithArguments(arguments, true, false, 1);
    }

    public void pk_(ArrayList<String> arguments){
        navigateWithArguments(arguments, false, true, 1);
    }

    /**
     * Only the URL is kept: data and form slots become null, so the configs "gid" form data is
     * used if present. The animation slot is added only when more than one argument came in. No
     * accuracy is passed, so it falls back to "1".
     */
    public void p_a_(ArrayList<String> arguments){
        ArrayList<String> modifiedArguments = new ArrayList<String>();
        modifiedArguments.add(arguments.get(0));
        modifiedArguments.add(null);
        modifiedArguments.add(null);
        if(arguments.size() > 1) {
            modifiedArguments.add(null);
        }

        navigateWithArguments(modifiedArguments, false, false, 1);
    }

    //quiet push
    public void qp_(ArrayList<String> arguments){
        navigateWithArguments(arguments, false, false, 1, true);
    }

    public void qpl_(ArrayList<String> arguments){
        navigateWithArguments(arguments, true, false, 1, true);
    }

    public void qr_(ArrayList<String> arguments){
        navigateWithArguments(arguments, false, false, 3, true);
    }


    //quiet replace with location
    public void qrl_(ArrayList<String> arguments){
        navigateWithArguments(arguments, true, false, 3, true);
    }

    //Replace
    public void r_(ArrayList<String> arguments){
        navigateWithArguments(arguments, false, false, 3);
    }

    //Replace with location
    public void rl_(ArrayList<String> arguments){
        navigateWithArguments(arguments, true, false, 3);
    }

    //Replace with secure keys
    public void rk_(ArrayList<String> arguments){
        navigateWithArguments(arguments, false, true, 3);
    }


    //Replace all
    public void ra_(ArrayList<String> arguments){
        navigateWithArguments(arguments, false, false, 4);
    }

    //Replace all with location
    public void ral_(ArrayList<String> arguments){
        navigateWithArguments(arguments, true, false, 4);
    }

    //quiet modal
    public void qm_(ArrayList<String> arguments){
        navigateWithArguments(arguments, false, false, 2, true);
    }


    //quite modal with location
    public void qml_(ArrayList<String> arguments){
        navigateWithArguments(arguments, true, false, 2, true);
    }


    //display modal view
    public void m_(ArrayList<String> arguments){
        navigateWithArguments(arguments, false, false, 2);
    }

    //display modal view with location
    public void ml_(ArrayList<String> arguments){
        navigateWithArguments(arguments, true, false, 2);
    }








    /**
     * The process is killed unless media is loading or playing; in test mode it is killed even
     * then, and otherwise only the notification is refreshed.
     */
    public void crash(ArrayList<String> arguments){
        if(GlobalSettings.mediaController != null && GlobalSettings.mediaController.mState != MusicService.State.Loading &&
                    GlobalSettings.mediaController.mState != MusicService.State.Playing) {
            // The music service is stopped before the process is killed.
            if (GlobalSettings.musicServiceIntent != null) {
                parentActivity.stopService(GlobalSettings.musicServiceIntent);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        else if(GlobalSettings.mediaController.mState == MusicService.State.Loading || GlobalSettings.mediaController.mState == MusicService.State.Playing){
            if(GlobalSettings.testMode) {
                if (GlobalSettings.musicServiceIntent != null) {
                    parentActivity.stopService(GlobalSettings.musicServiceIntent);
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            else {
                GlobalSettings.mediaController.updateNotification(GlobalSettings.mediaController.artist, GlobalSettings.mediaController.song, GlobalSettings.mediaController.mState.name());
            }
        }
    }



    /**
     * Reloads paramXml with this view as the delegate; forceRefresh is always set.
     */
    public void refreshWithHud(DataRequest.APSHudType type){
        DataRequest request = new DataRequest(paramXml, this, localizedString("Loading"));

        if(dispatch != null){
            request.dispatch = dispatch;
        }

        request.hud = type;
        request.forceRefresh = true;
        // Attached request data replaces the default payload entirely, so no view size or referrer
        // is added when it is set.
        if(attachedRequestData != null) {
            request.data = attachedRequestData;
        }
        else{
            if(!CoreGlobalSettings.getForceGetRequests()) {
                request.data = new HashMap<String, Object>();
                request.data.put("view-width", width);
                request.data.put("view-height", height);
                if(parent != null) {
                    // The referrer on a refresh is the parent's avi, while a navigation sends this
                    // view's own avi, so in both cases it is the avi of the view that led to the
                    // one being loaded.
                    request.data.put("referrer", parent.avi);
                }
            }
        }
        request.sendLocation = locationRequestData;
        request.accuracy = locationRequestAccuracy;



        DataSource.getInstance().GetData(request);
    }
    //refresh any given url
    public void refresh(ArrayList<String> arguments){
        refreshWithHud(DataRequest.APSHudType.kAPSHudTypeRegular);
    }
    //refresh without hud
    public void qrefresh(ArrayList<String> arguments){
        refreshWithHud(DataRequest.APSHudType.kAPSHudTypeNone);
    }




    //this method removes alle the elements we have and reloads the whole view with empty data
    public void empty(){
        // elements and sections must be non-null; the view is reloaded with both lists empty.
        elements.clear();
        sections.clear();
        reloadData();
    }




    public void pidsaved(ArrayList<String> args){
        ACoreServices.addToSharedPreferences("pushNotificationsActivated", "true");
    }

    public void installsaved(ArrayList<String> args){
        ACoreServices.addToSharedPreferences("installsaved", "true");
    }

    //option to open a weblink in a different browser
    @SuppressLint("InlinedApi")
    public void url_(ArrayList<String> arguments){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(arguments.get(0)));

        // FLAG_ACTIVITY_NEW_DOCUMENT replaces FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET from API 21, so
        // the older flag is used only below that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else {
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        parentActivity.startActivity(browserIntent);
    }


    //special webview controller
    public void surl_(ArrayList<String> arg){
        // This local map hides the configs field; the web view gets a copy, so the field is left
        // as it is.
        HashMap<String, Object> configs = new HashMap<>();

        configs.put("title", "Profile");
        configs.put("rtitle", "yes");
        configs.put("show", "url");
        // The defaults go in first and this view's configs are copied over them, so its own
        // "title", "rtitle" or "show" win; "tlv" is set afterwards and is always "yes".
        configs.putAll(this.configs);

        configs.put("tlv", "yes");
        ArrayList<HashMap<String, Object>> modifiedElements = new ArrayList<>();
        HashMap<String, Object> temp = new HashMap<String, Object>();
        temp.put("url", arg.get(0));
        modifiedElements.add(temp);


        // The toolbar gets three buttons captioned Back, Forward and Reload.
        ArrayList<HashMap<String, Object>> buttons = new ArrayList<>();
        HashMap<String, Object> tempButton = new HashMap<String, Object>();
        tempButton.put("a", "b");
        tempButton.put("p", "t");
        tempButton.put("t", localizedString("Back"));
        tempButton.put("br", "yes");
        buttons.add(tempButton);


        tempButton = new HashMap<String, Object>();
        tempButton.put("a", "f");
        tempButton.put("p", "t");
        tempButton.put("t", localizedString("Forward"));
        tempButton.put("br", "yes");
        buttons.add(tempButton);


        tempButton = new HashMap<String, Object>();
        tempButton.put("a", "r");
        tempButton.put("p", "t");
        tempButton.put("t", localizedString("Reload"));
        tempButton.put("br", "yes");
        buttons.add(tempButton);



        WebViewController profileView = new WebViewController(parentActivity);
        profileView.configs = configs;
        profileView.elements = modifiedElements;

        profileView.buttons = buttons;

        // Inside a widget the push goes through the widget with this view as sender; otherwise the
        // activity pushes it with lastAnimation "0".
        if(widgetParent != null) {
            widgetParent.push(profileView, avi, this);
        }
        else{
            profileView.lastAnimation = "0";
            parentActivity.push(profileView);
        }
    }

}
