/*
 * Turns key-prefixed maps into Action objects and runs each one by reflection on a view controller
 * method that takes an ArrayList of string parameters. The two-argument performAction binds the
 * target, waits for the action's delay on a Timer thread, then moves to the UI thread and calls
 * the one-argument performAction. That method applies its gates in order: internet requirement,
 * confirmation dialog, login, then either a stored-key check or a product entitlement check. It
 * then picks a receiver through a chain of fallbacks and invokes the method, or queues the action
 * under its targetAvi in GlobalSettings.queuedActions. Results are shared through the static
 * lastActionRequester fields and several GlobalSettings fields.
 */
package com.minevel.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.DebugClass;
import com.minevel.CoreServices.SecuredStorage;
import com.minevel.DataManagement.DataRequest;
import com.minevel.DataManagement.HudManager;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.GenericViews.WidgetViewController;
import com.minevel.Main.GlobalSettings;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ActionManager {

    /**
     * Created on the first getInstance call and reused after that, so every caller shares one
     * dispatcher.
     */
    private static ActionManager instance = null;
    /**
     * Set just before each invocation to the avi of the requesting GenericViewController, or to
     * null for any other requester, so the invoked method can see who asked.
     */
    public static String lastActionRequester = null;
    /**
     * When a cell template triggers the action, this holds a copy of the selected element map from
     * the cell's parent controller.
     */
    public static HashMap<String, Object> lastActionRequesterElement = null;

    public static ActionManager getInstance() {
        if(ActionManager.instance == null) {
            ActionManager.instance = new ActionManager();
        }

        return ActionManager.instance;
    }

    /**
     * Each action goes to the delayed two-argument overload with the same target, so nothing runs
     * synchronously inside this loop.
     */
    public void performActions(ArrayList<Action> actions, Object target) {
        for(int i = 0; i < actions.size(); i++) {
            performAction(actions.get(i), target);
        }
    }

    /**
     * Expects action.target to be set already, which the two-argument overload does; the confirm
     * and login gates can end the call early and run the action again later.
     */
    public void performAction(Action action) {
        if (action == null) {
            DebugClass.Log("Request to perform null action. Ending requested execution.");
            return;
        }

        DebugClass.Log("Request to perform action: " + action.action + " with parameters: " + action.params + " on targetAvi: " + action.targetAvi);

        boolean continueExecution = true;

        // With no connection, the action stops here and only its auxiliaryOfflineAction runs,
        // against the same target.
        if (action.executeOnlyWithInternetConnection && !UtilitiesClass.internetConnected()) {
            if (action.auxiliaryOfflineAction != null) {
                performAction(action.auxiliaryOfflineAction, action.target);
            }

            return;
        }

        // The positive button clears confirm before calling again, so the second pass skips this
        // gate; the negative button drops the action. With no current view the confirm is cleared
        // and the action runs without asking.
        if (action.confirm != null) {
            if (GlobalSettings.currentView != null) {
                AlertDialog alertDialog = UtilitiesClass.generateAlertDialog(GlobalSettings.currentView.parentActivity);
                alertDialog.setMessage(GenericViewController.localizedString(action.confirm));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, GenericViewController.localizedString("Ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        action.confirm = null;
                        performAction(action);
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, GenericViewController.localizedString("Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();

                // The fonts are set after show() because the dialog's message and button views
                // only exist once it is shown.
                final TextView message = (TextView) alertDialog.findViewById(android.R.id.message);
                message.setTypeface(ACoreServices.fontNamed("default"));

                final TextView button1 = (TextView) alertDialog.findViewById(android.R.id.button1);
                button1.setTypeface(ACoreServices.fontNamed("default"));

                final TextView button2 = (TextView) alertDialog.findViewById(android.R.id.button2);
                button2.setTypeface(ACoreServices.fontNamed("default"));
            }
            else {
                action.confirm = null;
                performAction(action);
            }

            return;
        }
        else if (action.login != null && action.login.equals("yes") && !GlobalSettings.userManager.isLogged()) {
            DebugClass.Log("Attempting to log user in to continue action...");
            GlobalSettings.userManager.loginAndExecuteAction(action);

            return;
        }

        // The action continues only if the datastore bundle exists and holds storeKey, and, when
        // storeValue is set, the stored value's string equals it. Example: storeKey "vip",
        // storeValue "1", stored 1 gives "1", so it continues; stored 2 runs auxiliaryStoreAction.
        // The product check below runs only when storeKey is null.
        if (action.storeKey != null) {
            HashMap<String, Object> dataStore = SecuredStorage.getSecuredBundle("datastore");

            if (dataStore != null) {
                if (dataStore.get(action.storeKey) == null) continueExecution = false;
                else {
                    if (action.storeValue != null) {
                        if (!dataStore.get(action.storeKey).toString().equals(action.storeValue)) {
                            continueExecution = false;
                        }
                    }
                }
            }
            else continueExecution = false;

            if (continueExecution == false) {
                DebugClass.Log("Key " + action.storeKey + " is required, performing auxiliary action");

                if (action.auxiliaryStoreAction != null) {
                    performAction(action.auxiliaryStoreAction, action.target);
                }
            }
        }
        else if (action.product != null && action.product.length() > 0) {
            // The entitlement bundle is named after the product and provides a "uses" count and an
            // "until" day.
            HashMap<String, Object> bundle = SecuredStorage.getSecuredBundle(action.product);

            if (bundle != null) {
                int uses = GenericViewController.getInteger(bundle, "uses");

                // Formatting and then parsing the current date cuts it to midnight, so the check
                // compares whole days. The entitlement fails on the until day itself, because the
                // two times are then equal.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                try {
                    Date dateNow = sdf.parse(sdf.format(new Date()));
                    Long currentDate = dateNow.getTime();
                    Long endingDate = sdf.parse(GenericViewController.getString(bundle, "until")).getTime();

                    // A uses value of -1 means unlimited and is never decremented. A positive
                    // count is decremented and written back, so 3 becomes 2. A value of 0 or
                    // another negative number blocks the action.
                    if ((uses > 0 || uses == -1) && currentDate < endingDate) {
                        if (uses > 0) {
                            uses--;
                            SecuredStorage.putSecuredBundle(action.product, "uses", uses + "");
                        }
                    }
                    else continueExecution = false;
                } catch (ParseException e) {
                    // On a ParseException continueExecution stays true, so the action goes on as
                    // if the entitlement were valid.
                    e.printStackTrace();
                }
            }
            else continueExecution = false;

            // When blocked, the auxiliary product action runs, the direct-buy flag and this action
            // are stored globally for the purchase flow, and a "getproduct" request is posted with
            // the current view.
            if (continueExecution == false) {
                if (action.auxiliaryProductAction != null)
                    performAction(action.auxiliaryProductAction, action.target);

                if (action.directBuy) {
                    GlobalSettings.directBuy = true;
                } else {
                    GlobalSettings.directBuy = false;
                }

                GlobalSettings.storeAction = action;

                HashMap<String, Object> xAction = new HashMap<String, Object>();
                xAction.put("act", "getproduct");
                xAction.put("product", action.product);

                xActionManager.getInstance().postXActionWithData(xAction, GlobalSettings.currentView, DataRequest.APSHudType.kAPSHudTypeRegular);
            }
        }


        if (!continueExecution) {
            /* Do nothing */
        }
        else {

            // targetView becomes the object whose method gets invoked; the checks below fill it in
            // a fixed order of preference.
            Object targetView = null;
            GenericViewController targetViewController = null;
            boolean targetViewDeterminedFromCurrentView = false;

            // A GenericViewController target's parent is kept as a fallback receiver.
            if (action.target instanceof GenericViewController && ((GenericViewController)action.target).grabParent() != null) {
                targetViewController = ((GenericViewController)action.target).grabParent();
            }

            // Actions from a cell template are meant for the list that owns the cell, with that
            // cell's item selected.
            if (action.target instanceof WidgetViewController && ((WidgetViewController)action.target).isCellTemplate) {
                targetViewDeterminedFromCurrentView = true;
            }

            // Receiver order for an explicit avi: the target itself if its getAvi matches, then
            // the target's parent, then a view inside the widget, then activeViews keyed by avi,
            // then an active view whose navz matches and that has the method.
            if (action.targetAvi != null) {
                DebugClass.Log("Target view requested: " + action.targetAvi);

                try {
                    // getMethod throws when the method is absent, so the catch below covers
                    // targets without getAvi.
                    if (action.target.getClass().getMethod("getAvi") != null) {
                        Method getAviMethod;
                        getAviMethod = action.target.getClass().getMethod("getAvi");

                        if (getAviMethod.invoke(action.target).equals(action.targetAvi)) {
                            targetView = action.target;
                            DebugClass.Log("Forced execution on current view");
                        }
                    }
                } catch (Exception ignored) {
                }

                if (targetView == null && (action.target instanceof GenericViewController && ((GenericViewController)action.target).parent != null && ((GenericViewController)action.target).parent.getAvi().equals(action.targetAvi))) {
                    targetView = ((GenericViewController)action.target).parent;
                    DebugClass.Log("Executing on view parent");
                }

                if (targetView == null) {
                    View wcontroller = null;

                    if (action.target instanceof WidgetViewController) {
                        wcontroller = ((WidgetViewController)action.target).getViewForId(action.targetAvi);

                        if (wcontroller != null) {
                            targetView = wcontroller;
                            DebugClass.Log("Target view within widget");
                        }
                    }

                    if (targetView == null) {
                        // A view found by avi is kept even without the method; the check only
                        // logs, so a missing method surfaces at invocation time.
                        targetView = GlobalSettings.activeViews.get(action.targetAvi);

                        if (targetView == null) {
                            targetView = null;
                            for (GenericViewController controller : GlobalSettings.activeViews.values()) {
                                if (controller.navz.equals(action.targetAvi) && controller.activeView) {

                                    Method m = null;

                                    try {
                                        m = controller.getClass().getMethod(action.action, ArrayList.class);
                                    } catch (Exception ignored) {
                                    }

                                    if (m != null) {
                                        DebugClass.Log("Found requested target view, executing (navz): " + action.action);

                                        targetView = controller;
                                        break;
                                    }
                                }
                            }
                        } else {
                            try {
                                if (targetView.getClass().getMethod(action.action, ArrayList.class) != null) {
                                    DebugClass.Log("Found requested target view, executing");
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    // No receiver for this avi: the action is stored under its avi and this call
                    // ends without hiding the HUD.
                    if (targetView == null) {
                        DebugClass.Log("No target view found or target view does not implement action: " + action.action);

                        // Keep the action until a view with the requested avi becomes available
                        if (GlobalSettings.queuedActions.get(action.targetAvi) == null) {
                            GlobalSettings.queuedActions.put(action.targetAvi, new ArrayList<Action>(Arrays.asList(action)));
                        } else {
                            // The list is taken out, extended and put back, so queued actions stay
                            // in arrival order.
                            ArrayList<Action> actions = GlobalSettings.queuedActions.remove(action.targetAvi);
                            actions.add(action);
                            GlobalSettings.queuedActions.put(action.targetAvi, actions);
                        }

                        return;
                    }
                }
            }

            // A cell action prefers the cell's parent controller when that controller has the
            // method. The tapped cell's index becomes the selected item and a copy of its element
            // is saved.
            if (targetView == null && targetViewDeterminedFromCurrentView && targetViewController != null) {
                Method m = null;
                try {
                    m = targetViewController.getClass().getMethod(action.action, ArrayList.class);
                }
                catch (Exception ignored) {
                }

                if (m != null) {
                    targetView = targetViewController;
                    try {
                        GenericViewController cv = (GenericViewController)targetView;
                        cv.selectedItem = ((WidgetViewController)action.target).cellItemIndex;
                        lastActionRequesterElement = new HashMap<String, Object>(cv.elements.get(cv.selectedItem));
                        DebugClass.Log("Executing on cell parent");
                    } catch (Exception ignored) {
                    }
                }
            }

            // Otherwise the requesting object itself receives the action if it has the method.
            try {
                if (targetView == null && action.target.getClass().getMethod(action.action, ArrayList.class) != null) {
                    targetView = action.target;
                    DebugClass.Log("Executing on current view action: " + action.action);
                }
            } catch (Exception ignored) {}

            // Next comes the requester's parent controller.
            if (targetView == null && targetViewController != null) {

                Method m = null;
                try {
                    m = targetViewController.getClass().getMethod(action.action, ArrayList.class);
                }
                catch (Exception ignored) {
                }

                if (m != null) {
                    targetView = targetViewController;
                    DebugClass.Log("Executing on current view's parent action: " + action.action);
                }
            }

            // Then the first active view in activeViews iteration order that has the method, or
            // that view's widgetParent.
            if (targetView == null) {
                try {
                    for (GenericViewController controller : GlobalSettings.activeViews.values()) {
                        if (!controller.activeView) continue;

                        try {
                            if (controller.getClass().getMethod(action.action, ArrayList.class) != null) {
                                targetView = controller;
                                DebugClass.Log("Found requested target view, executing (firstVisibleView) action: " + action.action);

                                break;
                            }
                        } catch (Exception ignored) {}

                        if (controller.widgetParent != null) {
                            try {
                                if (controller.widgetParent.getClass().getMethod(action.action, ArrayList.class) != null) {
                                    targetView = controller.widgetParent;
                                    DebugClass.Log("Found requested target view, executing (firstVisibleView widgetParent) action: " + action.action);

                                    break;
                                }
                            } catch (Exception ignored) {}
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            try {
                // The main start object is the last fallback.
                if (targetView == null && (GlobalSettings.mainStart != null) && (GlobalSettings.mainStart.getClass().getMethod(action.action, ArrayList.class) != null)) {
                    targetView = GlobalSettings.mainStart;
                    DebugClass.Log("Executing on main view");
                }
            } catch (Exception ignored) {}

            try {
                if (targetView != null) {

                    // The selection is set again from the widget's own parent before invoking, so
                    // the receiver sees the tapped cell's element.
                    if (targetViewDeterminedFromCurrentView && targetViewController != null) {
                        ((WidgetViewController)action.target).parent.selectedItem = ((WidgetViewController)action.target).cellItemIndex;
                        lastActionRequesterElement = new HashMap<String, Object>(((WidgetViewController)action.target).parent.elements.get(((WidgetViewController)action.target).parent.selectedItem));
                    }

                    if (targetViewDeterminedFromCurrentView) {
                        // "%5Bbind%3A" is the URL-encoded form of "[bind:", so encoded params are
                        // decoded before the placeholders are replaced.
                        if (action.params.contains("%5Bbind%3A")) {
                            action.params = URLDecoder.decode(action.params, "UTF-8");
                        }

                        // Each [bind:name] is replaced with the cell's bound value. Example:
                        // params "[bind:id]::x" with id bound to 7 becomes "7::x".
                        if (action.params.contains("[bind:")) {
                            Set<String> keys = ((WidgetViewController) action.target).boundValues.keySet();
                            for (String varname : keys) {
                                action.params = action.params.replace("[bind:" + varname + "]", "" + ((WidgetViewController) action.target).boundValues.get(varname));
                            }

                            DebugClass.Log("Rewritten action params: " + action.params);
                        }
                    }

                    String[] temp;

                    ArrayList<String> sparams = new ArrayList<String> ();
                    if (action.params != null)
                    {
                        // The limit of -1 keeps trailing empty segments, and each empty segment
                        // becomes null. Example: "a::::b::" gives ["a", null, "b", null].
                        temp = action.params.split("::", -1);
                        for (int i = 0; i < temp.length; i++) {
                            if (temp[i].length() > 0) {
                                sparams.add(temp[i]);
                            } else {
                                sparams.add(null);
                            }
                        }
                    }

                    if (action.target instanceof GenericViewController) {
                        lastActionRequester = ((GenericViewController)action.target).avi;
                    }
                    else {
                        lastActionRequester = null;
                    }

                    // If no method has the exact name, the call is retried with the name's last
                    // character removed, so "open_" falls back to "open".
                    Method m = null;
                    try {
                        m = targetView.getClass().getMethod(action.action, ArrayList.class);
                        m.invoke(targetView, sparams);
                    } catch (NoSuchMethodException ignored) {
                        // Retry with the action name minus its last character
                        m = targetView.getClass().getMethod(action.action.substring(0, action.action.length() - 1), ArrayList.class);
                        m.invoke(targetView, sparams);
                    }
                }
                else {
                    // Neither branch can invoke anything, so the HUD is hidden so that it does not
                    // stay on screen.
                    DebugClass.Log("Unimplemented action or no view to execute on, quitting 1");
                    HudManager.getInstance().hideHud();
                }
            }
            catch (Exception e) {
                // This catches any failure from the retry lookup or from the invoked method, then
                // hides the HUD.
                e.printStackTrace();
                DebugClass.Log("Unimplemented action or no view to execute on, quitting 2");
                HudManager.getInstance().hideHud();
            }
        }

    }

    /**
     * Does nothing when action or target is null. Each call creates its own Timer, so actions with
     * different delays run independently. If neither mainStart nor the target's parentActivity is
     * available when the timer fires, the action never runs.
     */
    public void performAction(final Action action, final Object target) {
        if (action == null || target == null) return;

        action.target = target;

        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (GlobalSettings.mainStart != null) {
                    ((Activity)GlobalSettings.mainStart).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            performAction(action);
                        }
                    });
                }
                else if (target != null && target instanceof GenericViewController && ((GenericViewController)target).parentActivity != null){
                    ((GenericViewController) target).parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            performAction(action);
                        }
                    });
                }
            }
        };

        // The delay is given in seconds as a decimal string and converted to milliseconds: "1.5"
        // gives 1500, while "0" or blank gives 0. The default "0" from parsing keeps the trim call
        // from meeting null.
        long delay = (action.delay.trim().length() > 0 && !action.delay.equals("0")) ? (long)(Float.parseFloat(action.delay) * 1000.0f) : 0;

        timer.schedule(timerTask, delay);
        timer.purge();
    }

    /**
     * The alternative runs only when the main action is null, never as a failure fallback.
     */
    public void performAction(Action mainAction, Object target, Action alt) {
        if (mainAction != null) performAction(mainAction, target);
        else if (alt != null) performAction(alt, target);
    }

    /**
     * The plain keys are read with an empty prefix: "a" for the name, "pr" for parameters, and so
     * on.
     */
    public static Action actionFromDictionary(HashMap<String, Object> components) {
        return alternativeActionFromDictionaryWithPrefix(components, "");
    }

    /**
     * Returns null when the map is null or has no prefix+"a" key, which also ends the recursion.
     * Nested actions use longer prefixes: the product fallback reads "proda", the store fallback
     * "rsa", the offline fallback "ica", each with its own subkeys.
     */
    public static Action alternativeActionFromDictionaryWithPrefix(HashMap<String, Object> components, String prefix) {
        Action action = null;
        if (components == null) {}
        else if (components.get(prefix + "a") != null)
        {
            action = new Action();
            // Colons in the name become underscores so that it can match a Java method name.
            action.action = components.get(prefix + "a").toString().replace(":","_");

            if ((prefix + "a").equals("rsa")) {
                action.action = action.action.replace(":", "_");
            }

            // Parameters default to an empty string, so the contains and split calls in
            // performAction work for actions without them.
            action.params = GenericViewController.getVarValueString(components, components, prefix + "pr", "");
            action.login = GenericViewController.getVarValueString(components, components, prefix + "l", null);
            action.loginProvider = GenericViewController.getVarValueString(components, components, prefix + "lp", null);
            action.product = GenericViewController.getVarValueString(components, components, prefix + "aprod", null);
            action.auxiliaryProductAction = alternativeActionFromDictionaryWithPrefix(components, prefix + "prod");

            action.storeKey = GenericViewController.getVarValueString(components, components, prefix + "rsk", null);
            action.storeValue = GenericViewController.getVarValueString(components, components, prefix + "rsv", null);

            action.auxiliaryStoreAction = alternativeActionFromDictionaryWithPrefix(components, prefix + "rs");

            // With an empty prefix this reads the same "rspr" key that the nested store action
            // uses for its parameters.
            action.auxParams = GenericViewController.getVarValueString(components, components, prefix + "rspr", null);

            action.targetAvi = GenericViewController.getVarValueString(components, components, prefix + "tavi", null);
            action.delay = GenericViewController.getVarValueString(components, components, prefix + "del", "0");

            action.confirm = GenericViewController.getVarValueString(components, components, prefix + "conf", null);

            // The flag fields are true only for the exact string "yes"; any other value or a
            // missing key gives false.
            action.directBuy = GenericViewController.getVarValueString(components, components, prefix + "dprod", "no").equals("yes");

            action.executeOnlyWithInternetConnection = GenericViewController.getVarValueString(components, components, prefix + "ic", "no").equals("yes");
            action.auxiliaryOfflineAction = alternativeActionFromDictionaryWithPrefix(components, prefix + "ic");
        }

        return action;
    }

}
