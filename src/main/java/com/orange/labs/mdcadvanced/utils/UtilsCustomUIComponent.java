/*
 * Adjusts existing views in place at runtime: it reverses a row's children for Arabic locales, and
 * recolours an AlertDialog's separator and buttons. The dialog helper reads the dialog's window
 * hierarchy and buttons, so it has effect only once those have been created.
 */
package com.orange.labs.mdcadvanced.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.orange.labs.mdcadvanced.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UtilsCustomUIComponent {
    /**
     * Re-adds the children in reverse order, so A, B, C becomes C, B, A, and each view keeps its
     * own layout params. Only the language is checked, so every Arabic region matches. A layout
     * with one child or none is left as is.
     */
    public static void switchViewsIfArabic(LinearLayout rootView) {
        Resources resources = rootView.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        boolean isArabic = locale.getLanguage().equals("ar");
        int childCount = rootView.getChildCount();

        if (isArabic && childCount > 1) {
            View[] views = new View[childCount];
            for (int i = 0; i < views.length; ++i) {
                views[i] = rootView.getChildAt(i);
            }
            // The children are detached first because a view can have only one parent at a time.
            rootView.removeAllViews();
            for (int i = views.length; i > 0; --i) {
                rootView.addView(views[i - 1]);
            }
        }
    }

    /**
     * Walks a fixed nesting of the decor view down to the dialog body and colours its third child.
     * On any other layout a cast or index fails, and the exception is logged instead of thrown.
     */
    public static void customizeAlertDialog(AlertDialog alert) {
        // re-brand dialog if possible
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Context context = alert.getContext();
            try {
                LinearLayout dialogBody = (LinearLayout) ((LinearLayout) ((FrameLayout) ((FrameLayout) ((ViewGroup) alert.getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0);

                View horizontalSeparationLine = dialogBody.getChildAt(2);
                horizontalSeparationLine.setBackgroundColor(UtilsHelper.getColorWrapper(R.color.alert_separator_line, context));
                // Buttons the dialog does not have come back null and are skipped.
                if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    List<Button> buttons = new ArrayList<>();
                    buttons.add(alert.getButton(DialogInterface.BUTTON_POSITIVE));
                    buttons.add(alert.getButton(DialogInterface.BUTTON_NEGATIVE));
                    buttons.add(alert.getButton(DialogInterface.BUTTON_NEUTRAL));
                    for (Button b : buttons) {
                        if (b != null) {
                            b.setBackgroundResource(R.drawable.bg_popup_alert);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("customizeAlertDialog", "Could not re-brand dialog with theme colors", e);
            }
        }
    }
}
