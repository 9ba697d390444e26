package com.veldatro.hgpanemrun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.amazon.device.home.HomeManager;
import com.quabelia.psgn.unityadapter.UnityAdapter;
import com.unity3d.player.UnityPlayer;
import com.veldatro.notification.RelianceNotificationManager;
import com.veldatro.pushnotification.GCMIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start. Robolectric is the Android host here, and this example does the hosts' part
 * and no more: it launches the app on an Amazon device as the launcher would, starts the game
 * activity that the app asks for, then plays the game's scripts. It prints what the launcher shows,
 * the activity started and each message that the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature("com.amazon.software.home", true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(HeroWidgetActivity.class, launch).setup().get();
        print("launcher shows: ", HomeManager.TAG);

        Intent game = shadowOf(launcher).getNextStartedActivity();
        System.out.println("started: " + game.getComponent().getClassName());
        Robolectric.buildActivity(Class.forName(game.getComponent().getClassName()).asSubclass(Activity.class), game).setup();

        RelianceNotificationManager.initialize("1234", "PushNotificationManager");
        RelianceNotificationManager.register();
        Intent registration = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GCMIntentService.class, registration).create().get().onHandleIntent(registration);
        new UnityAdapter("PSGNCallbacks");
        print("game receives: ", UnityPlayer.TAG);
    }

    private static void print(String prefix, String tag) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            System.out.println(prefix + item.msg);
        }
    }
}
