/*
 * Resolves a color resource to its color int through the given context.
 */
package com.orange.labs.mdcadvanced.utils;

import android.content.Context;

public class UtilsHelper {
    public static int getColorWrapper(int colorRes, Context context) {
        return context.getColor(colorRes);
    }
}
