package com.orange.labs.mdcadvanced.collector;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.collector.CollectorAppVO;
import com.orange.labs.mdcadvanced.model.shared.StatsItemVO;
import com.orange.labs.mdcadvanced.utils.NetworkStatsUtil;
import com.orange.labs.mdcadvanced.utils.UtilsNetwork;

/**
 * Reads the bytes of one accounting pass from NetworkStatsUtil: the device's total, then each
 * app's. A new instance is made for every pass.
 */
public class HelperRawMeasure {

    Context mContext;
    // the device's bytes of this pass, null when they could not be read
    StatsItemVO mDeviceRawStatsItemVO;
    // NetworkStatsUtil counts from the previous read, so a second read in the same pass would
    // lose what the first one returned
    boolean mMeasured = false;

    public HelperRawMeasure(Context context) {
        mContext = context;
    }

    /**
     * Sets aggregate.deviceRawStatsItemVO to the device's bytes since the last pass, under the
     * pass's traffic type, or leaves it null when the device's statistics can't be read. The
     * first call reads them; later calls set the same item again.
     */
    public void updateWorkGlobalStats(CollectorAppVO aggregate, boolean wasVoiceRoaming, boolean isSIMOrange, Constants.MOBILE_TRAFFIC_TYPE mobileType) {
        if (!mMeasured) {
            mMeasured = true;
            if (mContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && UtilsNetwork.isGrantedUsageAccessSecurity(mContext)) {
                NetworkStatsUtil.calculateUsage();
                long rx = NetworkStatsUtil.getTotalRx();
                long tx = NetworkStatsUtil.getTotalTx();
                // -1: no total was read (the query failed or was refused): no device stats this pass
                if (rx >= 0 && tx >= 0) {
                    mDeviceRawStatsItemVO = new StatsItemVO();
                    mDeviceRawStatsItemVO.addBytes(UtilsNetwork.getCurrentTrafficType(mContext, wasVoiceRoaming), rx, tx);
                }
            }
        }
        aggregate.deviceRawStatsItemVO = mDeviceRawStatsItemVO;
    }

    /**
     * Returns the app's received (isRx) or sent bytes of this pass, 0 when it had none, and keeps
     * them in app.rawRx / rawTx. The device's stats must have been read first.
     * flag is passed along by DataCollector (always false); no rule reads it.
     */
    public long updateWorkAppStats(CollectorAppVO app, CollectorAppVO aggregate, boolean isRx, boolean flag) {
        long bytes = isRx ? NetworkStatsUtil.getTotalRx(app.uid) : NetworkStatsUtil.getTotalTx(app.uid);
        // -1: no bucket for this uid
        bytes = Math.max(bytes, 0);
        if (isRx) {
            app.rawRx = bytes;
        } else {
            app.rawTx = bytes;
        }
        return bytes;
    }
}
