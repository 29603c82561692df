/*
 * Runs one accounting pass over per-app traffic counters and persists the results, and keeps the
 * map of tracked apps up to date. computeStats compares the previous pass time with now to archive
 * daily (and, on a month change, monthly) stats and apply periodic resets. It then reads raw
 * device and per-app counters through helper objects, normalizes app traffic against the device
 * entry, recomputes totals, checks alerts, writes changed app stats and stores the pass time.
 * updateCollectorAppVOs fills the map from installed internet-permitted packages plus pseudo apps;
 * computeStats needs the DEVICE and STREAMING entries to exist in it.
 */
package com.orange.labs.mdcadvanced.collector;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.SparseBooleanArray;

import com.orange.labs.mdcadvanced.controller.AppStatsManager;
import com.orange.labs.mdcadvanced.controller.GlobalParamsManager;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.collector.CollectorAppVO;
import com.orange.labs.mdcadvanced.model.shared.AppStatsVO;
import com.orange.labs.mdcadvanced.model.shared.GlobalStatsVO;
import com.orange.labs.mdcadvanced.storage.DBOpenHelper;
import com.orange.labs.mdcadvanced.utils.BugReporter;
import com.orange.labs.mdcadvanced.utils.UtilsDatePeriods;
import com.orange.labs.mdcadvanced.utils.UtilsNetwork;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DataCollector {

    static final String TAG = "CONSO_collector";

    AppStatsManager mAppStatsManager;
    GlobalParamsManager mGlobalParamsManager;

    Context mContext;

    /**
     * Both managers are shared instances obtained through getInstance.
     */
    public DataCollector(Context context) {

        mAppStatsManager = AppStatsManager.getInstance(context);
        mGlobalParamsManager = GlobalParamsManager.getInstance(context);

        mContext = context;
    }



    /**
     * Collects measures data, and writes them
     */
    public boolean computeStats(HashMap<String, CollectorAppVO> themCollectorAppVOs, boolean parametersChanged, boolean isSIMOrange) {

        HelperRawMeasure helperRawMeasure = new HelperRawMeasure(mContext);
        GlobalStatsVO globalStatsVO = mAppStatsManager.getGlobalStatsVO();

        final long timeNow = new Date().getTime();
        long appRxBytesSum = 0, appTxBytesSum = 0;


        // Pseudo apps are excluded so the per-app sums below count only real apps.
        ArrayList<CollectorAppVO> themRealCollectorAppVOs = getRealCollectorAppVOs(themCollectorAppVOs);

        final CollectorAppVO aggregate = themCollectorAppVOs.get(Constants.DEVICE);
        final CollectorAppVO streaming = themCollectorAppVOs.get(Constants.STREAMING);

        final HelperNormalize helperNormalize = new HelperNormalize(mContext, themRealCollectorAppVOs);
        final HelperArchive helperArchive = new HelperArchive(mContext, DBOpenHelper.getInstance(mContext).getWritableDatabase());
        final HelperReset helperReset = new HelperReset(mContext);

        final HelperTotalApp helperTotalApp = new HelperTotalApp(mContext);

        // Zeroed on every pass so the previous pass's streaming counters are not handed to
        // normalization.
        streaming.rawRx = 0;
        streaming.rawTx = 0;

        //Now check if need to reset, store and / or archive datas

        boolean needInform = false;
        // Cleared first, so the null checks below pass only if updateWorkGlobalStats sets it
        // during this pass.
        aggregate.deviceRawStatsItemVO = null;
        // A zero time means no earlier pass, so archiving and resets are skipped on the first run.
        if (globalStatsVO.timeLastAccounting != 0) {
            Calendar timeLastAccountingCalendar = Calendar.getInstance();
            timeLastAccountingCalendar.setTimeInMillis(globalStatsVO.timeLastAccounting);


            // compare and get a trigger for day change (year and day of the year).
            needInform = UtilsDatePeriods.getPeriodRefDay(timeLastAccountingCalendar) != UtilsDatePeriods.getPeriodRefDay(Calendar.getInstance());

            // Daily totals and archives are computed before managePeriodicResets runs, from
            // counters as they stood after the previous pass.
            if (needInform) {

                helperTotalApp.computeCountedAndNotCountedTotalTraffic(Constants.CounterType.DAILY, themCollectorAppVOs, isSIMOrange, globalStatsVO.mobileTraffictype);
                helperArchive.archiveDailyStats(timeLastAccountingCalendar, globalStatsVO, themCollectorAppVOs);

                helperArchive.deleteOldDailyStats(); // to maintain the days period for the daily stats.

                //check if periodic reset
                final boolean endOfMonth = helperArchive.getPeriodRefMonth(timeLastAccountingCalendar) != helperArchive.getPeriodRefMonth(Calendar.getInstance());

                // Checked only inside the day-change branch, so a month change is handled only
                // when a day change is also detected.
                if (endOfMonth) {
                    helperTotalApp.computeCountedAndNotCountedTotalTraffic(Constants.CounterType.MONTHLY, themCollectorAppVOs, isSIMOrange, globalStatsVO.mobileTraffictype);
                    helperArchive.archiveMonthlyStats(timeLastAccountingCalendar, themCollectorAppVOs);
                }

                helperReset.managePeriodicResets(timeLastAccountingCalendar, endOfMonth, globalStatsVO);
            }
        }



        // This first call decides, through deviceRawStatsItemVO, whether per-app counters are read
        // at all.
        helperRawMeasure.updateWorkGlobalStats(aggregate, globalStatsVO.wasVoiceRoaming, isSIMOrange, globalStatsVO.mobileTraffictype);

        if (aggregate.deviceRawStatsItemVO != null) {
            for (CollectorAppVO collectorAppVO : themRealCollectorAppVOs) {

                // Each app is measured twice, once per direction, and the returned bytes are
                // summed for normalization.
                appRxBytesSum += helperRawMeasure.updateWorkAppStats(collectorAppVO, aggregate, true, false);
                appTxBytesSum += helperRawMeasure.updateWorkAppStats(collectorAppVO, aggregate, false, false);

            }
        }

        helperRawMeasure.updateWorkGlobalStats(aggregate, globalStatsVO.wasVoiceRoaming, isSIMOrange, globalStatsVO.mobileTraffictype);


        if (aggregate.deviceRawStatsItemVO != null) {
            // Normalization receives the summed app bytes together with the device and streaming
            // entries.
            helperNormalize.normalizeAppTraffic(aggregate, streaming, appRxBytesSum, appTxBytesSum, isSIMOrange, globalStatsVO.mobileTraffictype);
        }


        // Current totals are computed after normalization so they use normalized app values.
        helperTotalApp.computeCountedAndNotCountedTotalTraffic(Constants.CounterType.CURRENT, themCollectorAppVOs, isSIMOrange, globalStatsVO.mobileTraffictype);

        // The alert check runs on the totals just computed for this pass.
        HelperAlert helperAlert = new HelperAlert(mContext, DBOpenHelper.getInstance(mContext));

        // check the current stat to issue an alarm.
        helperAlert.checkTrafficAndGenerateAlert();


        /**
         * **********************
         * Now write all apps that have their data changed.
         */
        boolean modifiedCurrentAppStats = false;
        // Only entries flagged needsSaving are written; the flag is cleared afterwards so
        // unchanged entries are skipped on later passes.
        final HashMap<String, AppStatsVO> themAppStatsVOs = mAppStatsManager.getGlobalStatsVO().appStatsVO_byId;
        for (AppStatsVO appsStatVO : themAppStatsVOs.values()) {
            if (appsStatVO.needsSaving) {
                DBOpenHelper.getInstance(mContext).writeAppStatsVO(DBOpenHelper.getInstance(mContext).getWritableDatabase(), appsStatVO.id, appsStatVO);
                appsStatVO.needsSaving = false;
                modifiedCurrentAppStats = true;
            }

        }



        // Stored now and passed to updateWorkGlobalStats as the previous state on the next pass.
        globalStatsVO.wasVoiceRoaming = UtilsNetwork.isVoiceRoaming(mContext, mGlobalParamsManager.getGlobalParamsVO().forceMobileAsRoaming);
        globalStatsVO.mobileTraffictype = UtilsNetwork.getMobileNetworkType(mContext);
        globalStatsVO.totalUpdates++;
        long delay;
        if (globalStatsVO.timeLastAccounting != 0) {
            delay = timeNow - globalStatsVO.timeLastAccounting;
            globalStatsVO.longestIntervalWithoutAccounting = Math.max(delay, globalStatsVO.longestIntervalWithoutAccounting);

            // 15 * 60 * 1000 is 900,000 ms; a delay of 1,200,000 ms is reported as "delayed 20
            // mn".
            if (delay > 15 * 60 * 1000) {// report accountings delayed by more than 15 minutes
                new BugReporter(mContext, "delayed " + (delay / 60000) + " mn", true).flush();
            }
        }



        // Set last, so the next pass's day and month comparisons and delay measurement start from
        // this pass.
        globalStatsVO.timeLastAccounting = timeNow;
        mAppStatsManager.saveGlobalStats();

        DBOpenHelper.getInstance(mContext).getWritableDatabase().close();

        return (modifiedCurrentAppStats || needInform);
    }



    /**
     * Collects the real (non pseudo) apps of the input hashmap.
     *
     * @return real apps
     */
    ArrayList<CollectorAppVO> getRealCollectorAppVOs(HashMap<String, CollectorAppVO> collectorAppVOs) {

        // Order follows HashMap iteration, which is unspecified.
        ArrayList<CollectorAppVO> themRealCollectorAppVOs = new ArrayList<>();
        for (CollectorAppVO collectorAppVO : collectorAppVOs.values()) {
            if (!collectorAppVO.isPseudoApp) {
                themRealCollectorAppVOs.add(collectorAppVO);
            }
        }
        return themRealCollectorAppVOs;
    }

    /**
     * Updates the given hashmap collectorAppVOs (its a kind of linked cache)
     * by collecting information about the installed applications (name and ids)
     */
    public void updateCollectorAppVOs(HashMap<String, CollectorAppVO> collectorAppVOs) {

        // Uninstalled apps are never removed from the map here; it is only added to or updated.
        final PackageManager pm = mContext.getPackageManager();

        final List<ApplicationInfo> infos = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        final SparseBooleanArray checkedUids = new SparseBooleanArray(infos.size());

        for (final ApplicationInfo ainfo : infos) {
            if (pm.checkPermission(Manifest.permission.INTERNET, ainfo.packageName) == PackageManager.PERMISSION_DENIED) {
                continue; //we just want apps that have internet permission
            }
            int uid = ainfo.uid;
            // Only the first package seen for a uid is handled; the map key comes from
            // getNameForUid, so packages sharing a uid map to one entry.
            if (checkedUids.get(uid, false)) {//check for duplicates, several packages can share a uid
                continue;
            }
            final String name = pm.getNameForUid(uid);
            // An existing entry keeps its accumulated state; only its uid is refreshed.
            CollectorAppVO collectorAppVO = collectorAppVOs.get(name);
            if (collectorAppVO == null) {
                collectorAppVO = new CollectorAppVO(name, uid, pm.getPackagesForUid(uid));
            } else {//let's just update the uid
                if (collectorAppVO.uid != uid) {
                    collectorAppVO.uid = uid;
                }
            }

            collectorAppVOs.put(collectorAppVO.id, collectorAppVO);
            checkedUids.put(uid, true);
        }

        //add missing pseudo apps
        for (String pseudoAppId : Constants.PSEUDO_APP_IDS) {
            // Pseudo apps get uid -1 and a package list holding their own id, and are added only
            // when absent.
            if (!collectorAppVOs.containsKey(pseudoAppId)) {
                collectorAppVOs.put(pseudoAppId, new CollectorAppVO(pseudoAppId, -1, new String[]{pseudoAppId}));
            }
        }
    }


    /**
     * The result has exactly the keys of apps; for each key the serialized entry wins when
     * present, keys only in serilizedApps are dropped, and a null serilizedApps yields a copy of
     * apps. Example: apps {A, B} and serialized {B, C} give A from apps and B from serialized.
     */
    HashMap<String, CollectorAppVO> compineApps(HashMap<String, CollectorAppVO> serilizedApps, HashMap<String, CollectorAppVO> apps) {

        HashMap<String, CollectorAppVO> myCompineApps = new HashMap<>();

        Iterator<String> keys = apps.keySet().iterator();

        while (keys.hasNext()) {
            String key = keys.next();

            CollectorAppVO app = apps.get(key);

            if (serilizedApps != null) {

                if (serilizedApps.keySet().contains(key)) {
                    myCompineApps.put(key, serilizedApps.get(key));
                } else {
                    myCompineApps.put(key, app);
                }
            } else {
                myCompineApps.put(key, app);
            }
        }



        return myCompineApps;
    }

    public GlobalParamsManager getmGlobalParamsManager() {
        return mGlobalParamsManager;
    }
}
