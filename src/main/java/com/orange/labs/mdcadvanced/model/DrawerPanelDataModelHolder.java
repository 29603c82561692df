/*
 * Builds the navigation drawer's item list once, at construction, by pairing each title from a
 * string array resource with the icon resource id at the same index of a typed array resource. The
 * typed array is then recycled, and callers read the prebuilt list through the getter.
 */
package com.orange.labs.mdcadvanced.model;

import android.content.Context;
import android.content.res.TypedArray;

import com.orange.labs.mdcadvanced.R;

import java.util.ArrayList;
import java.util.List;

/**
 *         Class which holds data model for Drawer navigator fragments
 */
public class DrawerPanelDataModelHolder {

    private String[] navMenuMainTitles;
    private TypedArray navMenuMainIcons;

    private List<NavigatorDrawerItem> listOfNavDrawerItems;

    private static DrawerPanelDataModelHolder instance;

    public DrawerPanelDataModelHolder(Context context) {
        navMenuMainTitles = context.getResources()
                .getStringArray(R.array.navigation_drawer_items_titles);

        navMenuMainIcons = context.getResources()
                .obtainTypedArray(R.array.navigation_drawer_items_icons);

        listOfNavDrawerItems = new ArrayList<>();
        intializeDrawerPanel();
    }


    private void intializeDrawerPanel() {

        for (int i = 0; i < navMenuMainTitles.length; i++) {
            // The loop follows the titles' length, so each title is paired with the icon at its
            // index; -1 marks an icon entry that is not a resource.
            listOfNavDrawerItems.add(new NavigatorDrawerItem(navMenuMainTitles[i], navMenuMainIcons.getResourceId(i, -1)));
        }

        // Recycling must follow every read, since the typed array can't be read afterwards.
        navMenuMainIcons.recycle();
    }

    public List<NavigatorDrawerItem> getListOfNavDrawerItems() {
        return listOfNavDrawerItems;
    }

}
