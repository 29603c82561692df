/*
 * Holds one traffic category's limits: the reset period, a reference value kept in range for that
 * period, an optional volume cap with its unit, and the first threshold action. The constructor
 * fills per-category defaults. setResetPolicy keeps resetReference valid for the chosen period.
 * Being Serializable, the whole object can be stored or passed at once.
 */
package com.orange.labs.mdcadvanced.model.shared;

import android.util.Log;

import com.orange.labs.mdcadvanced.model.Constants;

import java.io.Serializable;

/**
 * Class used to holds parameters of each traffic type (Mobile/Wifi/Roaming)
 */
public class TrafficParamsVO implements Serializable
{
    /**
     * Fixed, so serialized instances stay readable while the field layout remains compatible.
     */
    private static final long serialVersionUID = 8060427152998092873L;

    public final Constants.TrafficType trafficType;

    public Constants.ResetPolicy resetPolicy = Constants.ResetPolicy.NEVER;
    /**
     * Starts at 1, which already lies inside both ranges that setResetPolicy clamps to.
     */
    public int resetReference = 1;

    public Constants.VolumeUnit maxVolumeUnit = Constants.VolumeUnit.MO;
    public long maxVolume;
    public boolean hasMaxVolume;

    public Constants.ThresholdAction threshold1Action = Constants.ThresholdAction.NOTIFICATION;

    /**
     * sets default values depending on tracking trafficType
     * @param trafficType
     */
    public TrafficParamsVO(Constants.TrafficType trafficType)
    {
        this.trafficType = trafficType;
        // Every constructed instance starts as MONTHLY with a cap, replacing the NEVER set by the
        // field initializer.
        resetPolicy = Constants.ResetPolicy.MONTHLY;
        hasMaxVolume = true;
        if (trafficType == Constants.TrafficType.MOBILE)
        {
            maxVolumeUnit = Constants.VolumeUnit.MO;
            maxVolume = Constants.DEFAULT_VOLUME_MAX_MOBILE;
        }
        else if (trafficType == Constants.TrafficType.ROAMING)
        {
            maxVolumeUnit = Constants.VolumeUnit.MO;
            maxVolume = Constants.DEFAULT_VOLUME_MAX_ROAMING;
        }
        else if (trafficType == Constants.TrafficType.OTHER)
        {
            maxVolumeUnit = Constants.VolumeUnit.GO;
            maxVolume = Constants.DEFAULT_VOLUME_MAX_OTHER;
        }
        else
        {
            // For any other type, maxVolume keeps its default of 0 with unit MO, while
            // hasMaxVolume is still true.
            Log.wtf(getClass().getSimpleName(), "invalid trafficType " + trafficType);
        }
    }

    /**
     * Sets the resetPolicity for the appropriate traffic type
     * resets resetReference
     * @param value
     */
    public void setResetPolicy(Constants.ResetPolicy value)
    {
        resetPolicy = value;
        if (resetPolicy == Constants.ResetPolicy.MONTHLY)
        {
            // Example: 0 becomes 1 and 45 becomes 31; values from 1 to 31 are kept.
            resetReference = Math.min(Math.max(1, resetReference), 31);
        }
        else if (resetPolicy == Constants.ResetPolicy.WEEKLY)
        {
            // Example: a value of 15 left from a monthly policy becomes 7. Any other policy leaves
            // resetReference untouched.
            resetReference = Math.min(Math.max(1, resetReference), 7);
        }
    }
}
