package com.orange.labs.mdcadvanced.model.shared;

import java.io.Serializable;

/**
 * Parameters of one app: block times (0 = not blocked) and the traffic it does not count.
 */
public class AppParamsVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    public final String id;
    public long blockMobileTrafficSince;
    public long blockRoamingTrafficSince;
    public boolean doNotCountMobileTraffic;
    public boolean doNotCountRoamingTraffic;

    public AppParamsVO(String id)
    {
        this.id = id;
    }
}
