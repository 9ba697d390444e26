/*
 * Receives GCM callbacks in a background service and forwards them through
 * RelianceNotificationManager. Registration, unregistration and registration errors become messages to
 * the Unity game object, while an incoming message with a "message" extra is turned into a
 * status-bar notification. Every handler swallows its own exceptions and logs them only when debug
 * logging is on and the exception carries a message, so a failure never propagates back into the
 * GCM library.
 */
package com.nornelor.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.veldatro.notification.RelianceNotificationManager;

public class GCMIntentService extends GCMBaseIntentService {
	
	private final String TAG = "GCMIntentService";
	private final String EXTRA_MESSAGE = "message";
	private final String EMPTY_GCM_MESSAGE = "empty_message";
	
	
    /**
     * The sender id is read when the service is constructed, so RelianceNotificationManager.initialize
     * must have stored it before the first GCM intent starts this service.
     */
    public GCMIntentService() {
        super(RelianceNotificationManager.getSenderId());
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
    	try {
    		// The registration id is passed as the argument so the game side receives it as a
    		// string; the log line runs only after the send returns.
    		RelianceNotificationManager.sendMessageToUnity( "OnRegistrationSuccess", registrationId );
    		
			if( RelianceNotificationManager.isDebugBuild() ) {				
				Log.i(TAG,"Device registered with GCM. Registration id : " + registrationId);
			}			
		} catch(Exception e) {
			if( RelianceNotificationManager.isDebugBuild() && e != null && e.getMessage() != null ) {
				Log.w(TAG, e.getMessage());
				e.printStackTrace();
			}						
		}    	
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	try {
    		RelianceNotificationManager.sendMessageToUnity( "OnUnregistered", registrationId );
    		if( RelianceNotificationManager.isDebugBuild() ) {				
    			Log.i(TAG,"Device unregistered from GCM");
			}	
		} catch(Exception e) {
			if( RelianceNotificationManager.isDebugBuild() && e != null && e.getMessage() != null ) {
				Log.w(TAG, e.getMessage());
				e.printStackTrace();
			}						
		}    	
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
    	try {
    		// The "message" extra is itself a JSON string, for example
    		// {"message":"Hi","pnid":"7"}; generateNotification parses it and shows nothing when
    		// the inner "message" key is absent.
    		if( intent.hasExtra( EXTRA_MESSAGE) ) {
    			String message = intent.getStringExtra( EXTRA_MESSAGE );
        		RelianceNotificationManager.generateNotification( context, message );
        		if( RelianceNotificationManager.isDebugBuild() ) {				
        			Log.i(TAG,"Received GCM message");
    			}	
    		} else if( RelianceNotificationManager.isDebugBuild() ) {				
    			Log.i(TAG,"Received empty GCM message");
			}              
		} catch(Exception e) {
			if( RelianceNotificationManager.isDebugBuild() && e != null && e.getMessage() != null ) {
				Log.w(TAG, e.getMessage());
				e.printStackTrace();
			}						
		}
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
       	try {
    		if( RelianceNotificationManager.isDebugBuild() ) {				
    			Log.i(TAG,"Received deleted GCM messages notification");
			}	
           } catch(Exception e) {
       	if( RelianceNotificationManager.isDebugBuild() && e != null && e.getMessage() != null ) {
			Log.w(TAG, e.getMessage());
			e.printStackTrace();
		}						
	}           
    }

    @Override
    public void onError(Context context, String errorId) {
       	try {
  		RelianceNotificationManager.sendMessageToUnity( "OnRegistrationFailed", errorId );
  		if( RelianceNotificationManager.isDebugBuild() ) {				
  			Log.i(TAG,"Received GCM error : " + errorId );
		}	     		
           } catch(Exception e) {
       	if( RelianceNotificationManager.isDebugBuild() && e != null && e.getMessage() != null ) {
			Log.w(TAG, e.getMessage());
			e.printStackTrace();
		}						
	}          
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
       	try {
   		// Recoverable errors are reported to the game with the same method name as onError, so the
   		// game cannot tell the two apart.
   		RelianceNotificationManager.sendMessageToUnity( "OnRegistrationFailed", errorId );
   		if( RelianceNotificationManager.isDebugBuild() ) {				
   			Log.i(TAG,"Received recoverable GCM error: " + errorId);
		}		   		
           } catch(Exception e) {
       	if( RelianceNotificationManager.isDebugBuild() && e != null && e.getMessage() != null ) {
			Log.w(TAG, e.getMessage());
			e.printStackTrace();
		}						
	}
    	// The base class's return value is kept, so whether the library retries registration is
    	// left to its default.
    	return super.onRecoverableError(context, errorId);
    }
    
}
