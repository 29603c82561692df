/*
 * Holds what the screens show for one traffic type at a time and tells its observers when that
 * changes. Controller calls update() with the chosen type; it reloads the type's parameters, the
 * counted total, the bytes left and the threshold rows, then notifies every observing screen. The
 * parameters come from GlobalParamsManager, the counters from AppStatsManager and the thresholds
 * from the database, so the Model only holds references to them and saves nothing itself.
 */
package com.orange.labs.mdcadvanced.model.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;

import com.orange.labs.mdcadvanced.R;
import com.orange.labs.mdcadvanced.controller.AppStatsManager;
import com.orange.labs.mdcadvanced.controller.GlobalParamsManager;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.NotificationThersholdItem;
import com.orange.labs.mdcadvanced.model.shared.AppParamsVO;
import com.orange.labs.mdcadvanced.model.shared.AppStatsVO;
import com.orange.labs.mdcadvanced.model.shared.TrafficParamsVO;
import com.orange.labs.mdcadvanced.storage.DBOpenHelper;
import com.orange.labs.mdcadvanced.utils.Formatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * What the screens show: the chosen traffic type with its parameters and figures, observed by
 * the ModelObserverActivity screens.
 */
public class Model extends Observable
{
    private static Model instance = null;

    /**
     * Built once from the first activity's application context; later calls return the same
     * instance.
     */
    public static Model getInstance(Activity activity)
    {
        if (instance == null)
        {
            instance = new Model(activity.getApplicationContext());
        }
        return instance;
    }

    Context mContext;
    public AppParamsVO appParamsVO;
    public TrafficParamsVO trafficParamsVO;
    public TrafficValueVO trafficValueVO = new TrafficValueVO();
    public List<NotificationThersholdItem> thersholdItems = new ArrayList<>();
    public Formatter formatter;
    public TypedArray daysOfWeek;
    public TypedArray resetPolicies;
    /**
     * Read by Controller.autoRefresh, which updates the Model only while this is above zero.
     */
    public int numberOfObservingActivities = 0;
    Colors mColors;

    private Model(Context context)
    {
        mContext = context;
        formatter = new Formatter(context);
        daysOfWeek = context.getResources().obtainTypedArray(R.array.daysOfWeek);
        resetPolicies = context.getResources().obtainTypedArray(R.array.resetPolicies);
        mColors = new Colors(context, R.color.theme_light);
        // The mobile parameters are set at once so trafficParamsVO is never null before the first
        // update().
        trafficParamsVO = GlobalParamsManager.getInstance(context).getGlobalParamsVO().getTrafficParamsVO(Constants.TrafficType.MOBILE);
    }

    /**
     * Takes the parameters and figures of the chosen traffic type anew and tells the observers.
     */
    public void update(Constants.TrafficType trafficType)
    {
        trafficParamsVO = GlobalParamsManager.getInstance(mContext).getGlobalParamsVO().getTrafficParamsVO(trafficType);
        // getAppStatsVO creates an empty entry when the counted total is absent, so the figures
        // start at zero rather than failing.
        AppStatsVO totalStatsVO = getAppStatsVO(Constants.TOTAL_APP_COUNTED);
        trafficValueVO.totalAppTraffic = totalStatsVO.currentStatsItemVO.getBytes(trafficType);
        // The bytes left are clamped at 0: a maximum of 1000 with 1200 used gives 0, and with 300
        // used gives 700; without a maximum the value is 0 as well.
        trafficValueVO.remainingBytes = trafficParamsVO.hasMaxVolume ? Math.max(0, trafficParamsVO.maxVolume - trafficValueVO.totalAppTraffic) : 0;
        DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance(mContext);
        // A fresh list replaces the old one, so positions used by the Controller's threshold
        // handlers refer to this list.
        thersholdItems = dbOpenHelper.readThersholdNotifications(dbOpenHelper.getReadableDatabase(), trafficType);
        // Observable only notifies after setChanged(), so dropping it would leave every screen
        // stale.
        setChanged();
        notifyObservers();
    }

    /**
     * Label and icon from the package manager; the id itself and the default icon for a pseudo or
     * removed app.
     */
    public AppInfoVO getAppInfoVO(String id)
    {
        PackageManager pm = mContext.getPackageManager();
        AppInfoVO appInfoVO = new AppInfoVO();
        try
        {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(id, 0);
            appInfoVO.label = pm.getApplicationLabel(applicationInfo).toString();
            appInfoVO.drawable = pm.getApplicationIcon(applicationInfo);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            appInfoVO.label = id;
            appInfoVO.drawable = pm.getDefaultActivityIcon();
        }
        return appInfoVO;
    }

    public AppStatsVO getAppStatsVO(String id)
    {
        return AppStatsManager.getInstance(mContext).getGlobalStatsVO().getAppStatsVO(id);
    }

    /**
     * The apps blocked for the chosen traffic type; none on other networks.
     */
    public ArrayList<AppParamsVO> getBlockedAppParamsVOs()
    {
        ArrayList<AppParamsVO> appParamsVOs = new ArrayList<>();
        for (AppParamsVO appParamsVO : GlobalParamsManager.getInstance(mContext).getAppParamsVOs().values())
        {
            // The type comes from the last update(), or is MOBILE before any. A block time in the
            // future, as left by unblockAppTemporarily, is still non-zero, so a temporarily
            // unblocked app stays listed.
            long blockSince = trafficParamsVO.trafficType == Constants.TrafficType.MOBILE ? appParamsVO.blockMobileTrafficSince
                    : trafficParamsVO.trafficType == Constants.TrafficType.ROAMING ? appParamsVO.blockRoamingTrafficSince : 0;
            if (blockSince != 0)
            {
                appParamsVOs.add(appParamsVO);
            }
        }
        return appParamsVOs;
    }

    public Colors getColors()
    {
        return mColors;
    }

    public String getFormattedCurrentVolume()
    {
        return formatter.getVolumes(trafficValueVO.totalAppTraffic);
    }

    public long getTimeLastReset()
    {
        // Reset times are stored per type at the type's ordinal.
        return AppStatsManager.getInstance(mContext).getGlobalStatsVO().timeLastReset[trafficParamsVO.trafficType.ordinal()];
    }
}
