/*
 * Holds three byte counters of one app id and picks one of them by counter type.
 */
package com.orange.labs.mdcadvanced.model.shared;

import com.orange.labs.mdcadvanced.model.Constants;

import java.io.Serializable;

/**
 * Counters of one app (or pseudo app): since the last reset, today and this month.
 */
public class AppStatsVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    public final String id;
    /**
     * Being transient, it is false after the object is read back from a file.
     */
    public transient boolean needsSaving;
    public StatsItemVO currentStatsItemVO = new StatsItemVO();
    public StatsItemVO dailyStatsItemVO = new StatsItemVO();
    public StatsItemVO monthlyStatsItemVO = new StatsItemVO();

    public AppStatsVO(String id)
    {
        this.id = id;
    }

    public StatsItemVO getStatsItemVO(Constants.CounterType counterType)
    {
        // Any counter type other than DAILY and MONTHLY, null included, gets the counter since the
        // last reset.
        return counterType == Constants.CounterType.DAILY ? dailyStatsItemVO
                : counterType == Constants.CounterType.MONTHLY ? monthlyStatsItemVO : currentStatsItemVO;
    }
}
