/*
 * Plain stand-in for Amazon's hero-widget intent that starts one of the app's activities.
 */
package com.amazon.device.home;

public class HeroWidgetActivityStarterIntent extends HeroWidgetIntent {

    public HeroWidgetActivityStarterIntent(String className) {
        super(className);
    }
}
