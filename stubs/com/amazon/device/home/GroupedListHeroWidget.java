/*
 * Plain stand-in for Amazon's grouped-list hero widget: it only holds what HomeManager's stand-in
 * logs.
 */
package com.amazon.device.home;

import android.content.Context;
import android.net.Uri;

import java.util.List;

public class GroupedListHeroWidget {

    public enum VisualStyle { SHOPPING }

    List<Group> groups;

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public static class Group {
        String groupName;
        List<ListEntry> entries;

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setListEntries(List<ListEntry> entries) {
            this.entries = entries;
        }
    }

    public static class ListEntry {
        VisualStyle visualStyle;
        String primaryText;
        String secondaryText;
        Uri primaryIcon;
        boolean highlight;
        HeroWidgetIntent contentIntent;

        public ListEntry(Context context) {
        }

        public ListEntry setVisualStyle(VisualStyle visualStyle) {
            this.visualStyle = visualStyle;
            return this;
        }

        public ListEntry setPrimaryText(String primaryText) {
            this.primaryText = primaryText;
            return this;
        }

        public ListEntry setSecondaryText(String secondaryText) {
            this.secondaryText = secondaryText;
            return this;
        }

        public ListEntry setPrimaryIcon(Uri primaryIcon) {
            this.primaryIcon = primaryIcon;
            return this;
        }

        public ListEntry setHighlight(boolean highlight) {
            this.highlight = highlight;
            return this;
        }

        public ListEntry setContentIntent(HeroWidgetIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }
    }
}
