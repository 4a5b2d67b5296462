/*
 * Handles a tap on a push notification. It cancels that notification, reports the tap for
 * analytics, and brings the app forward. It then builds an APCPNObject from the extras that
 * GCMIntentService packed.
 */
package com.minevel.PushNotifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.AppState;

import java.util.HashMap;

public class PNReceived extends BroadcastReceiver
{    
	@Override
    public void onReceive(Context context, Intent intent) 
    {
        Bundle extras = intent.getExtras();
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // notificationId is the same value that the notification was posted under.
        mNM.cancel(extras.getInt("notificationId"));    
        
        AppState foregroundState = ACoreServices.checkAppState(context);
        
        //analytics
        APCPushNotifications.pnAnalytics(foregroundState.getState(), extras.getString("apnid"));
      
        Intent i; 
        // In states 0 or 1 the current top activity is brought back. Otherwise the app's launch
        // intent starts it.
        if(foregroundState.getState() == 0 || foregroundState.getState() == 1 )
	    {
	    	i = new Intent();
	    	i.setComponent(foregroundState.getTopActivity());
	    }
	    else
	    {
	    	i = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
	    }
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// A timestamp action makes the intent distinct, so request code 1 with FLAG_UPDATE_CURRENT
		// still produces a fresh PendingIntent.
		i.setAction(Long.toString(System.currentTimeMillis()));
		try { 
			PendingIntent.getActivity(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT).send(); 
		} 
		catch (PendingIntent.CanceledException e) {}
		
		// In other states the object stays pending until setOnPushNotificationReceivedListener
		// delivers it, if push is activated.
		APCPushNotifications.pushNotification = new APCPNObject(extras.getString("message"), (HashMap<String, Object>)extras.getSerializable("smartAction"), extras.getString("apnid"), extras.getInt("notificationId"), extras.getString("url"), foregroundState.getState()); 
		if(foregroundState.getState() == 0 || foregroundState.getState() == 1 ) {
			APCPushNotifications.pushNotificationReceived(APCPushNotifications.pushNotification);
			APCPushNotifications.pushNotification = null;
		}
    }
}
