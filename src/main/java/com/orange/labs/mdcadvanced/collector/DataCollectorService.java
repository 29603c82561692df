package com.orange.labs.mdcadvanced.collector;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.orange.labs.mdcadvanced.controller.AppStatsManager;
import com.orange.labs.mdcadvanced.controller.GlobalParamsManager;
import com.orange.labs.mdcadvanced.main.UiBroadcastReceiver;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.collector.CollectorAppVO;
import com.orange.labs.mdcadvanced.taskkiller.TaskKiller;
import com.orange.labs.mdcadvanced.utils.BugReporter;
import com.orange.labs.mdcadvanced.utils.UtilsNetwork;

import java.util.Date;
import java.util.HashMap;

/**
 * Service for collecting the data and predictions.
 */
public class DataCollectorService extends Service {

    final static String TAG = "CONSO_coll";

    static final String EXTRA_UPDATE_APP_UIDS			 	= "com.orange.labs.mdcadvanced.EXTRA_UPDATE_APP_UIDS";
    static final String EXTRA_RESET_CURRENT_STATS 			= "com.orange.labs.mdcadvanced.EXTRA_RESET_CURRENT_STATS";
    static final String EXTRA_RELOAD_ALL_PARAMS 			= "com.orange.labs.mdcadvanced.EXTRA_RELOAD_ALL_PARAMS";
    static final String EXTRA_KILL_TASK_AT_USER_REQUEST 	= "com.orange.labs.mdcadvanced.EXTRA_KILL_TASK_AT_USER_REQUEST";
    static final String EXTRA_START_SERVICE_IF_NOT_STARTED_YET = "com.orange.labs.mdcadvanced.EXTRA_START_SERVICE_IF_NOT_STARTED_YET";

    // the "parametersChanged" variable indicates when all stats have to be updated
    boolean 		mParametersChanged = true;
    /**
     * Set on every command that reaches the stats pass, including the null intent delivered after
     * an OS restart; EXTRA_START_SERVICE_IF_NOT_STARTED_YET is a no-op once this is true.
     */
    boolean         mServiceIsAlreadyRunning = false;
    /**
     * Keyed by app id. It is filled by DataCollector.updateCollectorAppVOs and the same map is
     * handed to TaskKiller, so both see the same entries.
     */
    HashMap<String	/* Id */,CollectorAppVO> mCollectorAppVOs = new HashMap<String,CollectorAppVO>();
    DataCollector   mDataCollector;
    TaskKiller      mTaskKiller;
    AppStatsManager mAppStatsManager;
    GlobalParamsManager mGlobalParamsManager;

    @Override
    public IBinder onBind(Intent intent) {
        // we don't use binding
        return null;
    }

