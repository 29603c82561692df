package com.orange.labs.mdcadvanced.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Map;

/**
 * Gathers a title and text lines, and logs each one under TAG when verbose is set.
 */
public class BugReporter {

    static final String TAG = "CONSO_BugReporter";

    boolean mVerbose;
    Context mContext;
    String mTitle;
    String mText = "";

    public BugReporter(Context context, String title, boolean verbose) {
        mContext = context;
        mTitle = title;
        mVerbose = verbose;
        if(mVerbose)
            Log.i(TAG, "title: " + title);
    }

    /**
     * Every line, including the first, is prefixed with a newline. Returns this so calls can be
     * chained.
     */
    public BugReporter addLine(String value) {
        mText = mText + "\n" + value;
        if(mVerbose)
            Log.i(TAG, "line: " + value);
        return this;
    }

    public void flush() {
    }

    /**
     * Lookup failures are swallowed and leave the defaults, e.g. "unknown (-1)". A successful
     * lookup gives something like "1.2 (12)".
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
