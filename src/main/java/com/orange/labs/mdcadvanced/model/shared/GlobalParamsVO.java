package com.orange.labs.mdcadvanced.model.shared;

import com.orange.labs.mdcadvanced.model.Constants;

import java.io.Serializable;
import java.util.HashMap;

/**
 * All the user's parameters, saved as one file by GlobalParamsManager.
 */
public class GlobalParamsVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    public boolean forceMobileAsRoaming;
    public boolean applyMobileBlockingToWifi;
    public HashMap<Constants.TrafficType, TrafficParamsVO> trafficParamsVO_byType = new HashMap<>();
    public HashMap<String, AppParamsVO> appParamsVO_byId = new HashMap<>();

    /**
     * Created with the TrafficParamsVO defaults on first access.
     */
    public TrafficParamsVO getTrafficParamsVO(Constants.TrafficType trafficType)
    {
        TrafficParamsVO trafficParamsVO = trafficParamsVO_byType.get(trafficType);
        if (trafficParamsVO == null)
        {
            trafficParamsVO = new TrafficParamsVO(trafficType);
            trafficParamsVO_byType.put(trafficType, trafficParamsVO);
        }
        return trafficParamsVO;
    }

    /**
     * The parameters whose period the type follows: the mobile ones for a type reset like mobile.
     */
    public TrafficParamsVO getPeriodTrafficParamsVO(Constants.TrafficType trafficType)
    {
        TrafficParamsVO trafficParamsVO = getTrafficParamsVO(trafficType);
        return trafficParamsVO.resetPolicy == Constants.ResetPolicy.LIKE_MOBILE
                ? getTrafficParamsVO(Constants.TrafficType.MOBILE) : trafficParamsVO;
    }

    public AppParamsVO getAppParamsVO(String id)
    {
        AppParamsVO appParamsVO = appParamsVO_byId.get(id);
        if (appParamsVO == null)
        {
            appParamsVO = new AppParamsVO(id);
            appParamsVO_byId.put(id, appParamsVO);
        }
        return appParamsVO;
    }
}
