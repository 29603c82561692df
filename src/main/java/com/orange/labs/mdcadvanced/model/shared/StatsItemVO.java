/*
 * Stores received and sent bytes in two arrays indexed by TrafficType ordinal; a request for TOTAL
 * is answered by summing the slots of Constants.TRAFFIC_TYPES.
 */
package com.orange.labs.mdcadvanced.model.shared;

import com.orange.labs.mdcadvanced.model.Constants;

import java.io.Serializable;

/**
 * Received and sent bytes of one counter, per traffic type. TOTAL is the sum of the real types.
 */
public class StatsItemVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Sized for every enum value, so any type's ordinal is a valid index.
     */
    public long[] bytesRx = new long[Constants.TrafficType.values().length];
    public long[] bytesTx = new long[Constants.TrafficType.values().length];

    public long getBytesRx(Constants.TrafficType trafficType)
    {
        return get(bytesRx, trafficType);
    }

    public long getBytesTx(Constants.TrafficType trafficType)
    {
        return get(bytesTx, trafficType);
    }

    /**
     * Received plus sent bytes of the type.
     */
    public long getBytes(Constants.TrafficType trafficType)
    {
        // For TOTAL both halves are sums, so the result is the total of every listed type in both
        // directions.
        return getBytesRx(trafficType) + getBytesTx(trafficType);
    }

    public void addBytes(Constants.TrafficType trafficType, long rx, long tx)
    {
        bytesRx[trafficType.ordinal()] += rx;
        bytesTx[trafficType.ordinal()] += tx;
    }

    /**
     * Zeroes one type, or every type for TOTAL.
     */
    public void reset(Constants.TrafficType trafficType)
    {
        // The loop walks Constants.TRAFFIC_TYPES, so a slot of a type outside that list is never
        // cleared.
        for (Constants.TrafficType type : Constants.TRAFFIC_TYPES)
        {
            if (trafficType == Constants.TrafficType.TOTAL || trafficType == type)
            {
                bytesRx[type.ordinal()] = 0;
                bytesTx[type.ordinal()] = 0;
            }
        }
    }

    private static long get(long[] bytes, Constants.TrafficType trafficType)
    {
        if (trafficType != Constants.TrafficType.TOTAL)
        {
            return bytes[trafficType.ordinal()];
        }
        // E.g. 100 and 50 bytes in the slots of two listed types give 150 for TOTAL.
        long sum = 0;
        for (Constants.TrafficType type : Constants.TRAFFIC_TYPES)
        {
            sum += bytes[type.ordinal()];
        }
        return sum;
    }
}
