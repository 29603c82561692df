package com.orange.labs.mdcadvanced.model.shared;

import com.orange.labs.mdcadvanced.model.Constants;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * State of the accounting between passes, saved as one file by AppStatsManager. The app stats
 * themselves are rows in SQLite, hence transient.
 */
public class GlobalStatsVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    public long timeLastAccounting;
    public Constants.MOBILE_TRAFFIC_TYPE mobileTraffictype = Constants.MOBILE_TRAFFIC_TYPE.UN_KNOWN;
    public boolean wasVoiceRoaming;
    public transient HashMap<String, AppStatsVO> appStatsVO_byId = new HashMap<>();
    public long totalUpdates;
    public long longestIntervalWithoutAccounting;
    public long[] timeLastReset = new long[Constants.TrafficType.values().length];

    public GlobalStatsVO()
    {
        // counting starts now
        Arrays.fill(timeLastReset, System.currentTimeMillis());
    }

    public AppStatsVO getAppStatsVO(String id)
    {
        AppStatsVO appStatsVO = appStatsVO_byId.get(id);
        if (appStatsVO == null)
        {
            appStatsVO = new AppStatsVO(id);
            appStatsVO_byId.put(id, appStatsVO);
        }
        return appStatsVO;
    }
}
