package com.orange.labs.mdcadvanced.model.shared;

import android.util.Log;

import com.orange.labs.mdcadvanced.model.Constants;

import java.io.Serializable;

/**
 * Class used to holds parameters of each traffic type (Mobile/Wifi/Roaming)
 */
public class TrafficParamsVO implements Serializable
{
    private static final long serialVersionUID = 8060427152998092873L;

    public final Constants.TrafficType trafficType;

    public Constants.ResetPolicy resetPolicy = Constants.ResetPolicy.NEVER;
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
        // Every tracked type starts with a monthly reset and a volume cap; the branches below only
        // pick the cap and its display unit.
        resetPolicy = Constants.ResetPolicy.MONTHLY;
        hasMaxVolume = true;
        if (trafficType == Constants.TrafficType.MOBILE)
        {
            maxVolumeUnit = Constants.VolumeUnit.MO;
            // Volumes are held in bytes with decimal units: 400 * 1000000 is 400,000,000 bytes,
            // shown as 400 MO, and this int product still fits.
            maxVolume = 400 * 1000000;
        }
        else if (trafficType == Constants.TrafficType.ROAMING)
        {
            maxVolumeUnit = Constants.VolumeUnit.MO;
            maxVolume = 25 * 1000000;
        }
        else if (trafficType == Constants.TrafficType.OTHER)
        {
            maxVolumeUnit = Constants.VolumeUnit.GO;
            // The L suffix is required, because 5 * 1000000000 would overflow int before being
            // widened to long.
            maxVolume = 5 * 1000000000L;
        }
        else
        {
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
            // Clamps the reference into the range of the new policy: 0 becomes 1 and 45 becomes 31
            // for MONTHLY, 9 becomes 7 for WEEKLY. Other policies leave it unchanged.
            resetReference = Math.min(Math.max(1, resetReference), 31);
        }
        else if (resetPolicy == Constants.ResetPolicy.WEEKLY)
        {
            resetReference = Math.min(Math.max(1, resetReference), 7);
        }
    }
}
