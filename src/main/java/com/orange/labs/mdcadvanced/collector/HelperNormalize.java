package com.orange.labs.mdcadvanced.collector;

import android.content.Context;

import com.orange.labs.mdcadvanced.controller.AppStatsManager;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.collector.CollectorAppVO;
import com.orange.labs.mdcadvanced.model.shared.AppStatsVO;
import com.orange.labs.mdcadvanced.model.shared.GlobalStatsVO;

import java.util.ArrayList;

/**
 * Adds the bytes of one pass to the apps' counters, fitted to the device's total: the apps' sum
 * never exceeds it, and what the apps don't account for goes to __STREAMING__.
 */
public class HelperNormalize {

    Context mContext;
    ArrayList<CollectorAppVO> mRealCollectorAppVOs;

    public HelperNormalize(Context context, ArrayList<CollectorAppVO> realCollectorAppVOs) {
        mContext = context;
        mRealCollectorAppVOs = realCollectorAppVOs;
    }

    /**
     * rxSum and txSum are the sums of the real apps' rawRx and rawTx. Every counter (current,
     * daily, monthly) of each app gets its share under the type the device's bytes are under.
     */
    public void normalizeAppTraffic(CollectorAppVO aggregate, CollectorAppVO streaming, long rxSum, long txSum, boolean isSIMOrange, Constants.MOBILE_TRAFFIC_TYPE mobileType) {
        GlobalStatsVO globalStatsVO = AppStatsManager.getInstance(mContext).getGlobalStatsVO();

        for (Constants.TrafficType trafficType : Constants.TRAFFIC_TYPES) {
            long deviceRx = aggregate.deviceRawStatsItemVO.getBytesRx(trafficType);
            long deviceTx = aggregate.deviceRawStatsItemVO.getBytesTx(trafficType);
            if (deviceRx == 0 && deviceTx == 0) {
                continue;
            }
            // scaled down only when the apps claim more than the device's total
            double rxRatio = rxSum > deviceRx ? (double) deviceRx / rxSum : 1;
            double txRatio = txSum > deviceTx ? (double) deviceTx / txSum : 1;

            long appsRx = 0, appsTx = 0;
            for (CollectorAppVO collectorAppVO : mRealCollectorAppVOs) {
                long rx = (long) (collectorAppVO.rawRx * rxRatio);
                long tx = (long) (collectorAppVO.rawTx * txRatio);
                if (rx != 0 || tx != 0) {
                    addBytes(globalStatsVO.getAppStatsVO(collectorAppVO.id), trafficType, rx, tx);
                    appsRx += rx;
                    appsTx += tx;
                }
            }

            streaming.rawRx = deviceRx - appsRx;
            streaming.rawTx = deviceTx - appsTx;
            addBytes(globalStatsVO.getAppStatsVO(Constants.STREAMING), trafficType, streaming.rawRx, streaming.rawTx);
            addBytes(globalStatsVO.getAppStatsVO(Constants.DEVICE), trafficType, deviceRx, deviceTx);
        }
    }

    static void addBytes(AppStatsVO appStatsVO, Constants.TrafficType trafficType, long rx, long tx) {
        appStatsVO.currentStatsItemVO.addBytes(trafficType, rx, tx);
        appStatsVO.dailyStatsItemVO.addBytes(trafficType, rx, tx);
        appStatsVO.monthlyStatsItemVO.addBytes(trafficType, rx, tx);
        appStatsVO.needsSaving = true;
    }
}
