/*
 * Plain model of one application entry with public fields, plus helpers that build share text and
 * a plain-text description from HTML.
 */
package com.orange.essentials.appsplus.model;

import android.content.Context;
import android.text.Html;

import com.orange.essentials.appsplus.R;

import java.util.Date;

public class AppsPlusApplication {

    private static final int MAX_DESCRIPTION_LENGTH = 400;
    private static final String AP_APPLICATION_TYPE_APPLICATION = "application";
    public String type;
    public String title;
    public String mid;
    public String iconUrl;
    public String link;
    public String desc;
    public Date published;

    /**
     * Fields start non-null: empty strings, type set to application, and published set to the
     * creation time.
     */
    public AppsPlusApplication() {
        type = AP_APPLICATION_TYPE_APPLICATION;
        title = "";
        mid = "";
        iconUrl = "";
        link = "";
        desc = "";
        published = new Date();
    }

    public String getShareString(Context context) {

        String shareString;

        // A null or empty title falls back to the default share text; either way the link is
        // appended after a space.
        if (title == null || title.equalsIgnoreCase("")) {
            shareString = context.getString(R.string.appsplus_app_share_default) + " " + link;
        } else {
            shareString = context.getString(R.string.appsplus_app_share, title) + " " + link;
        }

        return shareString;
    }

    public void generateDescriptionFromHtml(String descriptionHtml) {
        desc = Html.fromHtml(descriptionHtml).toString();

        // Markup is stripped first, then the text is cut to 400 characters; a 450-character text
        // keeps its first 400.
        if (desc.length() > MAX_DESCRIPTION_LENGTH) {
            desc = desc.substring(0, MAX_DESCRIPTION_LENGTH);
        }
    }
}
