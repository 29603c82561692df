/*
 * Robolectric tests of ToolTipsHelper.showToolTip. The helper builds a plain activity whose only
 * content is a button, shows a tooltip anchored on it, and fetches the popup window the
 * application shadow saw last, checking that it is showing with the given text. One test closes
 * the tooltip with a touch, the other by running the main looper's clock past five seconds.
 */
package com.orange.labs.mdcadvanced.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import it.sephiroth.android.library.tooltip.Tooltip;

/** A text tooltip at the anchor, closed by a touch or after 5 s. */
@RunWith(RobolectricTestRunner.class)
public class ToolTipsHelperTest {

    private PopupWindow showToolTip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button anchor = new Button(activity);
        activity.setContentView(anchor);
        // Lets pending main-looper work, layout included, run before the tooltip is placed against
        // the anchor.
        shadowOf(Looper.getMainLooper()).idle();
        ToolTipsHelper.showToolTip(activity, anchor, 300, "Tap to reset", Tooltip.Gravity.BOTTOM);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Tap to reset", ((TextView) popup.getContentView()).getText().toString());
        return popup;
    }

    @Test
    public void touchClosesTheToolTip() {
        PopupWindow popup = showToolTip();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // The down event goes to the popup's own root view; true means it was consumed, and the
        // popup is already closed by then.
        assertTrue(popup.getContentView().getRootView().dispatchTouchEvent(down));
        assertFalse(popup.isShowing());
    }

    @Test
    public void toolTipClosesAfterFiveSeconds() {
        PopupWindow popup = showToolTip();
        // 4900 ms is still under five seconds, so the tooltip stays up; 200 ms more makes 5100 ms,
        // by which time the delayed close has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(popup.isShowing());
    }
}
