/*
 * Resolves a screen's palette once, from the theme color resource passed in plus fixed text and
 * gauge colors, each read through UtilsHelper.getColorWrapper with the given context. Several
 * gauge colors reuse earlier fields, so the used part and current volume follow the theme color
 * and the current date follows the light text color.
 */
package com.orange.labs.mdcadvanced.model.ui;

import android.content.Context;

import com.orange.labs.mdcadvanced.R;
import com.orange.labs.mdcadvanced.utils.UtilsHelper;

public class Colors
{
    public int themeLight;
    /**
     * Not set by the constructor, so it keeps the int default 0.
     */
    public int themeDark;
    public int textLight;
    public int textDark;
    public int textDarker;

    public int gaugeUsed;
    public int gaugeRemaining;
    public int gaugeCurrentDate;
    public int gaugeStartDate;
    public int gaugeCurrentVolume;
    public int gaugeMaxVolume;
    public int gaugeDateMarker;
    public int gaugeNeedle;

    public Colors(Context context, int themeColorRes)
    {
        themeLight = UtilsHelper.getColorWrapper(themeColorRes, context);
        textLight = UtilsHelper.getColorWrapper(R.color.text_light, context);
        textDark = UtilsHelper.getColorWrapper(R.color.text_dark, context);
        textDarker = UtilsHelper.getColorWrapper(R.color.text_darker, context);

        gaugeUsed = themeLight;
        gaugeRemaining = UtilsHelper.getColorWrapper(R.color.gauge_remaining, context);
        gaugeCurrentDate = textLight;
        gaugeStartDate = UtilsHelper.getColorWrapper(R.color.graph_labels, context);
        gaugeCurrentVolume = gaugeUsed;
        gaugeMaxVolume = UtilsHelper.getColorWrapper(R.color.graph_labels, context);
        gaugeDateMarker = UtilsHelper.getColorWrapper(R.color.graph_labels, context);
        gaugeNeedle = UtilsHelper.getColorWrapper(R.color.company_color, context);
    }
}
