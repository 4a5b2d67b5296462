// Stand-in for the GCM client's GCMBroadcastReceiver: passes each push intent on to the
// project's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClassName(context, "com.minevel.PushNotifications.GCMIntentService");
		context.startService(intent);
	}
}
