/*
 * Adds chainable view helpers to AQuery's fluent API: visibility from a flag, HTML shown as text,
 * and accessibility content descriptions. Every method returns this so calls can be chained. The
 * visibility and content description helpers do nothing when no view is selected.
 */
package com.orange.labs.mdcadvanced.utils;

import android.app.Activity;
import android.text.Html;
import android.view.View;

import com.androidquery.AbstractAQuery;

/**
 * Effectively the same as AQuery, with extra visibility, HTML and content description helpers.
 */
public class MyAQuery extends AbstractAQuery<MyAQuery> {
    public MyAQuery(Activity act) {
        super(act);
    }

    public MyAQuery(View view) {
        super(view);
    }

    /**
     * True hides the view with GONE and false shows it; visible is the inverse. Neither ever uses
     * INVISIBLE.
     */
    public MyAQuery gone(boolean data) {
        if (view != null) {
            view.setVisibility(data ? View.GONE : View.VISIBLE);
        }
        return this;
    }
    public MyAQuery visible(boolean data) {
        if (view != null) {
            view.setVisibility(data ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public MyAQuery html(String html) {
        text(Html.fromHtml(html));
        return this;
    }

    /**
     * The resource text is used as a format pattern first, so params are substituted before HTML
     * parsing, and any markup inside them is parsed too.
     */
    public MyAQuery html(int resourceId, Object ...params){
        final String str = view.getResources().getString(resourceId);
        text(Html.fromHtml(String.format(str, params)));
        return this;
    }

    public MyAQuery contentDescription(String contentDescription) {
        if (view != null) {
            view.setContentDescription(contentDescription);
        }
        return this;
    }

    /**
     * The pattern comes from the selected view's resources and is filled with String.format before
     * being set.
     */
    public MyAQuery contentDescription(int stringResId, Object... formatArgs){
        if (view != null) {
            final String str = view.getResources().getString(stringResId);
            view.setContentDescription(String.format(str, formatArgs));
        }
        return this;
    }
}
