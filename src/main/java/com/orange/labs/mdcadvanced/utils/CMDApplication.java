/*
 * Sets the static instance returned by get(). On the first launch only, it writes the default
 * thresholds, then records that launch and its time in shared preferences.
 */
package com.orange.labs.mdcadvanced.utils;

import android.app.Application;
import android.content.SharedPreferences;

import com.orange.labs.mdcadvanced.sharedprefrences.PrefsConstants;
import com.orange.labs.mdcadvanced.storage.DataBaseHelper;

/**
 * The application; on the first launch it stores the default alert thresholds.
 */
public class CMDApplication extends Application {

    private static CMDApplication instance;

    public static CMDApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreferences prefs = getSharedPreferences(PrefsConstants.SHARED_PREFS_NAME, MODE_PRIVATE);
        // A missing flag counts as a first launch; the flag turns false only after the defaults
        // are saved, and apply() writes it asynchronously.
        if (prefs.getBoolean(PrefsConstants.IS_FIRST_LAUNCH, true)) {
            DataBaseHelper.saveThersholdDefaults(this);
            prefs.edit().putBoolean(PrefsConstants.IS_FIRST_LAUNCH, false)
                    .putLong(PrefsConstants.FIRST_LAUNCH_TIME_STAMP, System.currentTimeMillis()).apply();
        }
    }
}
