/*
 * Checks the three default traffic alerts created on first launch as accounting passes run. Bytes
 * reach the app either through HelperNormalize.addBytes, which writes straight into its counters,
 * or through TestSupport.addTraffic plus a pass; ShadowNotificationManager then shows which alerts
 * fired. The sequence shows that an alert fires once per period, fires again after its threshold
 * is raised in the database, and fires again after a manual reset, while an alert that is off
 * never fires.
 */
package com.orange.labs.mdcadvanced.collector;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.orange.labs.mdcadvanced.TestSupport;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.NotificationThersholdItem;
import com.orange.labs.mdcadvanced.storage.DBOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.orange.labs.mdcadvanced.collector.DataCollectorServiceTest.stats;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The default thresholds of the first launch, checked on each pass.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperAlertTest {

    @Test
    public void onThresholdNotifiesOnceAPeriodOffThresholdNever() {
        Application application = RuntimeEnvironment.getApplication();
        TestSupport.reset();
        TestSupport.grantAll();
        int uid = TestSupport.installApp("com.example.video");
        DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance(application);
        // Reading with a null type returns every stored threshold; reset must have created three.
        assertEquals(3, dbOpenHelper.readThersholdNotifications(dbOpenHelper.getReadableDatabase(), null).size());
        ShadowNotificationManager notifications = shadowOf(application.getSystemService(NotificationManager.class));

        // other traffic past its threshold, which is off by default
        HelperNormalize.addBytes(stats().getAppStatsVO("com.example.video"), Constants.TrafficType.OTHER, 4 * Constants.GIGA, 0);
        // mobile traffic reaching its 300 MB
        TestSupport.addTraffic(ConnectivityManager.TYPE_MOBILE, uid, 290 * Constants.MEGA, 10 * Constants.MEGA);
        ServiceController<DataCollectorService> service = Robolectric.buildService(DataCollectorService.class).create().startCommand(0, 1);

        // Exactly one notification: the mobile one, since OTHER is off.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification(Constants.NOTIFICATION_TRAFFIC_ALERT_MOBILE);
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).endsWith(" used on Mobile"));

        application.getSystemService(NotificationManager.class).cancelAll();
        // The period's alert already fired, so crossing further with 1000 more bytes posts
        // nothing.
        TestSupport.addTraffic(ConnectivityManager.TYPE_MOBILE, uid, 1000, 0);
        service.startCommand(0, 2);
        assertEquals(0, notifications.size());

        // moved up after it fired, it fires once more at its new value
        NotificationThersholdItem mobile = dbOpenHelper.readThersholdNotifications(dbOpenHelper.getReadableDatabase(), Constants.TrafficType.MOBILE).get(0);
        // Raising to 400 MB and saving it re-arms the alert; the usage, about 300 MB plus 100 MB
        // more, then reaches the new value.
        mobile.setThersholdBytes(400 * Constants.MEGA);
        dbOpenHelper.saveThersholdNotification(dbOpenHelper.getWritableDatabase(), mobile);
        TestSupport.addTraffic(ConnectivityManager.TYPE_MOBILE, uid, 100 * Constants.MEGA, 0);
        service.startCommand(0, 3);
        assertEquals(1, notifications.size());
        application.getSystemService(NotificationManager.class).cancelAll();

        // after a reset, reaching it again notifies again
        DataCollectorService.resetCurrentStats(application, Constants.TrafficType.MOBILE);
        // The reset pass zeroes the mobile counter, so no alert is posted on this pass.
        service.withIntent(shadowOf(application).getNextStartedService()).startCommand(0, 4);
        assertEquals(0, notifications.size());
        TestSupport.addTraffic(ConnectivityManager.TYPE_MOBILE, uid, 400 * Constants.MEGA, 0);
        // withIntent replaces the reset intent the controller still holds, so this pass only
        // accounts; 400 MB from zero reaches the threshold again.
        service.withIntent(new Intent(application, DataCollectorService.class)).startCommand(0, 5);
        assertEquals(1, notifications.size());
    }
}
