/*
 * Receives GCM callbacks for this app. On registration it stores the new id and reports it to the
 * server along with any older id. On a message it parses the optional smart action and either
 * hands an APCPNObject straight to the listener or posts a status-bar notification. Tapping that
 * notification broadcasts to PNReceived, which gets the notification id and payload as extras.
 */
package com.minevel.PushNotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.AppState;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class GCMIntentService extends GCMBaseIntentService
{
	Handler mMainThreadHandler = null;
	
	public GCMIntentService()
	{
		super(APCPushNotifications.senderID);
		// A no-argument Handler binds to the constructing thread's looper, which is the main
		// thread for Android services, so posted work runs there.
		mMainThreadHandler = new Handler();
	}
    @Override
    protected void onRegistered(Context context, String registrationId)
    {
        APCPushNotifications.log("GCM: Registration Receiver called");
        APCPushNotifications.log("GCM: Received registration ID = " + registrationId);
        GCMRegistrar.setRegisteredOnServer(context, true);

        String pid = (String) ACoreServices.getFromSharedPreferences("pushID", "");
        String pushActivated = (String) ACoreServices.getFromSharedPreferences("pushNotificationsActivated", "false");
        
        // Reports only when something changed. A stored "" and a new "abc" take the first branch.
        // The same id while push is not activated takes the second. The same id while activated
        // sends nothing.
        if(!pid.equals(registrationId) || pushActivated.equals("false") )
        {
        	if(!pid.equals(registrationId))
            {
            	// Reads the previous id before it is overwritten, so the server receives both the
            	// old and the new token.
            	String old_token = (String) ACoreServices.getFromSharedPreferences("pushID", "");
            	ACoreServices.addToSharedPreferences("pushID", registrationId);
                ACoreServices.updateConfigs("pntoken", registrationId);
            	new sendGCMID("pushid",registrationId,null,old_token).start();
            }
            else
            {
            	ACoreServices.addToSharedPreferences("pushID", registrationId);
                ACoreServices.updateConfigs("pntoken", registrationId);
            	new sendGCMID("pushid",registrationId).start();
            }
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId)
    {
        APCPushNotifications.log("GCM: Device unregistered");
        // Clears the server-registration flag only if it was set.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            GCMRegistrar.setRegisteredOnServer(context, false);
        }
    }

    @Override
    protected void onMessage(Context context, final Intent intent)
    {
    	String action = intent.getAction();
        APCPushNotifications.log("GCM: Message Receiver called");
        final String payload = intent.getStringExtra("payload");
        final String sAction = intent.getStringExtra("action");
        final String apnid = intent.getStringExtra("apnid");
        final String url = intent.getStringExtra("url");
        HashMap<String, Object> smartAction = null;
        
        // the action extra is a JSON array of alternating keys and values
        if(sAction != null) {
        	try {
        		Gson mGson = new Gson();
        		ArrayList<String> mJSONArray =  mGson.fromJson(sAction, ArrayList.class) ;
        		if (mJSONArray.size() > 0 && mJSONArray.size()%2 == 0) {
        			smartAction = new HashMap<String, Object>();
        			for(int i = 0; i < mJSONArray.size(); i += 2) {
        				smartAction.put(mJSONArray.get(i), mJSONArray.get(i+1));
        			}
        		}
        	} catch (Exception e) {
        	}
        }

        APCPushNotifications.log("GCM: Received message = " + payload);
        APCPushNotifications.log("GCM: Received action = " + sAction);
        APCPushNotifications.log("GCM: Received apnid = " + apnid);
        if (url != null) {
        	APCPushNotifications.log("GCM: Received URL = " + url);
        }
        
        // Only RECEIVE intents are shown or delivered; any other action is just logged.
        boolean messageReceived = "com.google.android.c2dm.intent.RECEIVE".equals(action);
        
        try {
        	if(messageReceived)
        	{
        		// Narrows the millisecond clock to an int. The same value serves as notification
        		// id, PendingIntent request code and dismissId, and PNReceived cancels by it.
        		final int when = (int) System.currentTimeMillis();
        		
        		final AppState state = ACoreServices.checkAppState(context);
        		// In state 0 nothing is shown. Analytics state 0 is posted to the main thread,
        		// reported as "4", and the object is delivered to the listener with state 0.
        		if (state.getState() == 0)
        		{
        			mMainThreadHandler.post( new Runnable() {
        				@Override
        				public void run() { 
        					APCPushNotifications.pnAnalytics(0,intent.getStringExtra("apnid"));
        				}
        			});
        			APCPushNotifications.pushNotificationReceived(new APCPNObject(payload, smartAction, apnid, when,url, 0));
        		}
        		else
        		{
        			// With no payload there is no text, so no notification is posted.
        			if (payload != null)
        			{
        				final Intent tapIntent = new Intent(context, PNReceived.class);
        				Bundle b = new Bundle();
        				b.putInt("notificationId",  when);
        				b.putString("apnid", apnid);
        				b.putString("message", payload);
        				b.putString("url", url);
        				b.putSerializable("smartAction", smartAction);
        				tapIntent.putExtras(b);
        				// A per-notification request code keeps each tap intent separate, and
        				// FLAG_UPDATE_CURRENT refreshes the extras if the code repeats.
        				PendingIntent pi = PendingIntent.getBroadcast(context,when,  tapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        				PackageManager pm = getApplicationContext().getPackageManager();
        				// The app label becomes the notification title. A NameNotFoundException
        				// here skips the notification silently.
        				ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
        				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        				Notification notification = new NotificationCompat.Builder(getApplicationContext())
        				.setDefaults(Notification.DEFAULT_ALL)
        				.setAutoCancel(true)
        				.setWhen(System.currentTimeMillis())
        				.setSmallIcon(R.drawable.icon)
        				.setTicker(payload)
        				.setContentTitle(ai.loadLabel(pm).toString())
        				.setContentText(payload)
        				.setContentIntent(pi).build();
        				nm.notify(when, notification);
        			}
        		}	
        	}
        } catch (PackageManager.NameNotFoundException e) {}
    }

    @Override
    protected void onError(Context context, String errorId)
    {
        APCPushNotifications.log("GCM: Received errorId = " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId)
    {
        APCPushNotifications.log("GCM: Received recoverable errorId = " + errorId);
        // The base class decides whether GCM retries.
        return super.onRecoverableError(context, errorId);
    }
}
