package com.orange.labs.mdcadvanced.model;

/**
 * One entry of the home list.
 */
public class NavigatorDrawerItem {
    public final String title;
    public final int icon;

    public NavigatorDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
