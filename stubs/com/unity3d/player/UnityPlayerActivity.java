/*
 * Plain stand-in for the Unity engine's player activity: the game's main activity, which the
 * launcher's meta-data activity_name_pn names. Creating it makes it the current player activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
