package com.orange.labs.mdcadvanced;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;

import com.orange.labs.mdcadvanced.controller.AppStatsManager;
import com.orange.labs.mdcadvanced.controller.Controller;
import com.orange.labs.mdcadvanced.controller.GlobalParamsManager;
import com.orange.labs.mdcadvanced.model.ui.Model;
import com.orange.labs.mdcadvanced.sharedprefrences.PrefsConstants;
import com.orange.labs.mdcadvanced.storage.DBOpenHelper;
import com.orange.labs.mdcadvanced.stubs.ShadowNetworkStatsManager;
import com.orange.labs.mdcadvanced.taskkiller.TaskKiller;
import com.orange.labs.mdcadvanced.utils.NetworkStatsUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: a clean app for each test, the permissions, installed apps, traffic.
 */
public class TestSupport {

    static int sNextUid = 10100;

    /**
     * Robolectric keeps static fields from one test to the next: nulls the app's singletons and
     * NetworkStatsUtil's cache, and installs the network-statistics stand-in with no traffic. The
     * application was created before this runs, maybe with the previous test's singletons, so its
     * first launch is run again on an empty database.
     */
    public static void reset() {
        DBOpenHelper dbOpenHelper = ReflectionHelpers.getStaticField(DBOpenHelper.class, "instance");
        if (dbOpenHelper != null) {
            dbOpenHelper.close();
        }
        for (Class<?> singleton : new Class<?>[]{GlobalParamsManager.class, AppStatsManager.class, DBOpenHelper.class,
                TaskKiller.class, Model.class, Controller.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.setStaticField(NetworkStatsUtil.class, "appsUsage", new HashMap<>());
        ReflectionHelpers.setStaticField(NetworkStatsUtil.class, "mobile", null);
        ReflectionHelpers.setStaticField(NetworkStatsUtil.class, "wifi", null);

        Application application = RuntimeEnvironment.getApplication();
        application.deleteDatabase(ReflectionHelpers.<String>getStaticField(DBOpenHelper.class, "DB_NAME"));
        application.getSharedPreferences(PrefsConstants.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        application.onCreate();

        ShadowNetworkStatsManager.reset();
        ShadowNetworkStatsManager.install(application);
    }

    /**
     * Usage access and READ_PHONE_STATE, which the network statistics need.
     */
    public static void grantAll() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), application.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Installs an app with the INTERNET permission; returns its uid.
     */
    public static int installApp(String packageName) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.uid = sNextUid++;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(packageInfo);
        packageManager.setNameForUid(packageInfo.applicationInfo.uid, packageName);
        return packageInfo.applicationInfo.uid;
    }

    /**
     * Adds bytes of a uid on a network (ConnectivityManager.TYPE_*) now, and waits for the clock
     * to move on so that the next query's end is past them.
     */
    public static void addTraffic(int networkType, int uid, long rx, long tx) {
        long now = System.currentTimeMillis();
        ShadowNetworkStatsManager.add(networkType, uid, rx, tx, now);
        while (System.currentTimeMillis() == now) {
            Thread.yield();
        }
    }
}
