package com.orange.labs.mdcadvanced.model;

import com.orange.labs.mdcadvanced.model.shared.StatsItemVO;

import java.util.HashMap;

/**
 * This gathers the activity of all the apps per period
 * - a key is a concatenation of the appid and the period tag
 * - a value is a stats item for each key
 */
public class HistoryStatsGlobalVO {
    public HashMap<String, StatsItemVO> statsItemVOs = new HashMap<>();

    public HistoryStatsGlobalVO() {

    }

    /**
     * For example appId "com.app" and tag "P1" give "com.app#P1".
     */
    public String getKey(String appId, String periodTag) {
        return appId + "#" + periodTag;
    }

    /**
     * On first access an empty item is created and stored. get() instead returns null for an
     * unknown key without adding anything.
     */
    public StatsItemVO getOrCreate(String appId, String periodTag) {
        String key = getKey(appId, periodTag);
        StatsItemVO statsItemVO = statsItemVOs.get(key);
        if (statsItemVO == null) {
            statsItemVO = new StatsItemVO();
            statsItemVOs.put(key, statsItemVO);
        }
        return statsItemVO;
    }

    public StatsItemVO get(String appId, String periodTag) {
        return statsItemVOs.get(getKey(appId, periodTag));
    }
}
