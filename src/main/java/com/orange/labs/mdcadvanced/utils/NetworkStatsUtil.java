/*
 * Reads data usage from the platform's NetworkStatsManager for the period since a saved start time
 * and caches it in static fields. The cache holds per-UID totals plus an overall total in
 * appsUsage, and device-wide mobile and Wi-Fi summaries. calculateUsage fills the cache and then
 * moves the saved start time to now, so each refresh covers only traffic since the previous one.
 * The device-wide getters refresh lazily when a summary is missing. getTotalRx/Tx(uid) read only
 * the cache, while the per-UID mobile getters query the system on every call.
 */
package com.orange.labs.mdcadvanced.utils;

import android.Manifest;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class NetworkStatsUtil {

    /**
     * Taken from the enclosing class at runtime, giving "NetworkStatsUtil".
     */
    private static final String TAG = new Object() {
    }.getClass()
            .getEnclosingClass()
            .getSimpleName();


    /**
     * Keyed by UID; the key TOTAL_APP_COUNT_ID holds the sum over all UIDs.
     */
    private static Map<Integer, NSMApp> appsUsage = new HashMap<>();
    /**
     * Device-wide summaries. They are null until computed or after a failed query, and a null
     * value makes the getters recompute.
     */
    private static NetworkStats.Bucket mobile;
    private static NetworkStats.Bucket wifi;
    private static final String MY_PREFS_NAME = "Pref";
    /**
     * Preferences key for the epoch-millisecond start of the next query window.
     */
    private static final String START_TIME = "st_time";
    private static final int TOTAL_APP_COUNT_ID = 1;

    /**
     * The order of steps matters: the app and summary queries read the saved start time, and only
     * afterwards is it moved to now. Without READ_PHONE_STATE, which the subscriber ID lookups
     * rely on, nothing is queried, the new map stays empty, and the summaries keep their earlier
     * values.
     */
    public static void calculateUsage() {

        Context context = CMDApplication.get().getApplicationContext();
        // A fresh map drops the figures of the previous window before calculateAppsUsage refills
        // it.
        appsUsage = new HashMap<>();
        boolean result = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if(result) {
            //Calculate individual mobile and wifi apps usage
            calculateAppsUsage();

            //Query mobile and wifi general usage.
            mobile = queryMobileSummaryForUser(context);
            wifi = queryWifiSummaryForUser(context);


            // The next call's window starts here, so cached values describe one window each and
            // never accumulate across refreshes.
            setStartTime(context);
        }
    }

    /**
     * Recomputes only when a summary bucket is missing; otherwise returns the cached total.
     * Returns -1 when there is no total, as without READ_PHONE_STATE or after a failed query.
     */
    public static long getTotalRx() {
        if (mobile == null || wifi == null) {
            calculateUsage();
        }

        NSMApp totalApps = appsUsage.get(TOTAL_APP_COUNT_ID);

        return totalApps == null ? -1 : totalApps.getRx();
    }

    /**
     * Same lazy refresh and -1 rule as getTotalRx, for transmitted bytes.
     */
    public static long getTotalTx() {
        if (mobile == null || wifi == null) {
            calculateUsage();
        }
        NSMApp totalApps = appsUsage.get(TOTAL_APP_COUNT_ID);
        return totalApps == null ? -1 : totalApps.getTx();
    }

    /**
     * Mobile-only received bytes from the cached device summary; -1 when that summary is
     * unavailable even after a refresh.
     */
    public static long getMobileTotalRx() {
        if (mobile == null || wifi == null) {
            calculateUsage();
        }
        return mobile == null ? -1 : mobile.getRxBytes();
    }

    public static long getMobileTotalTx() {
        if (mobile == null || wifi == null) {
            calculateUsage();
        }
        return mobile == null ? -1 : mobile.getTxBytes();
    }

    /**
     * Reads only the cache and never refreshes it. It returns -1 until calculateUsage has run, or
     * when the UID had no traffic in that window. The value sums mobile and Wi-Fi bytes.
     */
    public static long getTotalRx(int uid) {

        NSMApp appUsage = appsUsage.get(uid);

        if (appUsage != null)
            return appUsage.getRx();
        else
            return -1;
    }

    public static long getTotalTx(int uid) {
        NSMApp appUsage = appsUsage.get(uid);

        if (appUsage != null)
            return appUsage.getTx();
        else
            return -1;
    }

    /**
     * Queries the system on each call for one UID's mobile traffic, summing all its buckets; -1
     * when there are none. The window starts at the last saved time, so right after calculateUsage
     * it covers almost nothing.
     */
    public static long getMobileTotalRx(int uid) {

        Context context = CMDApplication.get().getApplicationContext();
        long end = System.currentTimeMillis();
        long start = getStartTime(context);
        String id = context.getSystemService(TelephonyManager.class).getSubscriberId();
        NSMApp mobileApp = querySummaryForApp(context, ConnectivityManager.TYPE_MOBILE, id, start, end, uid);

        return mobileApp == null ? -1 : mobileApp.getRx();
    }


    /**
     * Runs the same query as getMobileTotalRx(uid) again, here for transmitted bytes.
     */
    public static long getMobileTotalTx(int uid) {
        Context context = CMDApplication.get().getApplicationContext();
        long end = System.currentTimeMillis();
        long start = getStartTime(context);
        String id = context.getSystemService(TelephonyManager.class).getSubscriberId();
        NSMApp mobileApp = querySummaryForApp(context, ConnectivityManager.TYPE_MOBILE, id, start, end, uid);
        return mobileApp == null ? -1 : mobileApp.getTx();
    }

    /**
     * Mobile stats are selected by the SIM's subscriber ID.
     */
    private static NetworkStats.Bucket queryMobileSummaryForUser(Context context) {
        long end = System.currentTimeMillis();
        long start = getStartTime(context);
        String id = context.getSystemService(TelephonyManager.class).getSubscriberId();

        return querySummaryForUser(context, ConnectivityManager.TYPE_MOBILE, id, start, end);
    }

    /**
     * Covers the same window as queryMobileSummaryForUser, for the Wi-Fi network.
     */
    private static NetworkStats.Bucket queryWifiSummaryForUser(Context context) {
        long start = getStartTime(context);
        long end = System.currentTimeMillis();
        return querySummaryForUser(context, ConnectivityManager.TYPE_WIFI, "", start, end);
    }

    /**
     * Returns null instead of throwing when the system call fails; the getters then report -1 and
     * retry on their next call.
     */
    private static NetworkStats.Bucket querySummaryForUser(Context context, int networkType, String subscriberId, long start, long end) {
        NetworkStatsManager netStatsMgr = context.getSystemService(NetworkStatsManager.class);
        NetworkStats.Bucket bucket = null;

        try {
            bucket = netStatsMgr.querySummaryForUser(networkType, subscriberId, start, end);
        } catch (RemoteException e) {
            Log.e(TAG, "", e);
        }

        return bucket;
    }

    /**
     * Mobile and Wi-Fi buckets are added into the same entry per UID, so each value sums both
     * networks. The total is stored only when the Wi-Fi result is non-null. Exceptions are
     * logged, and can leave the map partly filled.
     */
    private static void calculateAppsUsage() {
        Context context = CMDApplication.get().getApplicationContext();
        long end = System.currentTimeMillis();
        long start = getStartTime(context);
        NSMApp appUsage;
        NetworkStats.Bucket bucket;
        NetworkStatsManager netStatsMgr;
        NSMApp totalApp = new NSMApp(TOTAL_APP_COUNT_ID);
        String id = context.getSystemService(TelephonyManager.class).getSubscriberId();
        netStatsMgr = context.getSystemService(NetworkStatsManager.class);
        try {
            // Both queries run before either result is read, so an exception in the second one
            // leaves the map empty.
            NetworkStats mobileResult = netStatsMgr.querySummary(ConnectivityManager.TYPE_MOBILE, id, start, end);
            NetworkStats wifiResult = netStatsMgr.querySummary(ConnectivityManager.TYPE_WIFI, id, start, end);

            if (mobileResult != null) {
                while (mobileResult.hasNextBucket()) {
                    bucket = new NetworkStats.Bucket();
                    mobileResult.getNextBucket(bucket);
                    appUsage = appsUsage.get(bucket.getUid());

                    // The first bucket seen for a UID creates its entry; later buckets for that
                    // UID, Wi-Fi ones included, are added to the same entry.
                    if (appUsage == null) {
                        appUsage = new NSMApp(bucket.getUid());
                    }
                    appUsage.addBytesRx(bucket.getRxBytes());
                    appUsage.addBytesTx(bucket.getTxBytes());
                    totalApp.addBytesRx(bucket.getRxBytes());
                    totalApp.addBytesTx(bucket.getTxBytes());
                    appsUsage.put(appUsage.id, appUsage);
                }
                mobileResult.close();
            }
            if (wifiResult != null) {
                while (wifiResult.hasNextBucket()) {

                    bucket = new NetworkStats.Bucket();
                    wifiResult.getNextBucket(bucket);
                    appUsage = appsUsage.get(bucket.getUid());

                    if (appUsage == null) {
                        appUsage = new NSMApp(bucket.getUid());
                    }

                    appUsage.addBytesRx(bucket.getRxBytes());
                    appUsage.addBytesTx(bucket.getTxBytes());
                    totalApp.addBytesRx(bucket.getRxBytes());
                    totalApp.addBytesTx(bucket.getTxBytes());
                    appsUsage.put(appUsage.id, appUsage);
                }
                wifiResult.close();
                // Because of this placement, a null Wi-Fi result makes getTotalRx and getTotalTx
                // return -1 even when mobile traffic was counted.
                appsUsage.put(TOTAL_APP_COUNT_ID, totalApp);
            }

        } catch (RemoteException | SecurityException e) {
            Log.e(TAG, "", e);
        }

    }

    /**
     * The sum of all the uid's buckets. Null when there are no buckets.
     */
    private static NSMApp querySummaryForApp(Context context, int networkType, String subscriberId, long start, long end, int uid) {
        NSMApp app = null;
        NetworkStatsManager netStatsMgr = context.getSystemService(NetworkStatsManager.class);
        try {
            NetworkStats networkStats = netStatsMgr.queryDetailsForUid(networkType, subscriberId, start, end, uid);
            while (networkStats.hasNextBucket()) {
                // The entry is created on the first bucket, which is how an empty result comes
                // back as null.
                if (app == null) {
                    app = new NSMApp(uid);
                }
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                networkStats.getNextBucket(bucket);
                app.addBytesRx(bucket.getRxBytes());
                app.addBytesTx(bucket.getTxBytes());
            }
            networkStats.close();
        } catch (SecurityException e) {
            Log.e(TAG, "", e);
        }
        return app;
    }

    // Start of the usage period: last saved query time, or the app's last update time if none was saved
    static long getStartTime(Context context) {
        long startime = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
                .getLong(START_TIME, 0);

        // Zero means no time has been saved yet. The current time is only a fallback: normally
        // lastUpdateTime replaces it, so the first window runs from the last install or update.
        if (startime == 0) {
            startime = System.currentTimeMillis();

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                startime = pInfo.lastUpdateTime;
            } catch (PackageManager.NameNotFoundException e) {
                startime = System.currentTimeMillis();
            }
        }

        return startime;
    }

    /**
     * commit writes synchronously, so the new start is stored before calculateUsage returns.
     */
    static void setStartTime(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(START_TIME, System.currentTimeMillis());
        editor.commit();
    }
}
