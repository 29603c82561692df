/*
 * Shows a tooltip with an arrow, anchored to a view on the given side and capped at the given
 * width. It closes on a touch anywhere, which it consumes, and is given a 5000 ms timeout through
 * its close policy.
 */
package com.orange.labs.mdcadvanced.utils;

import android.app.Activity;
import android.view.View;

import it.sephiroth.android.library.tooltip.Tooltip;

public class ToolTipsHelper {
    public static void showToolTip(Activity act, View view, int width, String text, Tooltip.Gravity toolTipGravity) {

            Tooltip.TooltipView tv =
                    Tooltip.make(act, new Tooltip.Builder()
                            .anchor(view, toolTipGravity)
                            .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, 5000)
                            .text(text)
                            .withArrow(true)
                            .maxWidth(width)
                            .build());

            // make only builds the tooltip view; show is what displays it.
            tv.show();
        }

}
