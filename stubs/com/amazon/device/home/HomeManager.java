/*
 * Plain stand-in for Amazon's hero-widget API (the device's launcher is not rebuilt here).
 * updateWidget logs, under the tag "HomeManager", what the launcher would show: a line
 * "group <name>" for each group, then a line per entry:
 * "entry <primary> | <secondary> | icon=<uri> | style=<style> | highlight=<bool> | start=<class> data=<data>".
 */
package com.amazon.device.home;

import android.content.Context;
import android.util.Log;

public class HomeManager {

    public static final String TAG = "HomeManager";

    private HomeManager() {
    }

    public static HomeManager getInstance(Context context) {
        return new HomeManager();
    }

    public void updateWidget(GroupedListHeroWidget widget) {
        for (GroupedListHeroWidget.Group group : widget.groups) {
            Log.i(TAG, "group " + group.groupName);
            for (GroupedListHeroWidget.ListEntry entry : group.entries) {
                Log.i(TAG, "entry " + entry.primaryText + " | " + entry.secondaryText + " | icon=" + entry.primaryIcon
                        + " | style=" + entry.visualStyle + " | highlight=" + entry.highlight
                        + " | start=" + entry.contentIntent.className + " data=" + entry.contentIntent.data);
            }
        }
    }
}
