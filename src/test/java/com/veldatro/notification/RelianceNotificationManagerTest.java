package com.veldatro.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.device.messaging.ADMMessageReceiver;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityMessages;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.veldatro.amazonnotification.ADMPushMessageHandler;
import com.veldatro.amazonnotification.ADMPushMessageReceiver;
import com.veldatro.hgpanemrun.HeroWidgetActivity;
import com.veldatro.pushnotification.GCMIntentService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RelianceNotificationManagerTest {

    private static final String GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String ADM_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    private static final String ADM_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    private Application app;

    @Before
    public void startGame() {
        app = RuntimeEnvironment.getApplication();
        // Setting up the game activity makes UnityPlayer.currentActivity non-null, which
        // messageSentBeforeTheEngineIsUpIsSentAgainOnce20SecondsLater saves and restores.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The manager is configured through static calls, so each test sets sender "1234" and game
        // object "PushObj" again. Debug is turned off because the logging test expects no log
        // output until it enables debug itself.
        RelianceNotificationManager.initialize("1234", "PushObj");
        RelianceNotificationManager.setDebug(false);
        RelianceNotificationManager.ClearMsgs();
    }

    /** Does the system's part: runs the app's GCM service on each intent that was handed to it. */
    private void deliverToGcmService() {
        // getNextStartedService returns null once the queue is empty. Every queued intent must be
        // aimed at GCMIntentService, which is the service the registrar resolved from the
        // manifest.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
            // A fresh service is created for each intent and onHandleIntent is called directly, so
            // the handling finishes on the test thread before the next assertion runs.
            Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(intent);
        }
    }

    private void gcmPush(String key, String value) {
        // The tests use key "message" for a JSON payload and key "msg" for an asynchronous
        // multiplayer text.
        Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(new Intent(GCM_RECEIVE).putExtra(key, value));
    }

    /** Does ADM's part: broadcasts the intent to the app's receiver, then runs the handler service it was handed to. */
    private void admBroadcast(Intent intent) {
        ADMMessageReceiver receiver = new ADMPushMessageReceiver();
        receiver.onReceive(app, intent);
        // The receiver only starts the handler service, so the test takes that intent from the
        // queue and runs it itself.
        Intent handed = shadowOf(app).getNextStartedService();
        assertEquals(ADMPushMessageHandler.class.getName(), handed.getComponent().getClassName());
        Robolectric.buildService(ADMPushMessageHandler.class).create().get().onHandleIntent(handed);
    }

    private List<Notification> notifications() {
        // In every test only one notification is posted at a time, so a later post replaces the
        // earlier one and get(0) is the current notification.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification notification) {
        // String.valueOf turns a missing text into "null" instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private void open(Notification notification) throws Exception {
        notification.contentIntent.send();
        // Idling the main looper lets whatever the pending intent triggered run before the test
        // asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gcmRegistrationReachesTheGameOnEachRegisterAndUnregistrationForgetsIt() {
        RelianceNotificationManager.register();
        deliverToGcmService();
        String registrationId = GCMRegistrar.getRegistrationId(app);
        assertFalse(registrationId.isEmpty());
        assertEquals("PushObj remoteRegistrationSucceed " + registrationId, UnityMessages.last());

        int received = UnityMessages.all().size();
        // Registering again while an id is stored starts no service, yet the game is told the same
        // id once more.
        RelianceNotificationManager.register();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(received + 1, UnityMessages.all().size());
        assertEquals("PushObj remoteRegistrationSucceed " + registrationId, UnityMessages.last());

        RelianceNotificationManager.unRegister();
        deliverToGcmService();
        assertEquals("PushObj OnUnregistered " + registrationId, UnityMessages.last());
        assertEquals("", GCMRegistrar.getRegistrationId(app));
    }

    @Test
    public void gcmRegistrationWithoutSenderIdFails() {
        RelianceNotificationManager.initialize(null, "PushObj");
        RelianceNotificationManager.register();
        deliverToGcmService();
        assertEquals("PushObj remoteRegistrationFail INVALID_SENDER", UnityMessages.last());
        assertEquals("", GCMRegistrar.getRegistrationId(app));
    }

    @Test
    public void gcmPushPostsItsMessageUnderTheAppName() {
        gcmPush("message", "{\"message\":\"Hi\",\"url\":\"http://localhost/news\",\"pnid\":\"7\"}");
        // The game is told of the push with an empty argument. The notification title is the app
        // name, and its small icon is the app_icon drawable.
        assertEquals("PushObj remoteNotificationReceived ", UnityMessages.last());
        Notification notification = notifications().get(0);
        assertEquals("Run Game", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Hi", text(notification));
        assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()), notification.getSmallIcon().getResId());
    }

    @Test
    public void gcmPushWithMalformedOrIncompleteJsonPostsNothing() {
        // The first payload is truncated JSON and the second has no "message" field. Neither may
        // post a notification.
        gcmPush("message", "{\"message\":");
        gcmPush("message", "{\"url\":\"http://localhost/news\",\"pnid\":\"7\"}");
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void asyncMultiplayerPushesMergeUntilOpened() throws Exception {
        // Two msg pushes merge into one notification, joined by a newline.
        gcmPush("msg", "Your move");
        gcmPush("msg", "You lost");
        assertEquals(1, notifications().size());
        assertEquals("Your move\nYou lost", text(notifications().get(0)));

        open(notifications().get(0));
        // Opening the merged notification reports pnid -1. The merge also ends there, so the next
        // push starts a new text.
        assertTrue(UnityMessages.all().contains("PushObj remoteNotificationOpened -1"));
        gcmPush("msg", "Rematch?");
        assertEquals("Rematch?", text(notifications().get(0)));
    }

    @Test
    public void openedNotificationIsReportedAndStartsTheAppAndItsUrl() throws Exception {
        gcmPush("message", "{\"message\":\"Hi\",\"url\":\"http://localhost/news\",\"pnid\":\"7\"}");
        // The second push replaces the first, so opening reports the latest pnid, 302. It starts a
        // VIEW for that push's url first and then HeroWidgetActivity.
        gcmPush("message", "{\"message\":\"Double XP\",\"url\":\"http://localhost/xp\",\"pnid\":\"302\"}");
        open(notifications().get(0));
        assertEquals("PushObj remoteNotificationOpened 302", UnityMessages.last());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost/xp", browser.getDataString());
        assertEquals(HeroWidgetActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A push without a url starts only HeroWidgetActivity when opened. The final null check
        // shows that no other activity was started.
        gcmPush("message", "{\"message\":\"Bye\",\"pnid\":\"303\"}");
        open(notifications().get(0));
        assertEquals("PushObj remoteNotificationOpened 303", UnityMessages.last());
        assertEquals(HeroWidgetActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void admRegistrationAndPushesReachTheGame() {
        admBroadcast(new Intent(ADM_REGISTRATION).putExtra("registration_id", "amzn1.adm-registration.1"));
        assertEquals("PushObj remoteRegistrationSucceed amzn1.adm-registration.1", UnityMessages.last());
        admBroadcast(new Intent(ADM_REGISTRATION).putExtra("error", "INVALID_SENDER"));
        assertEquals("PushObj remoteRegistrationFail INVALID_SENDER", UnityMessages.last());
        admBroadcast(new Intent(ADM_REGISTRATION).putExtra("unregistered", "amzn1.adm-registration.1"));
        assertEquals("PushObj OnUnregistered amzn1.adm-registration.1", UnityMessages.last());

        admBroadcast(new Intent(ADM_RECEIVE).putExtra("message", "{\"message\":\"Hi\"}"));
        // ADM payloads go through the same parsing and merging as GCM payloads.
        assertEquals("Hi", text(notifications().get(0)));
        admBroadcast(new Intent(ADM_RECEIVE).putExtra("msg", "Your move"));
        admBroadcast(new Intent(ADM_RECEIVE).putExtra("msg", "You lost"));
        assertEquals("Your move\nYou lost", text(notifications().get(0)));
    }

    @Test
    public void gettersReturnTheDevicesValues() {
        // Spaces in the manufacturer and model become underscores. The SDK, app version and locale
        // values are compared against what this test environment reports.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ShadowBuild.setManufacturer("Big Maker");
        ShadowBuild.setModel("Model X 2");
        assertEquals("a1b2c3", RelianceNotificationManager.getDeviceId());
        assertEquals("Big_Maker", RelianceNotificationManager.getDeviceManufacturer());
        assertEquals("Model_X_2", RelianceNotificationManager.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, RelianceNotificationManager.getDeviceAndroidOSVersion());
        assertEquals("35", RelianceNotificationManager.getDeviceAndroidSDKVersion());
        assertEquals("1.0", RelianceNotificationManager.getAppVersion());
        assertEquals("en_US", RelianceNotificationManager.getLocale());
    }

    @Test
    public void debugTurnsOnLoggingAndQuitReleasesWithoutError() {
        // With debug off, a bad payload logs nothing, and onApplicationQuit logs nothing even with
        // debug on. Only the second bad payload, sent while debug is on, logs exactly one line.
        RelianceNotificationManager.generateNotification(app, "{bad");
        assertTrue(ShadowLog.getLogsForTag("RelianceNotificationManager").isEmpty());
        RelianceNotificationManager.setDebug(true);
        RelianceNotificationManager.onApplicationQuit();
        assertTrue(ShadowLog.getLogsForTag("RelianceNotificationManager").isEmpty());
        RelianceNotificationManager.generateNotification(app, "{bad");
        assertEquals(1, ShadowLog.getLogsForTag("RelianceNotificationManager").size());
    }

    @Test
    public void messageSentBeforeTheEngineIsUpIsSentAgainOnce20SecondsLater() throws Exception {
        android.app.Activity player = UnityPlayer.currentActivity;
        // With no current activity the first send cannot reach the game. The activity is restored
        // right away, so only a later retry can be delivered.
        UnityPlayer.currentActivity = null;
        long sent = System.currentTimeMillis();
        RelianceNotificationManager.sendMessageToUnity("remoteNotificationReceived", "late");
        UnityPlayer.currentActivity = player;
        // The message may take up to 30 seconds to arrive, and the 19000 ms floor allows a little
        // slack below 20 seconds. A count of exactly one message shows that the first attempt
        // logged nothing.
        assertEquals("late", UnityMessages.await("remoteNotificationReceived", 30000));
        assertTrue(System.currentTimeMillis() - sent >= 19000);
        assertEquals(1, UnityMessages.all().size());
    }
}
