package com.orange.labs.mdcadvanced.collector;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.orange.labs.mdcadvanced.R;
import com.orange.labs.mdcadvanced.controller.AppStatsManager;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.NotificationThersholdItem;
import com.orange.labs.mdcadvanced.model.shared.GlobalStatsVO;
import com.orange.labs.mdcadvanced.model.shared.StatsItemVO;
import com.orange.labs.mdcadvanced.sharedprefrences.PrefsConstants;
import com.orange.labs.mdcadvanced.storage.DBOpenHelper;
import com.orange.labs.mdcadvanced.utils.Formatter;

/**
 * Posts a notification when a traffic type's counted volume reaches one of the thresholds stored
 * in SQLite, once per threshold and counting period.
 */
public class HelperAlert {

    static final String CHANNEL_ID = "traffic_alerts";
    // + threshold id: "the type's timeLastReset/the threshold's bytes" when its notification was posted
    static final String PREF_ALERT_POSTED = "alert_posted_";

    Context mContext;
    DBOpenHelper mDBOpenHelper;

    public HelperAlert(Context context, DBOpenHelper dbOpenHelper) {
        mContext = context;
        mDBOpenHelper = dbOpenHelper;
    }

    /**
     * Compares each threshold that is on with the counted volume (rx + tx) of its type since the
     * last reset, and notifies when it is reached; again only after the next reset of that type, or
     * once the threshold is moved.
     */
    public void checkTrafficAndGenerateAlert() {
        GlobalStatsVO globalStatsVO = AppStatsManager.getInstance(mContext).getGlobalStatsVO();
        StatsItemVO counted = globalStatsVO.getAppStatsVO(Constants.TOTAL_APP_COUNTED).currentStatsItemVO;
        SharedPreferences prefs = mContext.getSharedPreferences(PrefsConstants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        for (NotificationThersholdItem item : mDBOpenHelper.readThersholdNotifications(mDBOpenHelper.getReadableDatabase(), null)) {
            Constants.TrafficType trafficType = item.getTrafficType();
            long volume = counted.getBytes(trafficType);
            String posted = globalStatsVO.timeLastReset[trafficType.ordinal()] + "/" + item.getThersholdBytes();
            String key = PREF_ALERT_POSTED + item.getIdInDatabase();

            if (item.isOn() && volume >= item.getThersholdBytes() && !posted.equals(prefs.getString(key, null))) {
                notify(trafficType, volume);
                prefs.edit().putString(key, posted).apply();
            }
        }
    }

    void notify(Constants.TrafficType trafficType, long volume) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        String typeName = mContext.getResources().getStringArray(R.array.traffic_types)[trafficType.ordinal()];
        String text = mContext.getString(R.string.alert_notification_text, new Formatter(mContext).getVolumes(volume), typeName);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.alert_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(mContext.getString(R.string.alert_notification_title))
                .setContentText(text);

        int id = trafficType == Constants.TrafficType.MOBILE ? Constants.NOTIFICATION_TRAFFIC_ALERT_MOBILE
                : trafficType == Constants.TrafficType.ROAMING ? Constants.NOTIFICATION_TRAFFIC_ALERT_ROAMING
                : Constants.NOTIFICATION_TRAFFIC_ALERT_OTHER;
        notificationManager.notify(id, builder.build());
    }
}
