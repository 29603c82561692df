package com.orange.labs.mdcadvanced.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Header of a panel of the detail screen; its text is set by the screen.
 */
public class PanelView extends TextView {

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
