package com.unity3d.player;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** Reads what the game received, from the Unity stand-in's log: "<gameObject> <method> <argument>". */
public final class UnityMessages {

    private UnityMessages() {
    }

    public static List<String> all() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static String last() {
        List<String> messages = all();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** The argument of the last message that called method, waiting up to timeoutMillis for one. */
    public static String await(String method, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            List<String> messages = all();
            for (int i = messages.size() - 1; i >= 0; i--) {
                String[] parts = messages.get(i).split(" ", 3);
                if (parts[1].equals(method)) {
                    return parts[2];
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        fail("The game received no " + method + " in " + all());
        return null;
    }
}
