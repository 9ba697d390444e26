/*
 * Handles the broadcast sent when the user opens a notification. A "merged" extra first clears
 * stored messages. The "pnid" extra, or "-1" when absent, is passed as remoteNotificationOpened to
 * sendMessageToUnity. Then launchMainActivity runs, followed by launchBrowser when a "url" extra
 * is present.
 */
package com.veldatro.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationOpenedReceiver extends BroadcastReceiver {
	private final String TAG = "NotificationOpenedReceiver";
	private final String INVALID_PN_ID = "-1";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("merged")) {
			RelianceNotificationManager.ClearMsgs();
		}
		if (intent.hasExtra("pnid")) {
			RelianceNotificationManager.sendMessageToUnity("remoteNotificationOpened", intent.getStringExtra("pnid"));
		}
		else {
			RelianceNotificationManager.sendMessageToUnity("remoteNotificationOpened", INVALID_PN_ID);
		}
		if (RelianceNotificationManager.isDebugBuild()) {
			Log.i(TAG, "Notification opened"+ intent.getExtras().toString());
		}
		RelianceNotificationManager.launchMainActivity(context);
		if (intent.hasExtra("url")) {
			RelianceNotificationManager.launchBrowser(context, intent.getStringExtra("url"));
		}
	}

}
