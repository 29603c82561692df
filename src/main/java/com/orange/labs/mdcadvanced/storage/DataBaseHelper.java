/*
 * Writes three default notification thresholds, one each for mobile, roaming and other traffic,
 * through the shared DBOpenHelper instance. Each item gets -1 and 1 as its first two arguments and
 * a per-type default from Constants. Mobile and roaming are built with the flag true, and other
 * traffic with false.
 */
package com.orange.labs.mdcadvanced.storage;

import android.content.Context;

import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.NotificationThersholdItem;

public class DataBaseHelper
{
    public static void saveThersholdDefaults(Context context)
    {
        NotificationThersholdItem mobileDefaultThrshld =
                new NotificationThersholdItem(-1, 1, Constants.DEFAULT_NOTI_THRSHLD_MOBILE, true,
                                              Constants.TrafficType.MOBILE);
        NotificationThersholdItem roamingDefaultThrshld =
                new NotificationThersholdItem(-1, 1, Constants.DEFAULT_NOTI_THRSHLD_ROAMING, true,
                                              Constants.TrafficType.ROAMING);
        NotificationThersholdItem wifiDefaultThrshld =
                new NotificationThersholdItem(-1, 1, Constants.DEFAULT_NOTI_THRSHLD_OTHER, false,
                                              Constants.TrafficType.OTHER);

        // Each save fetches the singleton and a writable database again. The three saves run one
        // after another, and this method joins them in no transaction.
        DBOpenHelper.getInstance(context.getApplicationContext()).saveThersholdNotification(
                DBOpenHelper.getInstance(context.getApplicationContext()).getWritableDatabase(),
                mobileDefaultThrshld);
        DBOpenHelper.getInstance(context.getApplicationContext()).saveThersholdNotification(
                DBOpenHelper.getInstance(context.getApplicationContext()).getWritableDatabase(),
                roamingDefaultThrshld);
        DBOpenHelper.getInstance(context.getApplicationContext()).saveThersholdNotification(
                DBOpenHelper.getInstance(context.getApplicationContext()).getWritableDatabase(),
                wifiDefaultThrshld);
    }
}
