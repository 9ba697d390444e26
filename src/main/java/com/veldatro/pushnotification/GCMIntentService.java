/*
 * Receives GCM callbacks and relays each of them to RelianceNotificationManager, mostly as
 * sendMessageToUnity events. The constructor gives the base class the sender id that
 * RelianceNotificationManager.getSenderId provides. Each callback body is wrapped in a catch-all,
 * so no exception leaves the service. Errors are logged only in debug builds, and only when they
 * carry a message.
 */
package com.veldatro.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.veldatro.notification.RelianceNotificationManager;

public class GCMIntentService extends GCMBaseIntentService {
	private final String TAG = "GCMIntentService";
	private final String EXTRA_MESSAGE = "message";
	private final String EXTRA_PLAYBLAZER_MESSAGE = "msg";
	private final String EMPTY_GCM_MESSAGE = "empty_message";
	
	public GCMIntentService() {
		// The sender id is read once, when the service is constructed.
		super(RelianceNotificationManager.getSenderId());
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		try {
			RelianceNotificationManager.sendMessageToUnity(
					"remoteRegistrationSucceed", registrationId);
			if (RelianceNotificationManager.isDebugBuild()) {
				Log.i(TAG,
						"Device registered with GCM. Registration id : "
								+ registrationId);
			}
		} catch (Exception e) {
			if (RelianceNotificationManager.isDebugBuild() && e != null) {
				if (e.getMessage() != null) {
					Log.w(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		try {
			RelianceNotificationManager.sendMessageToUnity("OnUnregistered",
					registrationId);
			if (RelianceNotificationManager.isDebugBuild()) {
				Log.i(TAG, "Device unregistered from GCM");
			}
		} catch (Exception e) {
			if (RelianceNotificationManager.isDebugBuild() && e != null) {
				if (e.getMessage() != null) {
					Log.w(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		try {
			RelianceNotificationManager.sendMessageToUnity(
					"remoteNotificationReceived", "");
			if (intent.hasExtra(EXTRA_MESSAGE)) {
				// To handle high level notifications for non-PlayBlazer
				// integrated games
				String msg = intent.getStringExtra(EXTRA_MESSAGE);
				RelianceNotificationManager.generateNotification(context, msg);
				if (RelianceNotificationManager.isDebugBuild()) {
					Log.i(TAG, "Received GCM message :"
							+ intent.getExtras().toString());
				}
			} else if (intent.hasExtra(EXTRA_PLAYBLAZER_MESSAGE)) {
				// To handle PlayBlazer notifications
				RelianceNotificationManager.generateNotificationAsyncMP(
						context, intent.getExtras());
				if (RelianceNotificationManager.isDebugBuild()) {
					Log.i(TAG, "Received async multiplayer message");
				}
			} else if (RelianceNotificationManager.isDebugBuild()) {
				Log.i(TAG, "Received empty GCM message");
			}
		} catch (Exception e) {
			if (RelianceNotificationManager.isDebugBuild() && e != null) {
				if (e.getMessage() != null) {
					Log.w(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		try {
			if (RelianceNotificationManager.isDebugBuild()) {
				Log.i(TAG, "Received deleted GCM messages notification");
			}
		} catch (Exception e) {
			if (RelianceNotificationManager.isDebugBuild() && e != null) {
				if (e.getMessage() != null) {
					Log.w(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onError(Context context, String errorId) {
		try {
			RelianceNotificationManager.sendMessageToUnity(
					"remoteRegistrationFail", errorId);
			if (RelianceNotificationManager.isDebugBuild()) {
				Log.i(TAG, "Received GCM error : " + errorId);
			}
		} catch (Exception e) {
			if (RelianceNotificationManager.isDebugBuild() && e != null) {
				if (e.getMessage() != null) {
					Log.w(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		try {
			RelianceNotificationManager.sendMessageToUnity(
					"remoteRegistrationFail", errorId);
			if (RelianceNotificationManager.isDebugBuild()) {
				Log.i(TAG, "Received recoverable GCM error: " + errorId);
			}
		} catch (Exception e) {
			if (RelianceNotificationManager.isDebugBuild() && e != null) {
				if (e.getMessage() != null) {
					Log.w(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
		}
		return super.onRecoverableError(context, errorId);
	}

}