    @Override
    public void onCreate() {
        mAppStatsManager    = AppStatsManager.getInstance(this);
        mGlobalParamsManager = GlobalParamsManager.getInstance(this);
        mTaskKiller = TaskKiller.getInstance(this);

        mDataCollector = new DataCollector(this);
        // The map must be populated before the blocked-apps caches are built from it.
        mDataCollector.updateCollectorAppVOs(mCollectorAppVOs);
        mTaskKiller.updateBlockedAppsCaches(mCollectorAppVOs);

        new BugReporter(this, "collector onCreate()", false).flush();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // if an intent is supplied, interpret it as an order
        if (intent != null) {

            // special intent to (re)start the process if not done yet
            if (intent.hasExtra(EXTRA_START_SERVICE_IF_NOT_STARTED_YET) && mServiceIsAlreadyRunning) {
                // Returns before stats are computed and before the next alarm is scheduled.
                return START_STICKY;
            } // end if intent EXTRA_START_SERVICE_IF_NOT_STARTED_YET

            // ask to kill a specific task at user request
            if (intent.hasExtra(EXTRA_KILL_TASK_AT_USER_REQUEST)) {
                String appId = intent.getStringExtra(EXTRA_KILL_TASK_AT_USER_REQUEST);
                // The id is looked up in the current map, so an id not collected yet yields null.
                // Returns without running a stats pass.
                mTaskKiller.killTaskAtUserRequest(mCollectorAppVOs.get(appId));

                return START_STICKY;
            } // end if intent EXTRA_KILL_TASK_AT_USER_REQUEST

            // action to update app uids
            if(intent.getBooleanExtra(EXTRA_UPDATE_APP_UIDS,false)) {
                // Does not return: the stats pass below still runs after the refresh.
                mDataCollector.updateCollectorAppVOs(mCollectorAppVOs);
            } // end if intent EXTRA_UPDATE_APP_UIDS

            // action to reload all parameters
            if(intent.getBooleanExtra(EXTRA_RELOAD_ALL_PARAMS,false)) {
                Log.i(TAG, "collector reloading parameters");
                mGlobalParamsManager.loadData();
                // Caches are rebuilt after loadData so they reflect the reloaded parameters.
                mTaskKiller.updateBlockedAppsCaches(mCollectorAppVOs);
                // Forces the next computeStats to update all stats.
                mParametersChanged = true;
            } // end if intent EXTRA_RELOAD_ALL_PARAMS

            // action to reset current stats
            if(intent.hasExtra(EXTRA_RESET_CURRENT_STATS)) {
                Log.i(TAG, "reset current stats");
                // Carries a TrafficType ordinal written by resetCurrentStats. It defaults to TOTAL
                // when absent and must index values(), so sender and receiver rely on the same
                // enum order.
                int trafficTypeInt = intent.getIntExtra(EXTRA_RESET_CURRENT_STATS, Constants.TrafficType.TOTAL.ordinal());
                HelperReset helperReset = new HelperReset(this);
                helperReset.resetCurrentStats(Constants.TrafficType.values()[trafficTypeInt]);
            } // end if intent EXTRA_RESET_CURRENT_STATS
        } // end if intent is supplied

        // Also reached for a null intent, which START_STICKY delivers after the OS restarts the
        // service.
        mServiceIsAlreadyRunning = true;

        // perform previously requested kills first
        mTaskKiller.killMarkedRunningApps(mCollectorAppVOs);

        long startTime = (new Date()).getTime();

        boolean changed = mDataCollector.computeStats(mCollectorAppVOs, mParametersChanged, UtilsNetwork.MccMnc.getMccMnc(getApplicationContext()).isCurrentSIMOrange());
        // Cleared after one pass, so only the first computation after a parameter change is a full
        // update.
        mParametersChanged = false;

        long endTime = (new Date()).getTime();
        Log.d(TAG, "accounting done in " + (endTime-startTime) + " ms");

        // schedule next call
        ConsoBroadcastReceiver.scheduleNextAlarm(this, Constants.MILLISECONDS_BETWEEN_COLLECTS);

        // if data changed, send broadcast to make UI update
        // do this only if data changed, no point in causing un-necessary updates
        if (changed) sendBroadcast(new Intent(this, UiBroadcastReceiver.class));

        // the service should restart if killed by the OS
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        new BugReporter(this, "collector onDestroy()", false).flush();
    }

    /**
     * The extra is always put; false reaches onStartCommand as "no uid refresh" and a normal stats
     * pass still runs.
     */
    public static void startCollect(Context context, boolean accountingNeedsAppUIDs) {
        Intent collectorIntent = new Intent(context, DataCollectorService.class);
        collectorIntent.putExtra(DataCollectorService.EXTRA_UPDATE_APP_UIDS, accountingNeedsAppUIDs);
        context.startService(collectorIntent);
    }

    public static void startCollectIfNotStartedYet(Context context) {
        Intent collectorIntent = new Intent(context, DataCollectorService.class);
        collectorIntent.putExtra(DataCollectorService.EXTRA_START_SERVICE_IF_NOT_STARTED_YET, true);
        context.startService(collectorIntent);
    }

    public static void resetCurrentStats(Context context, Constants.TrafficType trafficType) {
        Intent collectorIntent = new Intent(context, DataCollectorService.class);
        // Sent as an ordinal; see the matching values()[...] lookup in onStartCommand.
        collectorIntent.putExtra(DataCollectorService.EXTRA_RESET_CURRENT_STATS, trafficType.ordinal());
        context.startService(collectorIntent);
    }

    public static void reloadAllParams(Context context) {
        Intent collectorIntent = new Intent(context, DataCollectorService.class);
        collectorIntent.putExtra(DataCollectorService.EXTRA_RELOAD_ALL_PARAMS, true);
        context.startService(collectorIntent);
    }

    public static void killTaskAtUserRequest(Context context, String taskToKill) {
        Intent collectorIntent = new Intent(context, DataCollectorService.class);
        collectorIntent.putExtra(DataCollectorService.EXTRA_KILL_TASK_AT_USER_REQUEST, taskToKill);
        context.startService(collectorIntent);
    }
}
