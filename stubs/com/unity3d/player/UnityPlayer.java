/*
 * Plain stand-in for the Unity engine's UnityPlayer (the engine itself is not rebuilt here).
 * UnitySendMessage logs each message that the game would receive, with android.util.Log under the
 * tag "UnityPlayer", as "<gameObject> <method> <argument>". Until a player activity has been
 * created it throws UnsatisfiedLinkError, as the engine's native call does before the engine loads.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static final String TAG = "UnityPlayer";

    /** The running player activity; set by UnityPlayerActivity when it is created. */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        if (currentActivity == null) {
            throw new UnsatisfiedLinkError("The Unity engine is not loaded yet");
        }
        Log.i(TAG, gameObject + " " + method + " " + argument);
    }
}
