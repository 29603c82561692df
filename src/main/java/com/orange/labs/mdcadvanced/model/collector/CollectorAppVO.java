package com.orange.labs.mdcadvanced.model.collector;

import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.shared.StatsItemVO;

/**
 * An installed app (or pseudo app) as the collector sees it: uid, packages and the raw bytes of
 * the current pass.
 */
public class CollectorAppVO
{
    public final String id;
    public int uid;
    public final String[] packageNames;
    public final boolean isPseudoApp;
    public long rawRx;
    public long rawTx;
    // only used by __DEVICE__: the device's bytes of the pass, null when they could not be read
    public StatsItemVO deviceRawStatsItemVO;

    public CollectorAppVO(String id, int uid, String[] packageNames)
    {
        this.id = id;
        this.uid = uid;
        this.packageNames = packageNames;
        this.isPseudoApp = Constants.PSEUDO_APP_IDS.contains(id);
    }
}
