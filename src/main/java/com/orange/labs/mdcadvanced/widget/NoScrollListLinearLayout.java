package com.orange.labs.mdcadvanced.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.orange.labs.mdcadvanced.adapters.NoScrollListLinearLayoutAdapter;

/**
 * A list that does not scroll on its own: all the adapter's rows are children of this layout,
 * so it can sit inside a ScrollView.
 */
public class NoScrollListLinearLayout extends LinearLayout {

    NoScrollListLinearLayoutAdapter mAdapter;

    public NoScrollListLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(NoScrollListLinearLayoutAdapter adapter) {
        mAdapter = adapter;
        adapter.setNoScrollListLinearLayout(this);
        updateAllChildrens();
    }

    /**
     * Builds every row anew.
     */
    public void updateAllChildrens() {
        removeAllViews();
        for (int i = 0; i < mAdapter.getNumberOfRows(); i++) {
            addView(mAdapter.inFlateCustomView(this, i));
        }
    }
}
