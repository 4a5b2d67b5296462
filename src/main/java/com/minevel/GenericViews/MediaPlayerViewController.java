/*
 * Plays media from a configured or action-supplied URL through the shared APSMediaPlayer
 * singleton, shown in a fullscreen dialog instead of in this controller's own view.
 * initializeChild sets up the singleton, creates the media builder and subscribes to five player
 * notifications. configureChild saves the activity's requested orientation and sizes the player.
 * finalizeChildConfiguration passes the "url" config to conf_, which opens the dialog and loads
 * the builder's media units. conf_ needs initializeChild to have run first, because that is where
 * the builder is created. The remaining action methods forward to the singleton, and respondTo
 * turns "minevel-act" URLs into Action dictionaries run against this controller.
 */
package com.minevel.GenericViews;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.minevel.CoreServices.DebugClass;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.MediaPlayerExtensions.APSIgniteExtension;
import com.minevel.MediaPlayerExtensions.APSMediaPlayerIgniteOverlayViewController;
import com.minevel.Utilities.Action;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.licensing.LicenseInvalidException;
import com.minevel.licensing.RootedPhoneException;
import com.minevel.media.APSMediaBuilder;
import com.minevel.media.APSMediaPlayer;
import com.minevel.utilities.APSMediaPlayerActionDelegate;
import com.minevel.utilities.VasUnitManager;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class MediaPlayerViewController extends GenericViewController implements APSMediaPlayerActionDelegate
{

    /**
     * Created in initializeChild. conf_ reuses it on each call, setting its banner bounds and
     * configuring it from the URL.
     */
    private APSMediaBuilder builder;
    /**
     * The activity's requested orientation as read in configureChild. The dialog's cancel listener
     * writes it back.
     */
    private int orientationDefaultState;
    // The constructor
    public MediaPlayerViewController(MainActivity parentActivity, Intent intent)
    {
        super(parentActivity, intent);
    }

    public MediaPlayerViewController(Context context)
    {
        super(context);
    }

    // Initialize child controller
    @Override
    public View initializeChild()
    {
        // Here you need to initialize the veeso player
        APSMediaPlayer.getInstance().init(parentActivity, GlobalSettings.statusBar);
        // The singleton VasUnitManager is registered as an adapter under the group key shown.
        // initializeChild does this before any media is configured.
        APSMediaPlayer.getInstance().registerAdapterInGroup(VasUnitManager.getInstance(), "com.minevel.mp.drm");
        builder = new APSMediaBuilder();

        // Each registration has its own try block, so a failure on one filter still lets the later
        // ones register. Exceptions are dropped without logging.
        try {
            LocalBroadcastManager.getInstance(parentActivity).registerReceiver(controlsDisplayed, new IntentFilter("com.minevel.mp.notifications.controlsdisplayed"));
        }catch (Exception e){}
        try{
            LocalBroadcastManager.getInstance(parentActivity).registerReceiver(controlsHidden, new IntentFilter("com.minevel.mp.notifications.controlshidden"));
        }catch (Exception e){}
        try{
            LocalBroadcastManager.getInstance(parentActivity).registerReceiver(tapped, new IntentFilter("com.minevel.mp.notifications.playertapped"));
        }catch (Exception e){}
        try{
            LocalBroadcastManager.getInstance(parentActivity).registerReceiver(error, new IntentFilter("com.minevel.mp.notifications.error"));
        }catch (Exception e){}
        try{
            LocalBroadcastManager.getInstance(parentActivity).registerReceiver(finished, new IntentFilter("com.minevel.mp.notifications.finished"));
        }catch (Exception e){}

        // The overlay controller and extension are registered by class under a group and key name.
        // Registering by class lets the player create them itself.
        APSMediaPlayer.getInstance().registerClassInGroup(APSMediaPlayerIgniteOverlayViewController.class, "com.minevel.mp.controllers.overlay", "com.minevel.mp.overlays.ignite");
        APSMediaPlayer.getInstance().registerClassInGroup(APSIgniteExtension.class, "com.minevel.mp.frameworkextensions", "com.minevel.mp.extensions.IGNITE");

        // Player actions are reported back to this controller through
        // APSMediaPlayerActionDelegate.
        APSMediaPlayer.getInstance().actionDelegate = this;

        // return a placeholder view; the player itself is shown in a fullscreen dialog
        return new View(parentActivity);
    }

    /**
     * Runs when the player reports that its controls were displayed. The four receivers after it
     * follow the same pattern, each with its own prefix.
     */
    private BroadcastReceiver controlsDisplayed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Looks in this controller's configs for an alternative action under prefix "cd". If
            // none is found, the notification is ignored.
            Action action = ActionManager.alternativeActionFromDictionaryWithPrefix(configs, "cd");
            if(action!=null){
                // Runs the action with this controller as the requester, so the action resolves
                // against this view.
                ActionManager.getInstance().performAction(action, MediaPlayerViewController.this);
            }
        }
    };

    private BroadcastReceiver controlsHidden = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same as controlsDisplayed, but with prefix "ch" for hidden controls.
            Action action = ActionManager.alternativeActionFromDictionaryWithPrefix(configs, "ch");
            if(action!=null){
                ActionManager.getInstance().performAction(action, MediaPlayerViewController.this);
            }        }
    };

    private BroadcastReceiver tapped = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Prefix "t" is used for a tap on the player.
            Action action = ActionManager.alternativeActionFromDictionaryWithPrefix(configs, "t");
            if(action!=null){
                ActionManager.getInstance().performAction(action, MediaPlayerViewController.this);
            }        }
    };

    private BroadcastReceiver error = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Prefix "e" is used for a player error. Nothing else here reacts to the error.
            Action action = ActionManager.alternativeActionFromDictionaryWithPrefix(configs, "e");
            if(action!=null){
                ActionManager.getInstance().performAction(action, MediaPlayerViewController.this);
            }        }
    };

    private BroadcastReceiver finished = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Prefix "f" is used when playback finishes.
            Action action = ActionManager.alternativeActionFromDictionaryWithPrefix(configs, "f");
            if(action!=null){
                ActionManager.getInstance().performAction(action, MediaPlayerViewController.this);
            }
        }
    };

    @Override
    public void finalizeChildConfiguration()
    {
        // if a mmc url exists it executes conf_
        String mmcurl = getVarValueString(configs, configs, "url", null);
        // With no "url" config nothing plays until an action calls conf_. The single URL is
        // wrapped in a list to match conf_'s parameter shape.
        if (mmcurl != null)
        {
            conf_(new ArrayList<String>(Arrays.asList(mmcurl)));
        }

    }

    // Custom method, can set the url at runtime
    // If url is "" nothing is done
    public void conf_(ArrayList<String> _params)
    {
        // _params must hold at least one non-null entry. Otherwise get(0) or equals throws here,
        // outside the try, and the exception reaches the caller.
        boolean stop = _params.get(0).equals("");
        try
        {
            if (!stop)
            {
                URL url = new URL(_params.get(0));
                // A view can have only one parent, and setContentView on a view that is still
                // attached throws IllegalStateException. The player view is therefore detached
                // from any earlier dialog or layout first.
                if (APSMediaPlayer.getInstance().viewController().getParent() != null)
                {
                    ((ViewGroup) APSMediaPlayer.getInstance().viewController().getParent()).removeView(APSMediaPlayer.getInstance().viewController());
                }
                // SCREEN_ORIENTATION_FULL_SENSOR exists only from API 9, so API 8 and below fall
                // back to SENSOR.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
                    parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
                else{
                    parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
                // Each call creates a new dialog. The fullscreen theme hides the title and status
                // bars.
                final Dialog videoDialog = new Dialog(parentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                // Touching outside the dialog does not cancel it, but the back key still can,
                // which runs the listener below.
                videoDialog.setCanceledOnTouchOutside(false);
                videoDialog.setContentView(APSMediaPlayer.getInstance().viewController());
                // Cancelling ends the playback of the whole queue (emptied first, so that the end
                // of the current unit starts no other) and restores the orientation saved in
                // configureChild.
                videoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        APSMediaPlayer.getInstance().setMediaUnits(null);
                        APSMediaPlayer.getInstance().stop();
                        parentActivity.setRequestedOrientation(orientationDefaultState);
                    }
                });
                videoDialog.show();
                // Sets this controller as the player's delegate again, in case another controller
                // took it over after initializeChild.
                APSMediaPlayer.getInstance().actionDelegate = this;

                // Banner bounds come from this controller's layout params, so they must be set
                // before conf_ runs.
                builder.adBreakTemplate.bannerMaxSizeHeight = this.getLayoutParams().height;
                builder.adBreakTemplate.bannerMaxSizeWidth = this.getLayoutParams().width;
                // The URL is loaded only after the dialog is showing. The resulting media units
                // replace the player's queue, and next() then advances into the new queue.
                builder.configureFromURL(url);
                APSMediaPlayer.getInstance().setMediaUnits(builder.mediaUnits());
                APSMediaPlayer.getInstance().next();
            }
        }
        catch (MalformedURLException e)
        {
            // Only a malformed url is caught here, before the dialog shows or the orientation
            // changes.
            DebugClass.Log("Invalid configuration URL");
        }


    }

    @Override
    public void configureChild()
    {

        this.setBackgroundColor(Color.BLACK);
        // Read here so that cancelling the dialog can restore whatever orientation the activity
        // requested before playback.
        orientationDefaultState = parentActivity.getRequestedOrientation();
        // width and height are converted with the UtilitiesClass coordinate helpers, according to
        // the scaleHorizontally and scaleVertically flags.
        APSMediaPlayer.getInstance().setSize(UtilitiesClass.iPhoneXToAndroid(width, scaleHorizontally), UtilitiesClass.iPhoneYToAndroid(height, scaleVertically));
    }

    // Custom method, starts or resumes the playback
    @Override
    public void play(ArrayList<String> _params)
    {
        try
        {
            // A license or rooted-device exception is only logged, and the player is left as it
            // was.
            APSMediaPlayer.getInstance().play();
        }
        catch (LicenseInvalidException e)
        {
            DebugClass.Log("Invalid veeso license.");
        }
        catch (RootedPhoneException e)
        {
            DebugClass.Log("Rooted phone exception.");
        }
    }

    /**
     * Like the other action methods, pause ignores _params and only forwards to the singleton.
     */
    public void pause(ArrayList<String> _params)
    {
        APSMediaPlayer.getInstance().pause();
    }

    @Override
    public void next(ArrayList<String> _params)
    {
        APSMediaPlayer.getInstance().next();
    }

    public void skip(ArrayList<String> _params)
    {
        APSMediaPlayer.getInstance().skip();
    }

    public void tf(ArrayList<String> _params)
    {
        APSMediaPlayer.getInstance().toggleFullscreen();
    }

    public void stop(ArrayList<String> _params)
    {
        APSMediaPlayer.getInstance().stop();
    }

    public void hideControls(ArrayList<String> _params)
    {
        // Control visibility is requested by local broadcast instead of a direct call on the
        // player.
        LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("com.minevel.mp.notifications.controls.hide"));
    }

    public void showControls(ArrayList<String> _params)
    {
        LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("com.minevel.mp.notifications.controls.show"));
    }

    // Activity life cycle handling
    @Override
    public void onResume()
    {
        super.onResume();
        // Returning to the activity leaves playback paused, so a play action is needed to
        // continue.
        APSMediaPlayer.getInstance().pause();
    }

    // Activity life cycle handling
    @Override
    public void onPause(boolean deferredExecution)
    {
        // Always passes false to the parent, whatever deferredExecution was.
        super.onPause(false);
        APSMediaPlayer.getInstance().pause();
    }

    // Activity life cycle handling
    @Override
    public void onStop()
    {
        super.onStop();
        // The controller is gone: the player's notifications no longer run its actions
        LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(controlsDisplayed);
        LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(controlsHidden);
        LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(tapped);
        LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(error);
        LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(finished);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The surface size is recomputed before the player is told the orientation is changing.
        APSMediaPlayer.getInstance().computeSurfaceSize();
        APSMediaPlayer.getInstance().orientationWillChange();
    }

    /**
     * Defines which urls this view controller handles itself
     */
    @Override
    public boolean canRespondTo(String url)
    {
        // Any url that begins with "minevel-act" is handled here, whatever follows.
        if (url.startsWith("minevel-act"))
        {
            return true;
        }
        return false;
    }

    /**
     * defines what to do when an action should be made in the current controller
     */
    @Override
    public boolean respondTo(String url)
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Uri myUri = Uri.parse(url);
        if (myUri.getHost() != null)
        {
            // Dots in the host become underscores, so "foo.bar" becomes "foo_bar".
            map.put("a", myUri.getHost().replace(".", "_"));
        }
        if (myUri.getQuery() != null)
        {
            // When a query is present, the action name just stored is read back and given exactly
            // one trailing underscore.
            String an = getVarValueString(map, map, "a", null);
            if (an != null)
            {
                if (!an.endsWith("_"))
                {
                    an = an + "_";
                }
                map.put("a", an);
            }
            // URLEncodedUtils gives a null value to a name written without "=".
            List<NameValuePair> params = URLEncodedUtils.parse(URI.create(url), "UTF-8");
            // A lone valueless name such as "?abc" is stored under "pr". Otherwise each name is
            // stored with its value, and a repeated name keeps its last value.
            if (params.size() == 1 && params.get(0).getValue() == null)
            {
                map.put("pr", params.get(0).getName());
            }
            else
            {
                for (int i = 0; i < params.size(); i++)
                {
                    NameValuePair obj = params.get(i);
                    map.put(obj.getName(), obj.getValue());
                }
            }
        }
        Action act = ActionManager.actionFromDictionary(map);
        // The action's target is set to this controller directly, so the action does not have to
        // find a target by itself.
        act.target = this;
        if (myUri.getFragment() != null)
        {
            act.targetAvi = myUri.getFragment();
        }
        ActionManager.getInstance().performAction(act);
        // Always returns true, whether or not the action did anything.
        return true;
    }

}
