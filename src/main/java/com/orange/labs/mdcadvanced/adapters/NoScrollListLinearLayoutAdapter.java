/*
 * Base for adapters feeding a NoScrollListLinearLayout: subclasses give a row count and build each
 * row view, and notifyDatasetChanged asks the attached layout to rebuild, doing nothing until one
 * is attached.
 */
package com.orange.labs.mdcadvanced.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.orange.labs.mdcadvanced.widget.NoScrollListLinearLayout;

public abstract class NoScrollListLinearLayoutAdapter {


    NoScrollListLinearLayout noScrollListLinearLayout;


    public abstract int getNumberOfRows();

    public abstract View inFlateCustomView(ViewGroup parentView, int rowPos);

    public void setNoScrollListLinearLayout(NoScrollListLinearLayout noScrollListLinearLayout) {
        this.noScrollListLinearLayout = noScrollListLinearLayout;
    }

    public void notifyDatasetChanged() {
        if(noScrollListLinearLayout != null)
            noScrollListLinearLayout.updateAllChildrens();
    }
}
