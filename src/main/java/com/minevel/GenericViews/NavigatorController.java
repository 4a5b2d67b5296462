/*
 * Turns a DataRequest for a view description into a new GenericViewController and places it in the
 * app's navigation. One of navigate, modal, replace or replaceAll sets the navigation type and
 * starts the request. The started flag lets each run start only once, until cleanup resets it.
 * DataSource then calls dataLoaded or failed on this object. dataLoaded hides the HUD, parses the
 * XML, fills the controller from the parsed sections and then finds who should show it. It starts
 * at the delegate view and walks up its widgetParent chain, falling back to the activity. The
 * delegate must be a GenericViewController, since both callbacks cast it.
 */
package com.minevel.GenericViews;

import android.content.Intent;
import android.widget.Toast;

import com.minevel.CoreServices.DebugClass;
import com.minevel.DataManagement.DataRequest;
import com.minevel.DataManagement.DataSource;
import com.minevel.DataManagement.DataSourceDelegate;
import com.minevel.DataManagement.HudManager;
import com.minevel.DataManagement.RequestResponse;
import com.minevel.DataManagement.XMLGetter;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NavigatorController implements DataSourceDelegate
{
    /**
     * Navigation types, chosen by the starter methods. Push is the default, and cleanup restores
     * it.
     */
    public static final int kAPSNavigationTypePush = 1;
    public static final int kAPSNavigationTypeModal = 2;
    public static final int kAPSNavigationTypeReplace = 3;
    public static final int kAPSNavigationTypeReplaceAll = 4;

    /**
     * Must be a GenericViewController. It supplies parentAvi, the activity and the starting point
     * of the parent walk.
     */
    public Object delegate = null;
    /**
     * Must be set before any starter method is called. cleanup sets it to null, so a reused
     * navigator needs a new request.
     */
    public DataRequest request = null;
    /**
     * Passed on to the new controller for every type except modal, which always marks it modal.
     */
    public boolean isModal = false;
    /**
     * When true, tablets use "vt" instead of "padvt".
     */
    private boolean forceMaster = false;
    /**
     * Entries here overwrite same-named keys in the received cfg. They are also handed to the new
     * controller.
     */
    private HashMap<String,Object> configModifiers = null;
    private int navigationType = kAPSNavigationTypePush;
    /**
     * Stays true from the first starter call until cleanup, so further starter calls do nothing in
     * between.
     */
    boolean started = false;
    /**
     * When null at load time, it defaults to "-1" for replace types and "0" otherwise. These are
     * the same numbers as AnimDefaultReplace and AnimDefaultPush.
     */
    String animation = null;

    public static final int AnimDefaultPush = 0;
    public static final int AnimDefaultReplace = -1;
    public static final int AnimDefaultModal = -2;
    public static final int AnimNone = -99;
    public MainActivity parentActivity;

    public NavigatorController(MainActivity _parentActivity){
        parentActivity = _parentActivity;
    }

    /**
     * Sets no type itself, so it uses the current one, which is push after construction or
     * cleanup.
     */
    public void navigate(){
        if(started == false) {
            DebugClass.Log("Request to navigate to path " + request.resource);
            // The delegate is set before GetData so that DataSource's callback reaches this
            // object.
            request.delegate = this;
            started = true;
            DataSource.getInstance().GetData(request);
        }
    }

    public void modal(){
        if(started == false) {
            DebugClass.Log("Request for modal view with path " + request.resource);
            navigationType = kAPSNavigationTypeModal;
            request.delegate = this;
            started = true;
            DataSource.getInstance().GetData(request);
        }
    }

    public void replace(){
        if(started == false) {
            DebugClass.Log("Request to replace current view with view at path " + request.resource);
            navigationType = kAPSNavigationTypeReplace;
            request.delegate = this;
            started = true;
            DataSource.getInstance().GetData(request);
        }
    }

    public void replaceAll(){
        if(started == false) {
            DebugClass.Log("Request to replace all current view with view at path " + request.resource);
            navigationType = kAPSNavigationTypeReplaceAll;
            request.delegate = this;
            started = true;
            DataSource.getInstance().GetData(request);
        }
    }

    /**
     * Resets every per-run field so the same navigator can start another request.
     */
    public void cleanup(){
        if(request!=null){
            request = null;
        }
        if(animation!=null){
            animation = null;
        }
        if(configModifiers!=null){
            configModifiers = null;
        }
        started = false;
        navigationType = kAPSNavigationTypePush;
        forceMaster = false;
    }

    @Override
    public void dataLoaded(String XMLContents) {
        // With no request, only the regular HUD is hidden and nothing is built.
        if(request == null){
            HudManager.getInstance().hideHud();
        }
        else{
            // Hides the HUD or spinner that matches the request's HUD type. Other types hide
            // nothing.
            if(request.hud == DataRequest.APSHudType.kAPSHudTypeRegular){
                HudManager.getInstance().hideHud();
            }
            else if(request.hud == DataRequest.APSHudType.kAPSHudTypeSpinner){
                HudManager.getInstance().hideSpinner(request.hudID);
            }
            if (XMLContents != null && XMLContents.length() != 0){
                XMLGetter xg = new XMLGetter();
                // Only the listed tag names are collected as wrappers. Each becomes a list of maps
                // in responseHashMap.
                HashMap<String,Object> received = xg.XMLParser(request.resource,XMLContents, new ArrayList<String>(Arrays.asList("e","b","cfg","la","ga","s","et","ef","me","age","func","va","ha","tla", "pgsa"))).responseHashMap;
                if(received!=null)
                {
                    DebugClass.Log("Interpreted received data: "+received.toString());
                    // Only the first cfg entry is used, as the shared configuration of the new
                    // view.
                    if(UtilitiesClass.getWrapper(received,"cfg") != null && UtilitiesClass.getWrapper(received,"cfg").size()!=0){
                        HashMap<String, Object> commonConfigs = UtilitiesClass.getWrapper(received,"cfg").get(0);

                        if(configModifiers!=null){
                            for (Map.Entry<String, Object> mod: configModifiers.entrySet()){
                                commonConfigs.put(mod.getKey(),mod.getValue());
                            }
                        }

                        String vt;

                        // On tablets, "padvt" picks the view type when present and forceMaster is
                        // false. Otherwise "vt" picks it.
                        if(GlobalSettings.deviceIsTablet && commonConfigs.get("padvt")!=null && !forceMaster){
                            vt = GenericViewController.getString(commonConfigs, "padvt");
                        }
                        else{
                            vt =  GenericViewController.getString(commonConfigs, "vt");
                        }
                        final Intent intent = new Intent();
                        intent.putExtra("paramXml",request.resource);
                        // The paramXml extra carries the resource path to the controller created
                        // for the view type.
                        GenericViewController controller = UtilitiesClass.getViewControllerOfType(parentActivity,vt,intent);

                        controller.dispatch = request.dispatch;

                        // A view without an "avi" gets the current millisecond count as a string.
                        // The same value then keys the push, replace or modal call.
                        if(commonConfigs.get("avi") == null){
                            commonConfigs.put("avi", System.currentTimeMillis()+"");
                        }
                        controller.avi = commonConfigs.get("avi").toString();

                        controller.configs = commonConfigs;
                        controller.parentAvi = ((GenericViewController)delegate).avi;
                        controller.paramXml = request.resource;

                        if(configModifiers!=null){
                            controller.configModifiers = configModifiers;
                        }

                        // Only the presence of "lcst" matters, not its value.
                        if(commonConfigs.get("lcst")!=null){
                            controller.shouldLoadElements = true;
                        }


                        controller.elements = UtilitiesClass.getWrapper(received, "e");

                        if(controller.elements != null){
                            for(int i = 0; i<controller.elements.size();i++){
                                // Each element map records its own index, so element 0 gets
                                // listPosition 0, element 1 gets 1, and so on.
                                controller.elements.get(i).put("listPosition",i);
                            }
                        }
                        controller.buttons = UtilitiesClass.getWrapper(received, "b");
                        controller.launchActions = UtilitiesClass.getWrapper(received, "la");
                        controller.pageSelectedActions = UtilitiesClass.getWrapper(received, "pgsa");
                        controller.visibleActions = UtilitiesClass.getWrapper(received, "va");
                        controller.hiddenActions = UtilitiesClass.getWrapper(received, "ha");
                        controller.timelineActions = UtilitiesClass.getWrapper(received, "tla");
                        controller.sections = UtilitiesClass.getWrapper(received,"s");
                        controller.elementTemplate = UtilitiesClass.getWrapper(received,"et");
                        if( UtilitiesClass.getWrapper(received,"ef") != null && UtilitiesClass.getWrapper(received,"ef").size() > 0)
                        {
                            // Only the first "ef" entry is kept. The same holds for "ga" below,
                            // which becomes the generic action.
                            controller.elementFavorite = UtilitiesClass.getWrapper(received,"ef").get(0);
                        }
                        controller.actionGroups = UtilitiesClass.getWrapper(received, "age");
                        controller.menuElements = UtilitiesClass.getWrapper(received, "me");
                        controller.functions = UtilitiesClass.getWrapper(received, "func");

                        ArrayList<HashMap<String,Object>> al = UtilitiesClass.getWrapper(received, "ga");
                        if(al != null && al.size() > 0) {
                            controller.genericAction = ActionManager.actionFromDictionary(al.get(0));
                        }

                        controller.attachedRequestData = request.data;
                        controller.locationRequestData = request.sendLocation;
                        controller.locationRequestAccuracy = request.accuracy;
                        // parentElement comes from the requester's own element if one is set.
                        // Otherwise it is the requester view's selected item if that index is
                        // valid. Failing both, a cell-template widget uses the element of its
                        // parent at cellItemIndex.
                        if(ActionManager.lastActionRequester!=null) {
                            GenericViewController tempEC = GlobalSettings.activeViews.get(ActionManager.lastActionRequester);
                            if(ActionManager.lastActionRequesterElement != null){
                                controller.parentElement = ActionManager.lastActionRequesterElement;
                            }
                            else if(tempEC!=null)
                            {
                                controller.page = tempEC.selectedItem;
                                controller.passedData = tempEC.passedData;
                                // selectedItem of -1 or beyond the element list is not used as an
                                // index.
                                if(tempEC.selectedItem!=-1 && tempEC.selectedItem < tempEC.elements.size() ){
                                    controller.parentElement = tempEC.elements.get(tempEC.selectedItem);
                                }
                                else if(tempEC instanceof WidgetViewController){
                                    if(((WidgetViewController) tempEC).isCellTemplate){
                                        if(tempEC.parent!=null){
                                            controller.parentElement = tempEC.parent.elements.get(((WidgetViewController) tempEC).cellItemIndex);
                                        }
                                    }
                                }
                            }
                        }

                        {
                            GenericViewController ec = (GenericViewController)delegate;
                            // A split master forces replace for every type, modal included. It
                            // gives the avi a "_splitdetails" suffix and targets the active view
                            // whose navz is the master's avi plus that suffix. If no view matches,
                            // ec stays the master.
                            if(ec.isSplitMaster){
                                controller.avi = controller.avi+"_splitdetails";
                                navigationType = kAPSNavigationTypeReplace;
                                for(GenericViewController ec_temp:GlobalSettings.activeViews.values()){
                                    if(ec_temp.navz.equals(ec.avi+"_splitdetails")){
                                        ec = ec_temp;
                                        break;
                                    }
                                }
                            }

                            if(navigationType==kAPSNavigationTypeModal){
                                controller.isModal = true;
                            }
                            else{
                                controller.isModal = isModal;
                            }

                            // The default is picked after any split-master override, so a forced
                            // replace gets "-1".
                            if(animation == null){
                                if(navigationType == NavigatorController.kAPSNavigationTypeReplace || navigationType == NavigatorController.kAPSNavigationTypeReplaceAll)
                                    animation = "-1";
                                else
                                    animation = "0";
                            }

                            // Example: ec has a widgetParent W1 but ignores navigation configs,
                            // and W1 has a widgetParent W2 that does not. The loop moves to W1 and
                            // calls W2.push(controller, avi, W1). If no such ancestor exists, the
                            // activity pushes the controller.
                            if(navigationType==kAPSNavigationTypePush) {
                                // first follow the parent tree for the owner of the push
                                boolean found = true;
                                while (found) {
                                    if (ec.widgetParent != null && !ec.ignoreNavigationConfigs){
                                        controller.lastAnimation = animation;
                                        ec.widgetParent.push(controller, commonConfigs.get("avi").toString(), ec);
                                        found = false;
                                    }
                                    else if(ec.widgetParent!=null){
                                        ec = ec.widgetParent;
                                    }
                                    else {
                                        controller.lastAnimation = animation;
                                        ((GenericViewController) delegate).parentActivity.push(controller);
                                        found = false;
                                    }
                                }
                            }
                            else if(navigationType == kAPSNavigationTypeReplace){
                                // Same walk as push, but replaces instead. At the activity level
                                // it replaces the delegate's view by its avi.
                                boolean found = true;
                                while (found) {
                                    if (ec.widgetParent != null && !ec.ignoreNavigationConfigs){
                                        controller.lastAnimation = animation;
                                        ec.widgetParent.replace(controller, commonConfigs.get("avi").toString(), ec);
                                        found = false;
                                    }
                                    else if(ec.widgetParent!=null){
                                        ec = ec.widgetParent;
                                    }
                                    else {
                                        controller.lastAnimation = animation;
                                        ((GenericViewController) delegate).parentActivity.replace(controller, ((GenericViewController) delegate).avi);
                                        found = false;
                                    }
                                }
                            }
                            else if(navigationType == kAPSNavigationTypeReplaceAll){
                                // Same walk again. At the activity level, poptr runs before
                                // replacing the delegate's view.
                                boolean found = true;
                                while (found) {
                                    if (ec.widgetParent != null && !ec.ignoreNavigationConfigs){
                                        controller.lastAnimation = animation;
                                        ec.widgetParent.replaceAll(controller, commonConfigs.get("avi").toString(), ec);
                                        found = false;
                                    }
                                    else if(ec.widgetParent!=null){
                                        ec = ec.widgetParent;
                                    }
                                    else {
                                        controller.lastAnimation = animation;
                                        ((GenericViewController) delegate).parentActivity.poptr();
                                        ((GenericViewController) delegate).parentActivity.replace(controller, ((GenericViewController) delegate).avi);
                                        found = false;
                                    }
                                }
                            }
                            else if(navigationType==kAPSNavigationTypeModal) {
                                ((GenericViewController) delegate).parentActivity.modal(controller, commonConfigs.get("avi").toString());
                            }
                            // Runs after every navigation type, so the navigator is ready for
                            // another request.
                            cleanup();
                        }
                    }
                    else{
                        // A response without cfg shows no view. Its launch actions run in order
                        // with the delegate as requester.
                        DebugClass.Log("No view configuration found, attempting to execute launch actions...");
                        ArrayList<HashMap<String,Object>> al = UtilitiesClass.getWrapper(received, "la");
                        if(al!=null){
                            for(int i = 0;i<al.size();i++){
                                ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(al.get(i)),delegate);
                            }
                        }
                        cleanup();
                    }
                }
                else{
                    // An unparseable response still resets the navigator.
                    cleanup();
                }
            }
            else{
                // An empty response builds nothing; the navigator is reset for reuse all the same.
                cleanup();
            }
        }
    }

    @Override
    public void failed(RequestResponse error) {
        // The toast uses the delegate's activity, so the delegate must be set even when the
        // request fails.
        Toast.makeText(((GenericViewController)delegate).parentActivity,"NavigatorController Error: "+ error.errorMessage,Toast.LENGTH_SHORT).show();
        if(request == null){
            HudManager.getInstance().hideHud();
        }
        else{
            // The HUD is hidden the same way as in dataLoaded. Only here, with a request present,
            // is the navigator reset.
            if(request.hud == DataRequest.APSHudType.kAPSHudTypeRegular){
                HudManager.getInstance().hideHud();
            }
            else if(request.hud == DataRequest.APSHudType.kAPSHudTypeSpinner){
                HudManager.getInstance().hideSpinner(request.hudID);
            }
            cleanup();
        }
    }

}
