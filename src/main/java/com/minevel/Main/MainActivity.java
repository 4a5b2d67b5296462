/*
 * Hosts the app's root screen: it builds a full-screen container that holds a stack of view
 * controllers and an optional splash image, sets up in-app billing callbacks, and sends push
 * notifications and launch-intent actions to the ActionManager. Much of its state lives in shared
 * GlobalSettings fields. Other components fill those fields before starting child activities, and
 * the results come back through onActivityResult, where images are written into per-form
 * directories. A push notification that arrives while the splash is still up waits in receivedPn
 * until onFirstViewLoaded hides the splash and processes it. A global layout listener compares the
 * visible window frame with the root height and, while the soft keyboard is open, switches the
 * container into a scrollable mode.
 */
package com.minevel.Main;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.CoreGlobalSettings;
import com.minevel.CoreServices.DebugClass;
import com.minevel.DataManagement.DataRequest;
import com.minevel.DataManagement.HudManager;
import com.minevel.DiskCache.DiskLruImageCache;
import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.GenericViews.WebViewController;
import com.minevel.PushNotifications.APCPNObject;
import com.minevel.PushNotifications.APCPushNotifications;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.xActionManager;
import com.minevel.Views.CustomMainView;
import com.minevel.Views.ResetDialog;
import com.facebook.Session;
import com.makeramen.RoundedImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.hockeyapp.android.CrashManager;
import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;

