package com.orange.labs.mdcadvanced.collector;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Starts an accounting pass, when the alarm set by scheduleNextAlarm goes off, after a boot, and
 * when an app is installed (then with the app uids updated).
 */
public class ConsoBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DataCollectorService.startCollect(context, Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()));
    }

    /**
     * Sets the alarm to broadcast to this receiver in ms milliseconds; it replaces the one set
     * before.
     */
    public static void scheduleNextAlarm(Context context, long ms) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, ConsoBroadcastReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ms, pendingIntent);
    }
}
