/*
 * Plain stand-in for Amazon's hero-widget intent: what a widget entry starts, and with which data.
 */
package com.amazon.device.home;

public abstract class HeroWidgetIntent {

    final String className;
    String data;

    HeroWidgetIntent(String className) {
        this.className = className;
    }

    public void setData(String data) {
        this.data = data;
    }
}
