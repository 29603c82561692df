package com.orange.labs.mdcadvanced.collector;

import android.content.Context;

import com.orange.labs.mdcadvanced.controller.AppStatsManager;
import com.orange.labs.mdcadvanced.controller.GlobalParamsManager;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.shared.AppStatsVO;
import com.orange.labs.mdcadvanced.model.shared.GlobalParamsVO;
import com.orange.labs.mdcadvanced.model.shared.GlobalStatsVO;
import com.orange.labs.mdcadvanced.model.shared.TrafficParamsVO;
import com.orange.labs.mdcadvanced.utils.UtilsDatePeriods;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Resets the current counters, at the user's request or when a traffic type's period ends.
 */
public class HelperReset {

    Context mContext;

    public HelperReset(Context context) {
        mContext = context;
    }

    /**
     * Resets each traffic type whose period (by its TrafficParamsVO) changed since the last
     * accounting: MONTHLY on day resetReference of the month, WEEKLY on weekday resetReference
     * (1 = Monday ... 7 = Sunday), LIKE_MOBILE as the mobile parameters say, NEVER not at all.
     */
    public void managePeriodicResets(Calendar lastAccounting, boolean endOfMonth, GlobalStatsVO globalStatsVO) {
        final Calendar now = Calendar.getInstance();
        final GlobalParamsVO globalParamsVO = GlobalParamsManager.getInstance(mContext).getGlobalParamsVO();

        for (Constants.TrafficType trafficType : Constants.TRAFFIC_TYPES) {
            TrafficParamsVO trafficParamsVO = globalParamsVO.getPeriodTrafficParamsVO(trafficType);

            boolean reset = false;
            if (trafficParamsVO.resetPolicy == Constants.ResetPolicy.MONTHLY) {
                reset = UtilsDatePeriods.getPeriodMonth(lastAccounting, trafficParamsVO.resetReference)
                        != UtilsDatePeriods.getPeriodMonth(now, trafficParamsVO.resetReference);
            } else if (trafficParamsVO.resetPolicy == Constants.ResetPolicy.WEEKLY) {
                // getPeriodWeek maps 1..6 to Monday..Saturday and 7 to Sunday
                reset = UtilsDatePeriods.getPeriodWeek(lastAccounting, trafficParamsVO.resetReference)
                        != UtilsDatePeriods.getPeriodWeek(now, trafficParamsVO.resetReference);
            }

            if (reset) {
                resetCurrentStats(trafficType, globalStatsVO);
            }
        }
    }

    /**
     * Zeroes the given type (TOTAL: every type) of every app's current counter and records the
     * time of the reset.
     */
    public void resetCurrentStats(Constants.TrafficType trafficType) {
        resetCurrentStats(trafficType, AppStatsManager.getInstance(mContext).getGlobalStatsVO());
    }

    void resetCurrentStats(Constants.TrafficType trafficType, GlobalStatsVO globalStatsVO) {
        for (AppStatsVO appStatsVO : globalStatsVO.appStatsVO_byId.values()) {
            appStatsVO.currentStatsItemVO.reset(trafficType);
            appStatsVO.needsSaving = true;
        }

        final long timeNow = new Date().getTime();
        if (trafficType == Constants.TrafficType.TOTAL) {
            Arrays.fill(globalStatsVO.timeLastReset, timeNow);
        } else {
            globalStatsVO.timeLastReset[trafficType.ordinal()] = timeNow;
        }
    }
}
