/*
 * Collects a titled, multi-line bug report and posts it over HTTP with AQuery, adding the app
 * version and device details. Callers chain addLine calls after construction and finish with
 * flush, which sends asynchronously and leaves the reply to AckCallback. In verbose mode the title
 * and every line are also logged.
 */
package com.orange.labs.mdcadvanced.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.androidquery.AQuery;
import com.orange.labs.mdcadvanced.model.Constants;

import java.util.HashMap;
import java.util.Map;

public class BugReporter {

    static final String TAG = "CONSO_BugReporter";

    boolean mVerbose;
    Context mContext;
    String mTitle;
    /**
     * Starts empty, so each line, the first included, is preceded by a newline: addLine("a") then
     * addLine("b") gives "\na\nb".
     */
    String mText = "";

    public BugReporter(Context context, String title, boolean verbose) {
        mContext = context;
        mTitle = title;
        mVerbose = verbose;
        if(mVerbose)
            Log.i(TAG, "title: " + title);
    }

    /**
     * Returns this so lines can be chained. The text is only ever appended to, so flushing twice
     * resends the earlier lines.
     */
    public BugReporter addLine(String value) {
        mText = mText + "\n" + value;
        if(mVerbose)
            Log.i(TAG, "line: " + value);
        return this;
    }

    /**
     * Posts the title, the text and the system info to the system property "bugreport.url" when
     * set, else to Constants.BUG_REPORT_URL.
     */
    public void flush() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("title", mTitle);
        params.put("text", mText);
        addSystemInfo(params);
        new AQuery(mContext).ajax(System.getProperty("bugreport.url", Constants.BUG_REPORT_URL), params, String.class, new AckCallback(this));
    }

    /**
     * Failed package lookups are swallowed and leave -1 and "unknown", giving "unknown (-1)". The
     * device entry joins maker, model and SDK level with " / ".
     */
    void addSystemInfo(Map<String, Object> params) {
        int versionCode = -1;
        try { versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode; } catch (Exception e) { }
        String versionName = "unknown";
        try { versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName; } catch (Exception e) { }
        params.put("application version", versionName + " (" + versionCode + ")");
        params.put("manufacturer / model / sdk", Build.MANUFACTURER + " / " + Build.MODEL + " / " + Build.VERSION.SDK_INT);
    }
}
