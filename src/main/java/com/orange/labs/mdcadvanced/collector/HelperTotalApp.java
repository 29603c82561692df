/*
 * Rebuilds one counter of the two total pseudo apps from scratch on each call. Both are emptied,
 * then every eligible app's counter of the same kind is added to one or the other, type by type.
 * The global stats and app parameters come from the AppStatsManager and GlobalParamsManager
 * singletons. The totals are flagged for saving only when the rebuild changed their bytes.
 */
package com.orange.labs.mdcadvanced.collector;

import android.content.Context;

import com.orange.labs.mdcadvanced.controller.AppStatsManager;
import com.orange.labs.mdcadvanced.controller.GlobalParamsManager;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.collector.CollectorAppVO;
import com.orange.labs.mdcadvanced.model.shared.AppParamsVO;
import com.orange.labs.mdcadvanced.model.shared.AppStatsVO;
import com.orange.labs.mdcadvanced.model.shared.GlobalStatsVO;
import com.orange.labs.mdcadvanced.model.shared.StatsItemVO;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Sums the apps' bytes into __TOTAL_APP_COUNTED__ and __TOTAL_APP_NOT_COUNTED__, by the
 * do-not-count flags of each app's parameters.
 */
public class HelperTotalApp {

    Context mContext;

    public HelperTotalApp(Context context) {
        mContext = context;
    }

    /**
     * Recomputes both totals' counter of the given type from the real apps and the summable
     * pseudo apps. An app's mobile (roaming) bytes are not counted when its parameters say
     * doNotCountMobileTraffic (doNotCountRoamingTraffic); other traffic is always counted.
     */
    public void computeCountedAndNotCountedTotalTraffic(Constants.CounterType counterType, HashMap<String, CollectorAppVO> collectorAppVOs, boolean isSIMOrange, Constants.MOBILE_TRAFFIC_TYPE mobileType) {
        GlobalStatsVO globalStatsVO = AppStatsManager.getInstance(mContext).getGlobalStatsVO();
        HashMap<String, AppParamsVO> appParamsVOs = GlobalParamsManager.getInstance(mContext).getAppParamsVOs();

        StatsItemVO counted = globalStatsVO.getAppStatsVO(Constants.TOTAL_APP_COUNTED).getStatsItemVO(counterType);
        StatsItemVO notCounted = globalStatsVO.getAppStatsVO(Constants.TOTAL_APP_NOT_COUNTED).getStatsItemVO(counterType);
        // Copies of the totals' arrays are taken before they are emptied, so the comparison at the
        // end sees the old values. Because the totals are rebuilt rather than added to, unchanged
        // inputs give back the same bytes and no save.
        long[][] before = {counted.bytesRx.clone(), counted.bytesTx.clone(), notCounted.bytesRx.clone(), notCounted.bytesTx.clone()};
        counted.reset(Constants.TrafficType.TOTAL);
        notCounted.reset(Constants.TrafficType.TOTAL);

        for (CollectorAppVO collectorAppVO : collectorAppVOs.values()) {
            AppStatsVO appStatsVO = globalStatsVO.appStatsVO_byId.get(collectorAppVO.id);
            // Apps with no stats row yet are skipped, as are pseudo apps outside
            // PSEUDO_APP_IDS_SUMMABLE, so only the listed pseudo apps add to the totals.
            if (appStatsVO == null || (collectorAppVO.isPseudoApp && !Constants.PSEUDO_APP_IDS_SUMMABLE.contains(collectorAppVO.id))) {
                continue;
            }
            StatsItemVO statsItemVO = appStatsVO.getStatsItemVO(counterType);
            AppParamsVO appParamsVO = appParamsVOs.get(collectorAppVO.id);

            for (Constants.TrafficType trafficType : Constants.TRAFFIC_TYPES) {
                // With doNotCountMobileTraffic set, an app's MOBILE bytes go to notCounted, while
                // its ROAMING bytes still go to counted unless doNotCountRoamingTraffic is also
                // set. An app with no parameters entry has all its bytes counted.
                boolean notCountedType = appParamsVO != null
                        && ((trafficType == Constants.TrafficType.MOBILE && appParamsVO.doNotCountMobileTraffic)
                        || (trafficType == Constants.TrafficType.ROAMING && appParamsVO.doNotCountRoamingTraffic));
                (notCountedType ? notCounted : counted).addBytes(trafficType, statsItemVO.getBytesRx(trafficType), statsItemVO.getBytesTx(trafficType));
            }
        }

        // flagged for saving only when their bytes changed
        globalStatsVO.getAppStatsVO(Constants.TOTAL_APP_COUNTED).needsSaving |= !Arrays.equals(before[0], counted.bytesRx) || !Arrays.equals(before[1], counted.bytesTx);
        // The |= keeps a flag that was already set before this call.
        globalStatsVO.getAppStatsVO(Constants.TOTAL_APP_NOT_COUNTED).needsSaving |= !Arrays.equals(before[2], notCounted.bytesRx) || !Arrays.equals(before[3], notCounted.bytesTx);
    }
}
