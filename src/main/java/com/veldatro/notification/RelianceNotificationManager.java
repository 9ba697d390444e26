/*
 * Static bridge between the game engine and GCM. The game calls initialize, register and the
 * device-info getters, and GCMIntentService, ADMPushMessageHandler and NotificationOpenedReceiver
 * call back into sendMessageToUnity, generateNotification, generateNotificationAsyncMP and the
 * launch helpers. All state lives in static fields shared by these callers, so initialize must run before register or the service
 * constructor reads SENDER_ID. Each method catches its own errors, and device getters fall back to
 * "unknown" on failure. Exceptions are logged only while debug logging is enabled and only when
 * they carry a message.
 */
package com.veldatro.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RelianceNotificationManager {

	static final private String ANDROID_OS_UNKNOWN = "unknown";
	static final private String ANDROID_SDK_VERSION_UNKNOWN = "unknown";
	static final private String DEVICE_ID_UNKNOWN = "unknown";
	static final private String DEVICE_MANUFACTURER_UNKNOWN = "unknown";
	static final private String DEVICE_MODEL_UNKNOWN = "unknown";
	static final private String APP_VERSION_UNKNOWN = "unknown";	
	static final private String LOCALE_UNKNOWN = "unknown";
	
	static private final String TAG = "RelianceNotificationManager";
	
	static private String sRegistrationId = null;
	
	/**
	 * Read by every catch block here and in the other two classes; false by default, so failures
	 * are silent until setDebug(true).
	 */
	static boolean IS_DEBUG_BUILD = false;
	static String SENDER_ID = null;	
	/**
	 * Target object of every UnitySendMessage call; this default applies until initialize replaces
	 * it.
	 */
	static String GAME_OBJECT_NAME = "_PushNotificationManagerAuto";
	/**
	 * Async multiplayer texts received since the user last opened their merged notification.
	 */
	static private final List<String> sAsyncMPMessages = new ArrayList<String>();
	
	
	public static void initialize( String senderId, String gameObjectName ) {
		SENDER_ID = senderId;
		GAME_OBJECT_NAME = gameObjectName;
	}
	
	/**
	 * Registers the device for push notifications
	 */
	public static void register() {
		try {
			// checkDevice and checkManifest throw when the device or the manifest cannot use GCM,
			// which skips registration and lands in the catch below.
			GCMRegistrar.checkDevice(UnityPlayer.currentActivity);
			GCMRegistrar.checkManifest(UnityPlayer.currentActivity);
			sRegistrationId = GCMRegistrar.getRegistrationId(UnityPlayer.currentActivity);
			// A stored registration id means the device is already registered, so no new request
			// is made and the stored id is sent to the game at once.
			if (TextUtils.isEmpty(sRegistrationId)) {				
				// Registration runs asynchronously; the outcome arrives later in
				// GCMIntentService.onRegistered or onError.
				GCMRegistrar.register(UnityPlayer.currentActivity, SENDER_ID);				
			} else {
				sendMessageToUnity("remoteRegistrationSucceed", sRegistrationId);
			}
		} catch(Exception e) {
			if( isDebugBuild() && e != null && e.getMessage() != null ) {
				Log.w(TAG, e.getMessage());
				e.printStackTrace();
			}						
		}		
	}
	
	/**
	 * Unregisters the device for push notifications
	 */
	public static void unRegister() {
		try {
			// Like register, this only starts the request; the game hears of completion through
			// onUnregistered.
			GCMRegistrar.unregister(UnityPlayer.currentActivity);
		} catch(Exception e) {
			if( isDebugBuild() && e != null && e.getMessage() != null ) {
				Log.w(TAG, e.getMessage());
				e.printStackTrace();
			}						
		}		
	}
	
	/**
	 * Releases the GCM registrar when the application quits
	 */
	public static void onApplicationQuit() {
		try {
			GCMRegistrar.onDestroy(UnityPlayer.currentActivity);
		} catch(Exception e) {
			if( isDebugBuild() && e != null && e.getMessage() != null ) {
				Log.w(TAG, e.getMessage());
				e.printStackTrace();
			}						
		}		
	}
	
	/**
	 * If set, enables the debug logging and vice versa
	 */
	public static void setDebug( boolean isDebugbuild ) {
		IS_DEBUG_BUILD = isDebugbuild;
	}
	
	
	/**
	 * Generate the push notification
	 * @param context current activity
	 * @param pushData json string containing message, url (the url to be opened when user clicks on the notification) and pnid (push notification id)
	 */
	public static void generateNotification(Context context, String pushData) {
		// A null context or payload is ignored without logging.
		if( context != null && pushData != null ) {
			try {
				// Malformed JSON throws here and is handled by the catch, so no notification is
				// shown.
				JSONObject pushNotification = new JSONObject( pushData );
				String message = "";
				String url = "";
				// "-1" is the same placeholder NotificationOpenedReceiver sends when no pnid extra
				// arrives.
				String pushnotificationid = "-1";
				if( pushNotification.has( "message" ) ) {
					message = pushNotification.getString( "message" );
					
					if( pushNotification.has( "url" ) ) {
						url = pushNotification.getString( "url" );
					} 
					
					if( pushNotification.has( "pnid" ) ) {
						pushnotificationid = pushNotification.getString( "pnid" );
					} 					
					
					Intent notificationIntent = new Intent(context, NotificationOpenedReceiver.class);				
					// An empty or missing url leaves the extra out, which makes the receiver open
					// the main activity instead of a browser.
					if (!TextUtils.isEmpty(url)) {
						notificationIntent.putExtra("url", url);
					}
					notificationIntent.putExtra("pnid", pushnotificationid );
					//call the NotificationOpenedReceiver on notification click. FLAG_CANCEL_CURRENT gives this notification its own extras.
					PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					
					postNotification( context, message, contentIntent );
				}
			} catch(Exception e) {
				if( isDebugBuild() && e != null && e.getMessage() != null ) {
					Log.w(TAG, e.getMessage());
					e.printStackTrace();
				}						
			}			    		    	
		}    	
	}

	/**
	 * Posts the notification that shows message under the app_name title, opening contentIntent when tapped
	 */
	private static void postNotification( Context context, String message, PendingIntent contentIntent ) {
		long when = System.currentTimeMillis();
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentText( message ).setWhen(when)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		
		// if app_name resource is defined, use it.
		int resId = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
		// getIdentifier returns 0 when no resource of that name and type exists in the
		// app package, in which case the title is left unset.
		if (resId != 0) {
			builder.setContentTitle(context.getString(resId));
		}					
		
		// if app_icon resource is defined, use it.
		resId = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());
		if (resId != 0) {
			builder.setSmallIcon(resId);
		}
		
		Notification n = builder.getNotification();
		// Every notification is posted with id 0, so a new push replaces the one still
		// shown rather than adding another.
		nm.notify( 0, n);
	}

	/**
	 * Generate the merged async multiplayer notification
	 * @param context current context
	 * @param extras push extras: msg (the text kept until the notification is opened), and optionally url and pnid
	 */
	public static void generateNotificationAsyncMP( Context context, Bundle extras ) {
		if( context != null && extras != null && extras.containsKey( "msg" ) ) {
			try {
				String mergedMessage;
				synchronized( sAsyncMPMessages ) {
					sAsyncMPMessages.add( extras.getString( "msg" ) );
					mergedMessage = TextUtils.join( "\n", sAsyncMPMessages );
				}
				Intent notificationIntent = new Intent(context, NotificationOpenedReceiver.class);
				notificationIntent.putExtra( "merged", true );
				for( String key : new String[] { "pnid", "url" } ) {
					if( extras.containsKey( key ) ) {
						notificationIntent.putExtra( key, extras.getString( key ) );
					}
				}
				// A request code of its own keeps this tap intent apart from generateNotification's,
				// and each merged push updates its extras.
				PendingIntent contentIntent = PendingIntent.getBroadcast(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				postNotification( context, mergedMessage, contentIntent );
			} catch(Exception e) {
				if( isDebugBuild() && e != null && e.getMessage() != null ) {
					Log.w(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Forgets the async multiplayer texts, once the user has opened their notification
	 */
	static void ClearMsgs() {
		synchronized( sAsyncMPMessages ) {
			sAsyncMPMessages.clear();
		}
	}

	/**
	 * Returns the senderid, generating a random one if none was set
	 */
	public static String getSenderId() {
		if( TextUtils.isEmpty(SENDER_ID) ) {
			SENDER_ID = String.valueOf( new Random( (new Date()).getTime() ).nextLong() );
		}
		return SENDER_ID;
	}
	
	/**
	 * Returns whether it is a debug build
	 */
	public static boolean isDebugBuild() {
		return IS_DEBUG_BUILD;
	}
	
	
	/**
	 * Sends a message to Unity. 
	 * If the gameobject cannot be reached yet, the message is resent once after 20 seconds.
	 */
	public static void sendMessageToUnity( final String methodName, final String methodArgument ) {
		try {
			// UnsatisfiedLinkError means the native engine method is not reachable yet; only that
			// error triggers a retry, while other exceptions just log a warning.
			UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, methodName, methodArgument);
		} catch(UnsatisfiedLinkError e) {
			// A new timer, and so a new background thread, is created for each failed send.
			final Timer sendMessageTimer = new Timer("unitysendmessage");
			TimerTask timerTask = new TimerTask() {				
				@Override
				public void run() {
					try {
						UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, methodName, methodArgument);						
					} catch(UnsatisfiedLinkError e1) {
						Log.w(TAG, "Could not notify Unity for " + methodName + " event as gameobject is not yet active");
						return;
					} catch( Exception e) {
						Log.w(TAG, "Could not notify Unity for " + methodName + " event");
						return;
					} finally {
						// finally runs even after the returns above, so both the task and its
						// timer are cancelled after the single retry whatever its outcome, letting
						// the timer thread end.
						this.cancel();
						sendMessageTimer.cancel();
					}					
				}
			};				
			// One retry only: a second UnsatisfiedLinkError is logged and the message is dropped.
			sendMessageTimer.schedule(timerTask, 20000); //call after 20 seconds
		} catch(Exception e) {
			Log.w(TAG, "Could not notify Unity for " + methodName + " event");
		}						
	}
	
	/**
	 * Launches the main activity of the app
	 */
	public static void launchMainActivity( Context context ) {
		try {
			PackageManager packageManager = context.getPackageManager();
			// Gets the activity declared as the package's launcher entry point.
			Intent intent =  packageManager.getLaunchIntentForPackage(context.getPackageName()); 
			context.startActivity(intent);
		} catch(Exception e) {
			if( isDebugBuild() && e != null && e.getMessage() != null ) {
				Log.w(TAG, e.getMessage());
				e.printStackTrace();
			}						
		}		
	}
	
	/**
	 * Launch the browser
	 */
	public static void launchBrowser( Context context, String url  ) {
		try {
			Intent intentBrowser = new Intent(Intent.ACTION_VIEW);
	        intentBrowser.setData(Uri.parse( url ));
	        // NEW_TASK is needed because the context may be a broadcast receiver's context rather
	        // than an activity.
	        intentBrowser.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(intentBrowser);
		} catch(Exception e) {
			if( isDebugBuild() && e != null && e.getMessage() != null ) {
				Log.w(TAG, e.getMessage());
				e.printStackTrace();
			}						
		}
	}	
	
	/**
	 * Returns the android id
	 */
	static public String getDeviceId() {		
		String deviceId = DEVICE_ID_UNKNOWN;
		try {
			// The value comes straight from Settings.Secure, so the "unknown" default is returned
			// only when the lookup throws.
			deviceId = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch(Exception e) {
			if( isDebugBuild() && e != null && e.getMessage() != null ) {
				Log.w(TAG, e.getMessage());
				e.printStackTrace();
			}						
		}
		return deviceId;
	}
	
	/**
	 * Returns the device manufacturer (like Motorola, Samsung, etc.)
	 */
	static public String getDeviceManufacturer() {
		String deviceManufacturer = DEVICE_MANUFACTURER_UNKNOWN;
		try {
			// Spaces become underscores, so "Big Maker" becomes "Big_Maker".
			deviceManufacturer = Build.MANUFACTURER.replace(' ', '_');
		} catch(Exception e) {
			if( isDebugBuild() && e != null && e.getMessage() != null ) {
				Log.w(TAG, e.getMessage());
				e.printStackTrace();
			}						
		}
		return deviceManufacturer;
	}
	
	/**
	 * Returns the device model
	 */
	static public String getDeviceModel() {
		String deviceModel = DEVICE_MODEL_UNKNOWN;
		try {
			// Same space-to-underscore rewrite as the manufacturer, e.g. "Model X 2" becomes
			// "Model_X_2".
			deviceModel = Build.MODEL.replace(' ', '_');
		} catch(Exception e) {
			if( isDebugBuild() && e != null && e.getMessage() != null ) {
				Log.w(TAG, e.getMessage());
				e.printStackTrace();
			}						
		}		
		return deviceModel;
	}
	
	/**
	 * Returns the Android OS version of the device
	 */
	static public String getDeviceAndroidOSVersion() {
		String osVersion = ANDROID_OS_UNKNOWN;
		try {
			osVersion = Build.VERSION.RELEASE;
		} catch(Exception e) {
			if( isDebugBuild() && e != null && e.getMessage() != null ) {
				Log.w(TAG, e.getMessage());
				e.printStackTrace();
			}						
		}		
		return osVersion;
	}
	
	/**
	 * Returns the Android SDK version of the device
	 */
	static public String getDeviceAndroidSDKVersion() {
		String sdkVersion = ANDROID_SDK_VERSION_UNKNOWN;
		try {
			// The numeric API level turned into text, e.g. 19 becomes "19".
			sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
		} catch(Exception e) {
			if( isDebugBuild() && e != null && e.getMessage() != null ) {
				Log.w(TAG, e.getMessage());
				e.printStackTrace();
			}						
		}		
		return sdkVersion;
	}
	
	/**
	 * Returns the version of the app
	 */
	static public String getAppVersion() {
		String appVersion = APP_VERSION_UNKNOWN;
		try {
			// The versionName of this app's own package as declared in its manifest; a lookup
			// failure leaves "unknown".
			appVersion =  UnityPlayer.currentActivity.getPackageManager().getPackageInfo( UnityPlayer.currentActivity.getPackageName(), 0).versionName;
		} catch(Exception e) {
			if( isDebugBuild() && e != null && e.getMessage() != null ) {
				Log.w(TAG, e.getMessage());
				e.printStackTrace();
			}						
		}		
		return appVersion;
	}
	
	/**
	 * Returns the language setting of the device 
	 */
	static public String getLocale() {
		String localeString = LOCALE_UNKNOWN;
		try {
			// Locale.toString joins language and country with an underscore, e.g. "en_US".
			localeString = Locale.getDefault().toString();
		} catch(Exception e) {
			if( isDebugBuild() && e != null && e.getMessage() != null ) {
				Log.w(TAG, e.getMessage());
				e.printStackTrace();
			}						
		}		
		return localeString;
	}	
	
}
