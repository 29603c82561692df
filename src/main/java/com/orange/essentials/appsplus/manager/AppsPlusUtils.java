/*
 * Static helpers that ask PackageManager whether a package is installed or disabled, and that
 * resolve a named cache subdirectory.
 */
package com.orange.essentials.appsplus.manager;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class AppsPlusUtils {

    /**
     * Treats mid as a package name; getPackageInfo throws NameNotFoundException when the package
     * is absent, which maps to false.
     */
    public static boolean isApplicationInstalledByMid(Context context, String mid) {

        PackageManager packageManager = context.getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(mid, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static Boolean isApplicationDisabledByMid(Context context, String mid) {
        PackageManager pm = context.getPackageManager();

        Boolean b = false;

        try {

            // Only the two disabled states yield true; default and enabled states stay false, and
            // an unknown package, which throws IllegalArgumentException, also gives false.
            if (pm.getApplicationEnabledSetting(mid) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                    pm.getApplicationEnabledSetting(mid) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                b = true;
            }
        } catch (IllegalArgumentException ex) {
            b = false;
        }

        return b;

    }

    // Retrieve a named directory inside the application cache, creating it if needed
    public static File getCacheDir(Context context, String CACHE_NAME) {
        File mCacheDir = new File(context.getApplicationContext().getCacheDir(), CACHE_NAME);
        if (!mCacheDir.exists()) {
            // mkdirs also creates missing parents; the path is returned whether or not creation
            // succeeded.
            mCacheDir.mkdirs();
        }
        return mCacheDir;
    }
}
