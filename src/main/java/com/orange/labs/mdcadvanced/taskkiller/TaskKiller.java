/*
 * Stops running processes of apps blocked for the current traffic type. updateBlockedAppsCaches
 * maps the uid of each blocked app to its parameters. killMarkedRunningApps then walks the running
 * processes, picks the block time for the current traffic type and hands expired apps to killTask.
 * killTask kills background apps through ActivityManager, but for the foreground app it launches
 * ActivityKillForegroundTask and remembers that app's id. While that prompt is on top, the same
 * app does not get a second one. One lazily created instance holds this state, so
 * killMarkedRunningApps finds nothing until updateBlockedAppsCaches has run.
 */
package com.orange.labs.mdcadvanced.taskkiller;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.SparseArray;

import com.orange.labs.mdcadvanced.controller.GlobalParamsManager;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.collector.CollectorAppVO;
import com.orange.labs.mdcadvanced.model.shared.AppParamsVO;
import com.orange.labs.mdcadvanced.utils.UtilsNetwork;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TaskKiller
{
    final static String TAG = "CONSO_task_killer";
    private static TaskKiller instance = null;

    /**
     * Only the context from the first call is kept; contexts passed later are ignored.
     */
    public static TaskKiller getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new TaskKiller(context);
        }

        return instance;
    }

    Context mContext;
    ActivityManager mActivityManager;
    PackageManager mPackageManager;
    GlobalParamsManager mGlobalParamsManager;
    /**
     * Set whenever a prompt is launched and never cleared here. It only suppresses a new prompt
     * while the prompt activity is on top.
     */
    String mIDAwaitingForUserDecision = null;
    /**
     * Keyed by app uid, so it matches RunningAppProcessInfo.uid directly.
     */
    SparseArray<AppParamsVO> mAppParamsVOsMarkedAsBlocked = new SparseArray<AppParamsVO>();

    /**
     * Kills a blocked app in the background; in the foreground, the user is asked. While the prompt
     * is shown, the app it asks about waits for the user's decision.
     */
    void killTask(CollectorAppVO collectorAppVO, boolean isRoaming)
    {
        // Example: the prompt for app X is on top and a later pass finds X again, so the method
        // returns without a second launch.
        if (collectorAppVO.id.equals(mIDAwaitingForUserDecision) && isTaskKillingDecisionUIDisplayed())
        {
            return;
        }
        if (isForegroungTask(collectorAppVO))
        {
            mIDAwaitingForUserDecision = collectorAppVO.id;
            Intent intent = new Intent(mContext, ActivityKillForegroundTask.class);
            // A new task is needed because mContext is not required to be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(ActivityKillForegroundTask.EXTRA_APP_ID, collectorAppVO.id);
            intent.putExtra(ActivityKillForegroundTask.EXTRA_ROAMING, isRoaming);
            mContext.startActivity(intent);
        }
        else
        {
            killBackgroundProcesses(collectorAppVO, false);
        }
    }

    /**
     * Kills the background processes of the given app, unless it is the foreground task.
     * @param collectorAppVO
     */
    public void killTaskAtUserRequest(CollectorAppVO collectorAppVO)
    {
        if (!isForegroungTask(collectorAppVO))
        {
            killBackgroundProcesses(collectorAppVO, true);
        }
        else
        {
            Log.e(TAG, "user trying to background kill a foreground task: " + collectorAppVO.id);
        }
    }

    boolean isForegroungTask(CollectorAppVO collectorAppVO)
    {
        ActivityManager.RunningTaskInfo foregroundTaskInfo = getForegroundTaskInfo();
        if (foregroundTaskInfo != null)
        {
            // One app can group several packages, so any of them matching the top activity's
            // package counts as foreground.
            String topActivityPackageName = foregroundTaskInfo.topActivity.getPackageName();
            for (String packageName : collectorAppVO.packageNames)
            {
                if (packageName.equals(topActivityPackageName))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * getRunningTasks(1) asks only for the top task; element 0 is the foreground one, null if none.
     */
    ActivityManager.RunningTaskInfo getForegroundTaskInfo()
    {
        List<ActivityManager.RunningTaskInfo> runningTasks = mActivityManager.getRunningTasks(1);
        return runningTasks.isEmpty() ? null : runningTasks.get(0);
    }

    boolean isTaskKillingDecisionUIDisplayed()
    {
        ActivityManager.RunningTaskInfo foregroundTaskInfo = getForegroundTaskInfo();
        // Compares class names, so the prompt counts as displayed only while it is the top
        // activity.
        return foregroundTaskInfo != null
                && foregroundTaskInfo.topActivity.getClassName().equals(
                ActivityKillForegroundTask.class.getName());
    }

    public void updateBlockedAppsCaches(HashMap<String, CollectorAppVO> collectorAppVOs)
    {
        // A fresh array replaces the old one, so apps no longer blocked, or missing from the given
        // map, drop out.
        mAppParamsVOsMarkedAsBlocked = new SparseArray<AppParamsVO>();

        for (AppParamsVO appParamsVO : mGlobalParamsManager.getAppParamsVOs().values())
        {
            // A block time of 0 means not blocked for that kind, so apps with both times at 0 are
            // skipped.
            if (appParamsVO.blockMobileTrafficSince == 0 && appParamsVO.blockRoamingTrafficSince == 0)
            {
                continue;
            }

            CollectorAppVO collectorAppVO = collectorAppVOs.get(appParamsVO.id);
            // Apps absent from the collector map have no uid here and cannot be matched to
            // processes.
            if (collectorAppVO != null)
            {
                mAppParamsVOsMarkedAsBlocked.put(collectorAppVO.uid, appParamsVO);
            }
        }
    }

    /*
    * For each running process (once per uid) belonging to a blocked app, picks the block time
    * matching the current traffic type and kills the app if that time is already past.
    * */
    public void killMarkedRunningApps(HashMap<String, CollectorAppVO> collectorAppVOs)
    {
        // Computed once per pass. The forceMobileAsRoaming setting is passed to the helper that
        // decides the type.
        Constants.TrafficType trafficType = UtilsNetwork.getCurrentTrafficType(mContext,
                                                                     mGlobalParamsManager
                                                                             .getGlobalParamsVO().forceMobileAsRoaming);
        long timeNow = new Date().getTime();

        List<ActivityManager.RunningAppProcessInfo> procInfos =
                ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE))
                        .getRunningAppProcesses();
        // Several processes can share a uid, so this records each uid after its first process and
        // skips the rest.
        SparseArray<Boolean> processedUIDs = new SparseArray<Boolean>();
        AppParamsVO appParamsVO;

        for (ActivityManager.RunningAppProcessInfo procInfo : procInfos)
        {
            if (processedUIDs.get(procInfo.uid) != null)
            {
                continue;
            }

            appParamsVO = mAppParamsVOsMarkedAsBlocked.get(procInfo.uid);
            // Marked before the null check, so uids of unblocked apps are also skipped on later
            // processes.
            processedUIDs.put(procInfo.uid, true);
            if (appParamsVO == null)
            {
                continue;
            }

            // Stays 0, meaning no kill, for OTHER traffic unless applyMobileBlockingToWifi is set,
            // and for any other type.
            long blockSince = 0;
            if (trafficType == Constants.TrafficType.MOBILE)
            {
                blockSince = appParamsVO.blockMobileTrafficSince;
            }
            else if (trafficType == Constants.TrafficType.ROAMING)
            {
                blockSince = appParamsVO.blockRoamingTrafficSince;
            }
            else if (trafficType == Constants.TrafficType.OTHER &&
                     mGlobalParamsManager.getGlobalParamsVO().applyMobileBlockingToWifi)
            {
                // With that option on, OTHER traffic reuses the mobile block time.
                blockSince = appParamsVO.blockMobileTrafficSince;
            }

            // Example: with now at 2000, a block time of 1000 kills, 3000 waits for a later pass,
            // and 0 never kills.
            if (blockSince > 0 && blockSince < timeNow)
            {
                // The roaming flag is true only for ROAMING, so OTHER traffic under mobile
                // blocking gets the mobile prompt text.
                killTask(collectorAppVOs.get(appParamsVO.id), trafficType == Constants.TrafficType.ROAMING);
            }
        }
    }

    private TaskKiller(Context context)
    {
        mContext = context;
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        mPackageManager = mContext.getPackageManager();
        mGlobalParamsManager = GlobalParamsManager.getInstance(context);
    }

    void killBackgroundProcesses(CollectorAppVO collectorAppVO, boolean isAtUserRequest)
    {
        for (String packageName : collectorAppVO.packageNames)
        {
            // Each of the app's packages is passed in turn, and the system call acts only on that
            // package's background processes.
            mActivityManager.killBackgroundProcesses(packageName);
        }

        Log.i(TAG, (isAtUserRequest ? "killed at user request: " : "killed background task: ")
                + collectorAppVO.id);
    }
}
