/*
 * Pairs an app's display label with its icon.
 */
package com.orange.labs.mdcadvanced.model.ui;

import android.graphics.drawable.Drawable;

public class AppInfoVO
{
    public String label;
    public Drawable drawable;
}
