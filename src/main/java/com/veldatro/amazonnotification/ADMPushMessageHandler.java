package com.veldatro.amazonnotification;

import android.content.Intent;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.veldatro.notification.RelianceNotificationManager;

/**
 * This class handles the incoming push messages to your application. The class
 * reads the message received and displays it in a notification alert.
 */
public class ADMPushMessageHandler extends ADMMessageHandlerBase {

    private static final String TAG="ADMPushMessageHandler";
    /*
     * This is the default constructor, and in turn calls the constructor in the
     * ADMMessageHandlerBase class using the CLASSNAME parameter. This needs to
     * be stored so that the system knows what class to use to complete the
     * intent sent from the broadcast receiver.
     */
    public ADMPushMessageHandler() {
        super(ADMPushMessageHandler.class.getName());
    }

    /**
     * This constructor accepts a string value of the extending class' name. The
     * CLASSNAME value is stored so the system knows what class to use to
     * complete the intent sent from the broadcast receiver.
     *
     * @param className
     *            A String value representing the class to use when completing
     *            the intent from the broadcast receiver.
     */
    public ADMPushMessageHandler(String className) {
        super(className);
    }

    /**
     * This method is invoked when a push message is received. It creates a
     * notification in the notification center.
     */
    @Override
    protected void onMessage(Intent intent) {
        RelianceNotificationManager.sendMessageToUnity("remoteNotificationReceived", "");

        final String EXTRA_MESSAGE = "message";
        Log.i(TAG, "Received ADM message");
        try {
            if (intent.hasExtra(EXTRA_MESSAGE)){
                String message = intent.getStringExtra(EXTRA_MESSAGE);
                RelianceNotificationManager.generateNotification(this, message);
                if (RelianceNotificationManager.isDebugBuild()) {
                    Log.i(TAG, "Received ADM message "+message);
                }
            }
            else if (intent.getExtras()!=null && intent.getExtras().size()>0){
                RelianceNotificationManager.generateNotificationAsyncMP(this, intent.getExtras());
                if (RelianceNotificationManager.isDebugBuild()) {
                    Log.i(TAG, "Received async multiplayer message");
                }
            }else{
                if (RelianceNotificationManager.isDebugBuild()) {
                    Log.i(TAG, "Received empty ADM message");
                }
            }

        }
        catch (Exception ex) {
            if(RelianceNotificationManager.isDebugBuild() && ex != null && ex.getMessage() != null){
                Log.w(TAG, ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * This method is invoked when an error occurs during the registration
     * process.
     */
    @Override
    protected void onRegistrationError(String errorString) {
        try {
            RelianceNotificationManager.sendMessageToUnity("remoteRegistrationFail", errorString);
            if (RelianceNotificationManager.isDebugBuild()) {
                Log.i(TAG, "Received GCM error : " + errorString);
            }
        }
        catch (Exception ex) {
            if(RelianceNotificationManager.isDebugBuild() && ex != null && ex.getMessage() != null){
                Log.w(TAG, ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * This method is invoked when your application is registered with ADM. The
     * registration ID is provided as a parameter.
     */
    @Override
    protected void onRegistered(String newRegistrationId) {
        try {
            RelianceNotificationManager.sendMessageToUnity("remoteRegistrationSucceed", newRegistrationId);
            if (RelianceNotificationManager.isDebugBuild()) {
                Log.i(TAG, "Device registered with ADM. Registration id : "
                        + newRegistrationId);
            }
        }
        catch (Exception ex) {
            if(RelianceNotificationManager.isDebugBuild() && ex != null && ex.getMessage() != null){
                Log.w(TAG, ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * This method is invoked when your application is unregistered with ADM.
     * The old registration ID is forwarded to Unity.
     */
    @Override
    protected void onUnregistered(String oldRegistrationId) {
        try {
            RelianceNotificationManager.sendMessageToUnity("OnUnregistered", oldRegistrationId);
            if (RelianceNotificationManager.isDebugBuild()) {
                Log.i(TAG, "Device unregistered from ADM");
            }
        }
        catch (Exception ex) {
            if(RelianceNotificationManager.isDebugBuild() && ex != null && ex.getMessage() != null){
                Log.w(TAG, ex.getMessage());
                ex.printStackTrace();
            }
        }
    }
}
