/*
 * Handles the broadcast fired when the user taps a generated notification. It reports the
 * notification's pnid to the game, or "-1" when absent, which matches generateNotification's
 * default. It then opens the carried url in a browser or brings up the app's launch activity.
 */
package com.nornelor.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.veldatro.notification.RelianceNotificationManager;

public class NotificationOpenedReceiver extends BroadcastReceiver {
	
	private final String TAG = "NotificationOpenedReceiver";
	private final String INVALID_PN_ID = "-1";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if( intent.hasExtra("pnid") ) {
			RelianceNotificationManager.sendMessageToUnity( "OnNotificationOpened", intent.getStringExtra("pnid") );
		} else {
			RelianceNotificationManager.sendMessageToUnity( "OnNotificationOpened", INVALID_PN_ID );
		}
		
		if( RelianceNotificationManager.isDebugBuild() ) {				
			Log.i(TAG,"Notification opened");
		}
			
		//launch browser if the extras has an url else just bring the main screen
		if( intent.hasExtra("url") ) {
			RelianceNotificationManager.launchBrowser(context, intent.getStringExtra("url"));
		} else {
			RelianceNotificationManager.launchMainActivity(context);
		}		
	}
	
}