/**
 * The activity registers itself as the push notification listener inside registerPushNotification.
 * pushNotificationReceived can therefore only be called after the device readiness check has
 * passed and either push or test mode is on.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends BaseActivity implements APCPushNotifications.OnPushNotificationReceivedListener
{
    /**
     * Set in onCreate only when GlobalSettings.startApp is true, and set back to null by the
     * fade-out listener in hideSplashScreen. A null value therefore means no splash is on screen,
     * and hideSplashScreen does nothing.
     */
    private RoundedImageView splashScreen = null;

    /**
     * Filled by processIncomingNotifications when no view is active yet. It is read back through
     * getScheduledAction and cleared through unsetScheduledAction; nothing in this class runs it.
     */
    private HashMap<String, Object> scheduledPushNotificationAction = null;
    /**
     * Holds a notification that has been delivered but not yet handled.
     * processIncomingNotifications copies it and resets it to null before acting on it, so each
     * stored notification is processed at most once.
     */
    private APCPNObject receivedPn = null;

    /**
     * Last visible-height gap measured by checkHeightDifference. It starts at 0, so a first
     * measurement of 0 changes nothing, while any other first value triggers one of the two
     * branches.
     */
    private int mLastHeightDifferece;

    /**
     * Created and registered in onCreate only when the launch intent supplied a first view.
     * onDestroy unregisters it and sets it to null.
     */
    private AbstractBillingObserver mBillingObserver;

    /**
     * Builds everything in a fixed order: shared-state check, fragment manager, push prompt,
     * orientation lock, container and first view, splash, content view, billing setup, and finally
     * the launch intent's action.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is attached, so this call comes
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // When the shared activeViews map is null, no views are built here. The package's launch
        // intent is started and this instance finishes, leaving the new activity to start over
        // with fresh setup.
        if(GlobalSettings.activeViews == null)
        {
            /* Restart the application */
            startActivity(getPackageManager().getLaunchIntentForPackage(this.getApplicationContext().getPackageName()));
            finish();
        }
        else
        {
            // The support fragment manager is stored globally before anything else runs, because
            // dialogs such as ResetDialog in onKeyUp are shown through
            // CoreGlobalSettings.getFragmentManager().
            CoreGlobalSettings.setFragmentManager(getSupportFragmentManager());

            // May show the opt-in dialog, but only the first time it is called in the process. It
            // also makes this activity the notification listener, which must happen before any
            // notification can be routed here.
            registerPushNotification();

            // catalystMode is an inherited field. When it is set, the orientation is not locked
            // here at all.
            if(!catalystMode)
            {
                /* 1 = landscape, 2 = portrait */
                if((GlobalSettings.spli!=null && GlobalSettings.spli.endsWith("Default-Landscape~ipad.png"))
                        || (GlobalSettings.deviceIsTablet && GlobalSettings.landscapeAllowed && !GlobalSettings.portraitAllowed))
                {
                    // Landscape is forced when the splash image path ends with the landscape
                    // tablet splash name, or on a tablet that allows landscape but not portrait.
                    // Every other case locks portrait, and only hideSplashScreen later applies the
                    // allowed orientations.
                    UtilitiesClass.setOrientation(this, 1);
                }
                else
                {
                    UtilitiesClass.setOrientation(this, 2);
                }
            }

            // Each MainActivity instance gets a fresh stack. Index 0 is the controller named by
            // the launch intent's viewType extra, if there is one.
            viewStack = new ArrayList<GenericViewController>();

            // The root container for the whole activity. checkHeightDifference changes its height,
            // its movement flag and its scroll position when the keyboard appears or goes away.
            holder = new CustomMainView(this);
            holder.setBackgroundColor(Color.BLACK);

            holder.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

            // The listener fires on every layout pass. checkHeightDifference compares against
            // mLastHeightDifferece so that unchanged layouts cause no further work.
            holder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                public void onGlobalLayout() {
                    checkHeightDifference();
                }
            });

            Intent intent = getIntent();

            // Without a viewType extra the stack stays empty, and that also skips billing setup
            // and the initialize() call further down.
            if(intent.getStringExtra("viewType") != null)
            {
                GenericViewController firstView = UtilitiesClass.getViewControllerOfType(this, intent.getStringExtra("viewType"), intent);
                viewStack.add(firstView);
                holder.addView(firstView);
            }

            if(GlobalSettings.startApp)
            {
                /* Start app, we don't want to show status bar yet */
                UtilitiesClass.statusBar(this, false);

                // The splash is added after any first view, so it draws on top of that view inside
                // the container until the fade-out listener removes it.
                splashScreen = new RoundedImageView(this);
                splashScreen.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                splashScreen.setClickable(false);

                splashScreen.setBackgroundColor(Color.BLACK);

                try
                {
                    ImageUtilities myImageUtils = new ImageUtilities();
                    // get() waits for the task's result, so the bitmap is decoded before the
                    // splash is added. Any exception is swallowed, and the splash then just shows
                    // its black background.
                    Bitmap bmp = myImageUtils.new imageNamed().execute(new ImageManager.ImageRequest(GlobalSettings.spli)).get();
                    splashScreen.setImageBitmap(bmp);
                    // Content-mode scaling needs the bitmap's own width and height, so it is
                    // applied only when both a mode and a decoded bitmap are present.
                    if(GlobalSettings.splicm != null && bmp != null)
                    {
                        ImageUtilities.setContentMode(GlobalSettings.splicm, splashScreen, bmp.getWidth(), bmp.getHeight());
                    }
                }
                catch (Exception e) { }

                holder.addView(splashScreen);
            }
            else
            {
                /* Set the status bar according to the global settings */
                UtilitiesClass.statusBar(this, GlobalSettings.statusBar);
            }

            setContentView(holder);

            // Billing support is checked only when a first view exists. The observer's callbacks
            // report through GlobalSettings.currentView, and the first view's initialize() runs
            // after both checks have been requested.
            if(viewStack.size() > 0)
            {
                // The observer turns billing callbacks into global flags, a receipt-check xAction
                // and alerts on the current view.
                mBillingObserver = new AbstractBillingObserver(this)
                {
                    public void onBillingChecked(boolean supported)
                    {
                        // The flags are only ever set to true here. An unsupported result leaves
                        // whatever value the flag already had.
                        if(supported)   GlobalSettings.billingEnabled = true;
                    }
                    public void onSubscriptionChecked(boolean supported)
                    {
                        if(supported)   GlobalSettings.subscriptionBillingEnabled = true;
                    }
                    public void onPurchaseStateChangedCustom(String productID, String signature, String signedData)
                    {
                        // The purchase is forwarded as a checkreceipt xAction carrying the app id,
                        // product id, signature and signed data. It is posted against the current
                        // view with the regular HUD type.
                        HashMap<String, Object> xAction = new HashMap<String, Object>();
                        xAction.put("act", "checkreceipt");
                        xAction.put("appId", ACoreServices.getAppID());
                        xAction.put("product", productID);
                        xAction.put("signature", signature);
                        xAction.put("signedData", signedData);

                        xActionManager.getInstance().postXActionWithData(xAction, GlobalSettings.currentView, DataRequest.APSHudType.kAPSHudTypeRegular);
                    }
                    @Override
                    public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response)
                    {
                        // Any response other than RESULT_OK clears the pending storeAction, so a
                        // purchase that did not go through leaves no action queued.
                        switch(response)
                        {
                            case RESULT_OK:
                                // Invoked after the application requested purchase and is returning positive result
                                break;
                            default:
                                GlobalSettings.storeAction = null;
                                break;
                        }
                    }
                    public void onTransactionsRestored () {
                        // The base implementation runs first. Then the HUD is hidden and a
                        // localized success alert is shown on the current view.
                        super.onTransactionsRestored();
                        HudManager.getInstance().hideHud();
                        GlobalSettings.currentView.alert_(new ArrayList<String>(Arrays.asList(new String[] { GenericViewController.localizedString("All products have been restored!")
    })));
                    }
                    public void onFailedTransactionsRestored ()
                    {
                        // The failure path also hides the HUD before showing its localized alert.
                        // The alert text arrives as a one-element list, as alert_ takes.
                        HudManager.getInstance().hideHud();
                        GlobalSettings.currentView.alert_(new ArrayList<String>(Arrays.asList(new String[] { GenericViewController.localizedString("Unable to restore your products at this time, please try again later!")
    })));
                    }
                };
                // Registration comes before the two checks so that their answers reach
                // onBillingChecked and onSubscriptionChecked on this observer.
                BillingController.registerObserver(mBillingObserver);

                BillingController.checkBillingSupported(this);
                BillingController.checkSubscriptionSupported(this);

                viewStack.get(0).initialize();
            }

            // onCreate passes its own launch intent through onNewIntent, so an action extra is
            // handled the same way on a cold start as on a newly delivered intent.
            Intent launchIntent = getIntent();
            if(launchIntent != null)
            {
                onNewIntent(launchIntent);
            }
        }

    }

    /**
     * Handles only the menu key itself and passes every other key to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean ret = false;

        switch (keyCode) {
            // The menu key is always consumed, because ret becomes true even when test mode is
            // off. The reset dialog is only shown in test mode, and any exception while showing it
            // is printed and ignored.
            case KeyEvent.KEYCODE_MENU:
                if (GlobalSettings.testMode) {
                    try
                    {
                        ResetDialog.getInstance().show(CoreGlobalSettings.getFragmentManager(), "resetdialog");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ret = true;
                break;

            default:
                ret = super.onKeyUp(keyCode, event);
                return ret;
        }

        return ret;
    }

    /**
     * Gives the current web view controller's gesture detector a look at each touch as a side
     * channel.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent me)
    {

        if(GlobalSettings.currentView instanceof WebViewController)
        {
            if(((WebViewController) GlobalSettings.currentView).detector != null)
            {
                ((WebViewController) GlobalSettings.currentView).detector.onTouchEvent(me);
            }
        }
        // The event still goes to the superclass afterwards, so the detector only observes touches
        // and cannot stop them from reaching the views.
        return super.dispatchTouchEvent(me);
    }

    /**
     * Handles the results of child activities started elsewhere with request codes 0 to 5, 11 and
     * 21. Each case reads the globally stored context for its request and clears it afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        DebugClass.Log("requestCode MainActivity: "+requestCode);

        // Every result is first handed to the active Session, whatever request code it carries.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

        // Codes 1 and 11 resolve a content Uri to a file path through MediaStore. Codes 2 and 21
        // read a Bitmap from the "data" extra. Codes 3 to 5 use the result Uri's path directly.
        // Codes 1 and 2 use the imagePickerControllerSettings list, while 3, 11 and 21 use the
        // imagePickerAdapter settings map.
        switch (requestCode) {
            case 0:
                // The result is handed to the code scan activity object stored in GlobalSettings.
                GlobalSettings.codeScanActivity.processResult(resultCode, data);
                break;

            case 1:
                if (data != null) {
                    Uri photoUri = data.getData();
                    if (photoUri != null) {
                        // Only the MediaStore DATA column is requested. The first row of the
                        // cursor gives the picked image's file path on disk.
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };

                        Cursor cursor = getContentResolver().query(photoUri, filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String filePath = cursor.getString(columnIndex);
                        cursor.close();

                        if (filePath != null) {
                            // Index 0 of imagePickerControllerSettings names the form directory
                            // and index 1 the file name. For example, "g1" and "photo" give <files
                            // dir>form-g1/photo.jpg. mkdirs creates the directory on first use and
                            // has no effect if it already exists.
                            String destination = CoreGlobalSettings.getIntFilesDir() + "form-" + GlobalSettings.imagePickerControllerSettings.get(0) + "/";
                            File dest = new File(destination);
                            dest.mkdirs();
                            destination += GlobalSettings.imagePickerControllerSettings.get(1) + ".jpg";

                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            opt.inDither = false;
                            opt.inPurgeable = true;
                            opt.inInputShareable = true;
                            opt.inTempStorage = new byte[1024];
                            Bitmap scaledBitmap;

                            // With inJustDecodeBounds set, this decode reads only the dimensions
                            // into outWidth and outHeight, so the size helper can work from the
                            // original size without loading any pixels.
                            opt.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(filePath.trim(), opt);
                            // Index 2 is parsed as an int and passed to
                            // calculateInSampleRatioSize. The outWidth and outHeight it leaves in
                            // opt are read back as the target size. A non-numeric entry makes
                            // parseInt throw.
                            ImageUtilities.calculateInSampleRatioSize(opt, Integer.parseInt(GlobalSettings.imagePickerControllerSettings.get(2)));
                            int newWidth = opt.outWidth;
                            int newHeight = opt.outHeight;

                            // The second decode loads the pixels with the same opt.
                            // createScaledBitmap then brings the result to exactly the width and
                            // height saved above.
                            opt.inJustDecodeBounds = false;
                            scaledBitmap = BitmapFactory.decodeFile(filePath.trim(), opt);
                            scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, newWidth, newHeight, true);

                            try {
                                FileOutputStream out = new FileOutputStream(destination);
                                // The bitmap is written as PNG, and for PNG the quality argument
                                // of compress has no effect. A write failure is only logged, and
                                // the form data and broadcast below are still updated.
                                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                                out.close();
                            } catch (Exception e) {
                                DebugClass.Log("Saved picked image error: " + e);
                            }

                            // Stores the literal marker value under the form id and key, then
                            // sends a local "formImageChanged" broadcast with the same id and key
                            // to any listeners. A broadcast failure is ignored.
                            UtilitiesClass.putDataToGID(GlobalSettings.imagePickerControllerSettings.get(0), GlobalSettings.imagePickerControllerSettings.get(1), "&A-IMG&");

                            try {
                                Intent intent = new Intent("formImageChanged");
                                intent.putExtra("gid", GlobalSettings.imagePickerControllerSettings.get(0));
                                intent.putExtra("gkey", GlobalSettings.imagePickerControllerSettings.get(1));
                                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            } catch (Exception e) {
                            }

                            GlobalSettings.imagePickerControllerSettings = null;
                        }
                    }
                }
                // The settings list is cleared again after the whole branch, so it is reset even
                // when no data, Uri or path came back.
                GlobalSettings.imagePickerControllerSettings = null;
                break;

            case 2:
                if (data != null) {
                    if (data.getExtras() != null) {
                        // Here the image arrives as a Bitmap in the "data" extra, so there is no
                        // file to decode.
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");


                        String destination = CoreGlobalSettings.getIntFilesDir() + "form-" + GlobalSettings.imagePickerControllerSettings.get(0) + "/";
                        File dest = new File(destination);
                        dest.mkdirs();
                        destination += GlobalSettings.imagePickerControllerSettings.get(1) + ".jpg";

                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // There is no decode step, so the bitmap's real size is copied into
                        // outHeight and outWidth by hand for calculateInSampleRatioSize to work
                        // from. The resulting values then become the scaled size.
                        opt.outHeight = bitmap.getHeight();
                        opt.outWidth = bitmap.getWidth();
                        ImageUtilities.calculateInSampleRatioSize(opt, Integer.parseInt(GlobalSettings.imagePickerControllerSettings.get(2)));
                        bitmap = Bitmap.createScaledBitmap(bitmap, opt.outWidth, opt.outHeight, true);

                        try {
                            FileOutputStream out = new FileOutputStream(destination);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                            out.close();
                        } catch (Exception e) {
                            DebugClass.Log("Saved picked image error: " + e);
                        }

                        UtilitiesClass.putDataToGID(GlobalSettings.imagePickerControllerSettings.get(0), GlobalSettings.imagePickerControllerSettings.get(1), "&A-IMG&");

                        try {
                            Intent intent = new Intent("formImageChanged");
                            intent.putExtra("gid", GlobalSettings.imagePickerControllerSettings.get(0));
                            intent.putExtra("gkey", GlobalSettings.imagePickerControllerSettings.get(1));
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        } catch (Exception e) {
                        }

                        GlobalSettings.imagePickerControllerSettings = null;
                    }
                }
                // Cleared here as well, so the list is reset whether or not a bitmap came back.
                GlobalSettings.imagePickerControllerSettings = null;
                break;

            case 3:
                if (data != null) {
                    Uri photoUri = data.getData();
                    Bitmap scaledBitmap;
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inDither = false;
                    opt.inPurgeable = true;
                    opt.inInputShareable = true;
                    opt.inTempStorage = new byte[1024];
                    // The result Uri's path is decoded directly as a file path, with no MediaStore
                    // lookup.
                    scaledBitmap = BitmapFactory.decodeFile(photoUri.getPath().trim(), opt);

                    // An alias of the adapter's imagePickerSettings map. gid, key, irw and irh are
                    // all read from it, and the "saved" flag is written back into it.
                    HashMap<String, Object> settings = GlobalSettings.imagePickerAdapter.imagePickerSettings;

                    String destination = CoreGlobalSettings.getIntFilesDir() + "form-" + GenericViewController.getString(GlobalSettings.imagePickerAdapter.imagePickerSettings, "gid") + "/";
                    File dest = new File(destination);
                    dest.mkdirs();
                    // The destination is form-<gid>/<key>.jpg, and the key falls back to "default"
                    // when it is missing.
                    destination += GenericViewController.getVarValueString(settings, settings, "key", "default") + ".jpg";

                    File existingImage = new File(destination);
                    // Any earlier file at the same path is deleted before the new one is written.
                    // delete simply returns false when there is no such file.
                    existingImage.delete();

                    // Resizing happens only when neither irw nor irh is -1. For example, irw 300
                    // and irh 200 store a 300x200 image; otherwise the decoded size is kept.
                    if (GenericViewController.getVarValueInteger(settings, settings, "irw", -1) != -1 && GenericViewController.getVarValueInteger(settings, settings, "irh", -1) != -1) {
                        scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, GenericViewController.getInteger(settings, "irw"), GenericViewController.getInteger(settings, "irh"), true);
                    }

                    try {
                        FileOutputStream out = new FileOutputStream(destination);
                        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                        out.close();
                    } catch (Exception e) {
                        DebugClass.Log("Saved picked image error: " + e);
                    }

                    UtilitiesClass.putDataToGID(GenericViewController.getString(GlobalSettings.imagePickerAdapter.imagePickerSettings, "gid"), GenericViewController.getVarValueString(settings, settings, "key", "default"), "&A-IMG&");

                    // The "saved" flag is set in the same map the adapter holds, and
                    // notifyDataSetChanged lets its views pick up the change.
                    settings.put("saved", "yes");
                    GlobalSettings.imagePickerAdapter.notifyDataSetChanged();

                    // imagePickerSettings is cleared before performActionImagePicker is called,
                    // and the adapter itself is dropped after the case.
                    GlobalSettings.imagePickerAdapter.imagePickerSettings = null;


                    GlobalSettings.imagePickerAdapter.performActionImagePicker();
                }
                // The global adapter reference is dropped whether or not data came back.
                GlobalSettings.imagePickerAdapter = null;
                break;

            case 4:
                if (data != null) {
                    try {
                        Uri photoUri = data.getData();
                        DebugClass.Log("photouri: " + photoUri.getPath());

                        HashMap<String, Object> dataRequest = new HashMap<String, Object>();
                        File file = new File(photoUri.getPath());
                        // The file's bytes go into a buffer sized from the file length. They
                        // become the "image" entry of the pending request's data, and navigate()
                        // is then called on that request.
                        byte[] dataAttached = new byte[(int) file.length()];
                        FileInputStream fis = new FileInputStream(file);
                        fis.read(dataAttached);
                        fis.close();
                        dataRequest.put("image", dataAttached);
                        GlobalSettings.aviaryEditSend.request.data = dataRequest;
                        GlobalSettings.aviaryEditSend.navigate();
                        GlobalSettings.aviaryEditSend = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Whether or not sending succeeded, the pending edit-send is cleared and the
                // temporary file is deleted from the app's private files.
                GlobalSettings.aviaryEditSend = null;
                deleteFile("aviarytemp.tmp");
                break;

            case 5:
                if (data != null) {

                    Uri photoUri = data.getData();
                    Bitmap scaledBitmap;
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inDither = false;
                    opt.inPurgeable = true;
                    opt.inInputShareable = true;
                    opt.inTempStorage = new byte[1024];
                    // Decoded from the result Uri's path with the same purgeable options used in
                    // the other file-based cases.
                    scaledBitmap = BitmapFactory.decodeFile(photoUri.getPath().trim(), opt);

                    try {
                        // The cache entry is keyed by convertToSHA of the temporary name. Removing
                        // it first clears any earlier image under that name before insertImage
                        // stores the new bitmap. Any exception here is ignored.
                        DiskLruImageCache.getInstance().removeFile(DiskLruImageCache.convertToSHA("aviarytemp.tmp"));
                    }
                    catch (Exception ex) {}

                    ImageUtilities.insertImage("aviarytemp.tmp", scaledBitmap);
                    // The share item refers to the image by its cache name "aviarytemp.tmp". The
                    // provider comes from editshareService and may be null.
                    HashMap<String, Object> shareItem = new HashMap<String, Object>();
                    shareItem.put("itemimage", "aviarytemp.tmp");
                    shareItem.put("provider", (GlobalSettings.editshareService != null) ? GlobalSettings.editshareService : null);
                    shareItem.put("itemType", "image");

                    GlobalSettings.userManager.loginAndExecuteShare(shareItem);
                    // The service is cleared once the share has been handed to the user manager,
                    // so the next edit starts without a provider.
                    GlobalSettings.editshareService = null;
                }

                // The temporary file is deleted whether or not data came back.
                deleteFile("aviarytemp.tmp");
                break;

            case 11:
                if (data != null) {
                    Uri photoUri = data.getData();
                    if (photoUri != null) {
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };

                        Cursor cursor = getContentResolver().query(photoUri, filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String filePath = cursor.getString(columnIndex);
                        cursor.close();

                        if (filePath != null) {

                            // The adapter's current settings map. gid, key, ie, soi and ir are all
                            // read from it.
                            HashMap<String, Object> settings = GlobalSettings.imagePickerAdapter.imagePickerSettings;

                            String destination = CoreGlobalSettings.getIntFilesDir() + "form-" + GenericViewController.getString(GlobalSettings.imagePickerAdapter.imagePickerSettings, "gid") + "/";
                            File dest = new File(destination);
                            dest.mkdirs();
                            destination += GenericViewController.getVarValueString(settings, settings, "key", "default") + ".jpg";

                            // With ie set to "yes", the picked image is not saved here. The break
                            // inside this branch leaves the whole switch, skipping the resize, the
                            // save, the saved flag and the adapter reset at the end of the case.
                            if(GenericViewController.getVarValueString(GlobalSettings.imagePickerAdapter.imagePickerSettings, GlobalSettings.imagePickerAdapter.imagePickerSettings, "ie", "no").equals("yes"))
                            {
                                boolean soi = false;
                                if (GenericViewController.getVarValueString(GlobalSettings.imagePickerAdapter.imagePickerSettings, GlobalSettings.imagePickerAdapter.imagePickerSettings, "soi", "no").equals("yes")) {
                                    soi = true;
                                }
                                // When soi is also "yes", the original file is copied unchanged,
                                // 1024 bytes at a time, to <destination>-original. The key with
                                // "-original" appended is recorded in the form data. A copy
                                // failure is only logged.
                                if(soi) {
                                    try {
                                        FileInputStream in = new FileInputStream(filePath);
                                        FileOutputStream out = new FileOutputStream(destination + "-original");

                                        byte[] buf = new byte[1024];
                                        int len;
                                        while ((len = in.read(buf)) != -1) {
                                            out.write(buf, 0, len);
                                        }
                                        in.close();
                                        out.flush();
                                        out.close();
                                    } catch (Exception e) {
                                        DebugClass.Log("SOI error: " + e);
                                    }

                                    UtilitiesClass.putDataToGID(GenericViewController.getString(GlobalSettings.imagePickerAdapter.imagePickerSettings, "gid"), GenericViewController.getVarValueString(settings, settings, "key", "default") + "-original", "&A-IMG&");
                                }
                                /* The image picker adapter is kept for the image editor */
                                break;
                            }
                            else {

                                Bitmap scaledBitmap;
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                opt.inDither = false;
                                opt.inPurgeable = true;
                                opt.inInputShareable = true;
                                opt.inTempStorage = new byte[1024];

                                // ir goes through calculateInSampleRatioSize the same way index 2
                                // does in case 1. Without ir, the image is decoded at its full
                                // size and not rescaled.
                                if (GenericViewController.getVarValueInteger(settings, settings, "ir", -1) != -1) {
                                    opt.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(filePath.trim(), opt);
                                    ImageUtilities.calculateInSampleRatioSize(opt, GenericViewController.getInteger(settings, "ir"));
                                    int newWidth = opt.outWidth;
                                    int newHeight = opt.outHeight;

                                    opt.inJustDecodeBounds = false;
                                    scaledBitmap = BitmapFactory.decodeFile(filePath.trim(), opt);
                                    scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, newWidth, newHeight, true);
                                } else {
                                    scaledBitmap = BitmapFactory.decodeFile(filePath.trim(), opt);
                                }

                                try {
                                    FileOutputStream out = new FileOutputStream(destination);
                                    scaledBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                                    out.close();

                                } catch (Exception e) {
                                    DebugClass.Log("Saved picked image error: " + e);
                                }

                                // Recorded under gid and key even if the write above failed and
                                // was only logged.
                                UtilitiesClass.putDataToGID(GenericViewController.getString(GlobalSettings.imagePickerAdapter.imagePickerSettings, "gid"), GenericViewController.getVarValueString(settings, settings, "key", "default"), "&A-IMG&");

                                settings.put("saved", "yes");
                                GlobalSettings.imagePickerAdapter.notifyDataSetChanged();

                                // As in case 3, the settings are cleared before
                                // performActionImagePicker is called.
                                GlobalSettings.imagePickerAdapter.imagePickerSettings = null;

                                GlobalSettings.imagePickerAdapter.performActionImagePicker();
                            }
                        }
                    }
                }

                // Reached only on the paths without the editor. The ie branch above breaks out of
                // the switch before this line.
                GlobalSettings.imagePickerAdapter = null;
                break;

            case 21:
                if (data != null) {
                    if (data.getExtras() != null) {
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");

                        HashMap<String, Object> settings = GlobalSettings.imagePickerAdapter.imagePickerSettings;

                        // The destination has the same form-<gid>/<key>.jpg layout as case 11,
                        // with the key defaulting to "default".
                        String destination = CoreGlobalSettings.getIntFilesDir() + "form-" + GenericViewController.getString(GlobalSettings.imagePickerAdapter.imagePickerSettings, "gid") + "/";
                        File dest = new File(destination);
                        dest.mkdirs();
                        destination += GenericViewController.getVarValueString(settings, settings, "key", "default") + ".jpg";


                        boolean soi = false;
                        if(GenericViewController.getVarValueString(GlobalSettings.imagePickerAdapter.imagePickerSettings, GlobalSettings.imagePickerAdapter.imagePickerSettings, "soi", "no").equals("yes"))
                        {
                            soi = true;
                        }

                        // Either ie or soi stores the full bitmap as <destination>-original and
                        // breaks out of the switch, skipping the saved flag, the refresh and the
                        // adapter reset. So with soi alone the adapter is also kept. Only soi
                        // records the "-original" key in the form data.
                        if(GenericViewController.getVarValueString(GlobalSettings.imagePickerAdapter.imagePickerSettings, GlobalSettings.imagePickerAdapter.imagePickerSettings, "ie", "no").equals("yes") || soi) {
                            try {
                                FileOutputStream out = new FileOutputStream(destination + "-original");
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.close();
                            } catch (Exception e) {
                                DebugClass.Log("SOI error: " + e);
                            }

                            if(soi==true) {
                                UtilitiesClass.putDataToGID(GenericViewController.getString(GlobalSettings.imagePickerAdapter.imagePickerSettings, "gid"), GenericViewController.getVarValueString(settings, settings, "key", "default") + "-original", "&A-IMG&");
                            }
                            /* The image picker adapter is kept for the image editor */
                            break;
                        }
                        else {
                            // The bitmap is rescaled only when ir is set, with its size taken from
                            // the bitmap itself as in case 2.
                            if (GenericViewController.getVarValueInteger(settings, settings, "ir", -1) != -1) {
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                opt.outHeight = bitmap.getHeight();
                                opt.outWidth = bitmap.getWidth();
                                ImageUtilities.calculateInSampleRatioSize(opt, GenericViewController.getInteger(settings, "ir"));
                                bitmap = Bitmap.createScaledBitmap(bitmap, opt.outWidth, opt.outHeight, true);
                            }


                            try {
                                FileOutputStream out = new FileOutputStream(destination);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                                out.close();
                            } catch (Exception e) {
                                DebugClass.Log("Saved picked image error: " + e);
                            }

                            UtilitiesClass.putDataToGID(GenericViewController.getString(GlobalSettings.imagePickerAdapter.imagePickerSettings, "gid"), GenericViewController.getVarValueString(settings, settings, "key", "default"), "&A-IMG&");
                        }

                        // Runs only on the path without the editor, because the branch above
                        // leaves the switch.
                        settings.put("saved", "yes");
                        GlobalSettings.imagePickerAdapter.notifyDataSetChanged();

                        GlobalSettings.imagePickerAdapter.imagePickerSettings = null;



                        GlobalSettings.imagePickerAdapter.performActionImagePicker();
                    }
                }


                // Dropped only after the plain save or when no bitmap came back. The editor
                // branches skip this line.
                GlobalSettings.imagePickerAdapter = null;
                break;



            default:
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        // The observer is unregistered before teardown so the billing controller stops calling
        // into it. Any exception from dismissing the reset dialog is ignored.
        BillingController.unregisterObserver(mBillingObserver);
        mBillingObserver = null;
        try
        {
            ResetDialog.getInstance().dismiss();
        }
        catch (Exception e) {}

        super.onDestroy();
    }


    /**
     * Clearing startApp first means that any notification delivered from now on is processed at
     * once by pushNotificationReceived. One that arrived earlier is still in receivedPn and is
     * handled here, after the splash has started hiding.
     */
    public void onFirstViewLoaded()
    {
        GlobalSettings.startApp = false;

        /* Hide the splash screen */
        hideSplashScreen();

        /* A push notification is waiting to be processed */
        if(receivedPn != null)  processIncomingNotifications();
    }

    /**
     * Does nothing when no splash is showing. Otherwise the fade starts after splashTimeout
     * seconds; for example, a value of 3 posts it 3000 ms later. The launchdone xAction is posted
     * right away, without waiting for the fade.
     */
    public void hideSplashScreen()
    {
        if(splashScreen != null)
        {
            GlobalSettings.startApp = false;
            // The listener removes the splash from the container only when the fade ends. It then
            // applies the configured status bar and nulls the field, so a second call becomes a
            // no-op.
            final Animation myFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeoutanimation);
            myFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    // remove the splash screen after the animation
                    holder.removeView(splashScreen);
                    UtilitiesClass.statusBar(MainActivity.this, GlobalSettings.statusBar);
                    splashScreen = null;
                }
                @Override
                public void onAnimationRepeat(Animation animation) { }
                @Override
                public void onAnimationStart(Animation animation) { }
            });

            splashScreen.postDelayed(new Runnable() {
                public void run() {
                    // The orientation stays as onCreate locked it until this delayed run. If both
                    // orientations are allowed it becomes 0. If only one is allowed it is locked
                    // to that one. If neither is allowed, the earlier lock stays.
                    splashScreen.startAnimation(myFadeOutAnimation);
                    /* 0 = any, 2 = portrait, 1 = landscape */
                    if(GlobalSettings.portraitAllowed && GlobalSettings.landscapeAllowed)
                    {
                        UtilitiesClass.setOrientation(MainActivity.this, 0);
                    }
                    else if(GlobalSettings.portraitAllowed)
                    {
                        UtilitiesClass.setOrientation(MainActivity.this, 2);
                    }
                    else if(GlobalSettings.landscapeAllowed)
                    {
                        UtilitiesClass.setOrientation(MainActivity.this, 1);
                    }
                }
            }, GlobalSettings.splashTimeout * 1000);

            HashMap<String, Object> xAction = new HashMap<String, Object>();
            xAction.put("act", "launchdone");
            xActionManager.getInstance().postXActionWithData(xAction, GlobalSettings.currentView, DataRequest.APSHudType.kAPSHudTypeNone);
        }
    }

    /**
     * Routes the stored notification by its state. Some states run the action directly, and the
     * others show an alert that can run it. Nothing happens when no notification is pending.
     */
    public void processIncomingNotifications()
    {
        if(receivedPn != null)
        {
            APCPNObject apcpnObject = receivedPn;

            /* Reset the PN before sending it around based on the action */
            receivedPn = null;

            final String payload = apcpnObject.getPayload();
            final HashMap<String, Object> smartAction;
            // A notification with a URL gets a generated action with "a" set to "durl:", the URL
            // as "pr" and "del" set to "0.2". Otherwise the notification's own smart action is
            // used, and it may be null.
            if(apcpnObject.getUrl() != null)
            {
                smartAction = new HashMap<String, Object>();
                smartAction.put("a", "durl:");
                smartAction.put("pr", apcpnObject.getUrl());
                smartAction.put("del", "0.2");
            }
            else
            {
                smartAction = apcpnObject.getSmartAction();
            }
            final String apnid = apcpnObject.getApnid();
            final int dismissId = apcpnObject.getDimissId();
            final int state = apcpnObject.getState();
            final boolean actionIsAutoExecutable;
            // auto is read from the action itself. A missing action, or any value other than
            // "yes", means the action is not auto-executable.
            if(smartAction != null && GenericViewController.getVarValueString(smartAction, smartAction, "auto", "no").equals("yes"))
            {
                actionIsAutoExecutable = true;
            }
            else
            {
                actionIsAutoExecutable = false;
            }

            /* Let's figure out what action we need to execute, or alert shown */
            if(state != 0 && state != 2)
            {
                /* Find the real view not hud or inapp */
                GenericViewController firstVisibleView = firstVisibleView();

                // For any state other than 0 or 2 the action runs without an alert. It runs on the
                // first active view if there is one; otherwise it is stored as the scheduled
                // action.
                if(firstVisibleView == null)
                {
                    /* App started from push notification, we will schedule the action after the first viewdidload */
                    setScheduledAction(smartAction);
                }
                else
                {
                    /* Either App in foreground or just loading, execute the action on top of the existing view */
                    ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(smartAction), firstVisibleView);
                }
            }
            else
            {
                /* Let's show the notification to the user (if we have a message) */
                if(payload != null)
                {
                    APCPushNotifications.vibrateNotification();
                    // States 0 and 2 show an alert only when the payload is not null. The alert
                    // cannot be cancelled by back or by an outside touch, so one of its buttons
                    // has to be pressed.
                    AlertDialog alertDialog = UtilitiesClass.generateAlertDialog(this);
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setMessage(payload);
                    alertDialog.setTitle(GenericViewController.localizedString("Notification"));
                    // A non-auto action gets an Ok button that runs it on the first active view,
                    // marks the notification executed and dismisses it. An auto action gets only
                    // Dismiss, because it runs by itself below.
                    if(smartAction != null && !actionIsAutoExecutable)
                    {
                        final HashMap<String, Object> map = smartAction;
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, GenericViewController.localizedString("Ok"), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                /* Performing the action on the first view of current stack */
                                ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(map), firstVisibleView());
                                /* Since we had an action, mark the notification as executed */
                                APCPushNotifications.pnExecutedWhileActive(apnid);
                                APCPushNotifications.dismissNotification(dismissId);
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, GenericViewController.localizedString("Dismiss"), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                APCPushNotifications.dismissNotification(dismissId);
                            }
                        });
                    }
                    else
                    {
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, GenericViewController.localizedString("Dismiss"), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                APCPushNotifications.dismissNotification(dismissId);
                            }
                        });
                    }
                    // The typefaces are set after show() because the dialog's message and button
                    // views are looked up only at that point. button2 always exists, since a
                    // negative button is set in both branches.
                    alertDialog.show();

                    ((TextView) alertDialog.findViewById(android.R.id.message)).setTypeface(ACoreServices.fontNamed("default"));
                    ((TextView) alertDialog.findViewById(android.R.id.button1)).setTypeface(ACoreServices.fontNamed("default"));
                    ((TextView) alertDialog.findViewById(android.R.id.button2)).setTypeface(ACoreServices.fontNamed("default"));
                }
                // An auto-executable action runs right after the alert is shown, or with no alert
                // at all when the payload is null. It is marked as executed, but its notification
                // is not dismissed here.
                if(actionIsAutoExecutable)
                {
                    ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(smartAction), firstVisibleView());
                    APCPushNotifications.pnExecutedWhileActive(apnid);
                }
            }

        }


    }

    /**
     * Detects the soft keyboard by comparing the root view's height with the visible window frame,
     * and adjusts the container only when the gap has changed.
     */
    private void checkHeightDifference()
    {
        /* Let's first get the size of the root layout */
        Rect r = new Rect();
        holder.getWindowVisibleDisplayFrame(r);
        int screenHeight = holder.getRootView().getHeight();
        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int heightDifference = screenHeight - (r.bottom - r.top);
        // The gap counts as a keyboard only when it exceeds a third of the root height. For
        // example, a root of 1920 with a visible frame from 0 to 1100 gives 820, which is more
        // than 640. The container then grows to 2740 and can scroll by 820.
        if (heightDifference > screenHeight/3 && heightDifference != mLastHeightDifferece) {
            // Set the height of the movable space to force the mainLayout to scroll
            holder.getLayoutParams().height = screenHeight + heightDifference;

            // Make the mainLayout able to scroll
            holder.enableMovement(true);

            // Tell the mainLayout the actual keyboard height so it can do the math
            holder.setKeyboardHeight(heightDifference);

            // Remember the keyboard height
            mLastHeightDifferece = heightDifference;
            // The status bar is shown while the keyboard is up. The configured setting is restored
            // in the other branch.
            UtilitiesClass.statusBar(MainActivity.this, true);
        }
        else if (heightDifference != mLastHeightDifferece)
        {
            // Set the height to "match parent"
            holder.getLayoutParams().height = LayoutParams.MATCH_PARENT;

            // turn off scrolling
            holder.enableMovement(false);

            // Scroll the view back to (0,0) in case it happens to be scrolled at the moment
            holder.scrollTo(0, 0);

            // Remember the keyboard height
            mLastHeightDifferece = heightDifference;

            // Any smaller gap that differs from the last one, such as 0 after the keyboard closes,
            // restores the match-parent height, scroll position (0,0), no movement, and the
            // configured status bar.
            UtilitiesClass.statusBar(MainActivity.this, GlobalSettings.statusBar);
        }
    }

    private void registerPushNotification()
    {
        // Push setup runs only when push or test mode is on and the device passes
        // APCPushNotifications' readiness check.
        if((GlobalSettings.apn || GlobalSettings.testMode) && APCPushNotifications.checkDeviceReadyForPN())
        {
            if(!GlobalSettings.pushRequested)
            {
                // pushRequested is a global flag, so the prompt is offered at most once per
                // process. It is also shown only when neither preference records push as activated
                // or disabled.
                GlobalSettings.pushRequested = true;
                if(ACoreServices.getFromSharedPreferences("pushNotificationsActivated", "false").equals("false") && ACoreServices.getFromSharedPreferences("pushNotificationsDisabled", "false").equals("false"))
                {
                    AlertDialog alertDialog = UtilitiesClass.generateAlertDialog(this);
                    alertDialog.setCanceledOnTouchOutside(false);
                    try
                    {
                        final PackageManager pm = getApplicationContext().getPackageManager();
                        ApplicationInfo ai;
                        ai = pm.getApplicationInfo(getPackageName(), 0);
                        // In test mode the app's label from PackageManager names the app, and if
                        // that lookup throws, the package name is used instead. Outside test mode
                        // appName is used either way.
                        alertDialog.setMessage(GenericViewController.localizedString("Receive Push Notifications from " + (GlobalSettings.testMode ? ai.loadLabel(pm).toString() : GlobalSettings.appName + " ?")));
                    }
                    catch (Exception e)
                    {
                        alertDialog.setMessage(GenericViewController.localizedString("Receive Push Notifications from " + (GlobalSettings.testMode ? getPackageName() : GlobalSettings.appName + " ?")));
                    }
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, GenericViewController.localizedString("Yes"), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            APCPushNotifications.register();
                        }
                    });
                    // No, and cancelling via back, both unregister and store
                    // pushNotificationsDisabled, so later launches skip the prompt. Yes only
                    // registers.
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, GenericViewController.localizedString("No"), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            APCPushNotifications.unregisterAPN();
                            ACoreServices.addToSharedPreferences("pushNotificationsDisabled", "true");
                        }
                    });

                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            APCPushNotifications.unregisterAPN();
                            ACoreServices.addToSharedPreferences("pushNotificationsDisabled", "true");
                        }
                    });

                    alertDialog.show();

                    ((TextView) alertDialog.findViewById(android.R.id.message)).setTypeface(ACoreServices.fontNamed("default"));
                    ((TextView) alertDialog.findViewById(android.R.id.button1)).setTypeface(ACoreServices.fontNamed("default"));
                    ((TextView) alertDialog.findViewById(android.R.id.button2)).setTypeface(ACoreServices.fontNamed("default"));
                }
            }
            // The listener is set whenever the device check passes, even when no prompt was shown.
            APCPushNotifications.setOnPushNotificationReceivedListener(this);
        }
    }


    @Override
    public void pushNotificationReceived(APCPNObject apcpnObject)
    {
        // The notification is stored first, so processIncomingNotifications can pick it up now or,
        // while startApp is still true, later from onFirstViewLoaded.
        receivedPn = apcpnObject;

        /* If we've finished the splashscreen, let's process the action otherwise, wait for processIncomingNotifications */
        if(!GlobalSettings.startApp) processIncomingNotifications();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**************** Push Notification Center Methods ******************/
    public void setScheduledAction(HashMap<String, Object> smartAction)
    {
        // Replaces any action scheduled earlier; only one action is held at a time.
        this.scheduledPushNotificationAction = smartAction;
    }

    public HashMap<String, Object> getScheduledAction()
    {
        return this.scheduledPushNotificationAction;
    }

    public void unsetScheduledAction()
    {
        this.scheduledPushNotificationAction = null;
    }

    /**
     * Returns the first controller with its activeView flag set, in the map's iteration order, or
     * null when none is set. processIncomingNotifications treats null by scheduling the action
     * instead of running it.
     */
    public GenericViewController firstVisibleView()
    {
        for(GenericViewController genericViewController : GlobalSettings.activeViews.values())
        {
            if(genericViewController.activeView)
            {
                return genericViewController;
            }
        }
        return null;
    }/**** End Push Notification Center Methods **/

    @Override
    public void onNewIntent(Intent intent)
    {
        if(intent != null)
        {
            // Only intents with an "action" extra do anything. Its value and the "parameters"
            // extra become "a" and "pr" of a smart action, which is run on the current view.
            if(intent.hasExtra("action"))
            {
                HashMap<String, Object> smartAction = new HashMap<String, Object>();
                smartAction.put("a", intent.getStringExtra("action"));
                smartAction.put("pr", intent.getStringExtra("parameters"));
                ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(smartAction), GlobalSettings.currentView);
            }
        }
    }




    /****************** HockeyApp integration ***/
    @Override
    public void onResume(){
        super.onResume();
        // Crash registration is repeated on every resume, not only on the first start.
        checkForCrashes();
        checkForUpdates();
    }

    private void checkForCrashes(){
        CrashManager.register(this, "HOCKEYAPP_APP_ID"); /* HockeyApp app id */
    }

    private void checkForUpdates(){ }
}
