/*
 * Drives DataCollectorService through its start command in Robolectric and checks what each
 * accounting pass leaves behind: the in-memory global stats, the database rows, the saved stats
 * file, the next alarm and the broadcast to the UI. Each test begins from TestSupport.reset() with
 * two installed apps, feeds per-uid byte counts through TestSupport.addTraffic, then calls
 * startCommand with a rising start id on one ServiceController. stats() and current() read the
 * AppStatsManager singleton, while rows() reads the database, so every check can compare memory
 * with what a pass persisted. The manual reset is tested the same way: resetCurrentStats only
 * starts the service, and the test replays that started intent as the next pass.
 */
package com.orange.labs.mdcadvanced.collector;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.orange.labs.mdcadvanced.TestSupport;
import com.orange.labs.mdcadvanced.controller.AppStatsManager;
import com.orange.labs.mdcadvanced.main.UiBroadcastReceiver;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.shared.AppStatsVO;
import com.orange.labs.mdcadvanced.model.shared.GlobalStatsVO;
import com.orange.labs.mdcadvanced.model.shared.StatsItemVO;
import com.orange.labs.mdcadvanced.storage.DBOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;

import static com.orange.labs.mdcadvanced.model.Constants.TrafficType.MOBILE;
import static com.orange.labs.mdcadvanced.model.Constants.TrafficType.OTHER;
import static com.orange.labs.mdcadvanced.model.Constants.TrafficType.TOTAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The accounting pass and the manual reset, through the service's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCollectorServiceTest {

    static final String APP_A = "com.example.video";
    static final String APP_B = "com.example.mail";
    /**
     * A uid that belongs to no installed package; the first test expects its bytes under
     * Constants.STREAMING rather than under an app.
     */
    static final int UID_NOT_INSTALLED = 1013;

    Application mApplication;
    /**
     * Uids handed out by TestSupport.installApp in setUp, used to address traffic to each app.
     */
    int mUidA;
    int mUidB;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        // Reset comes before the installs so each test starts with empty stats and only these two
        // apps known.
        TestSupport.reset();
        mUidA = TestSupport.installApp(APP_A);
        mUidB = TestSupport.installApp(APP_B);
    }

    /**
     * Static so HelperAlertTest and PeriodChangeTest can import it; it reads the live singleton,
     * not the database.
     */
    static GlobalStatsVO stats() {
        return AppStatsManager.getInstance(RuntimeEnvironment.getApplication()).getGlobalStatsVO();
    }

    static StatsItemVO current(String id) {
        return stats().getAppStatsVO(id).currentStatsItemVO;
    }

    /**
     * Fresh read of the stored rows keyed by app id, used to prove a pass saved its counters and
     * not only updated memory.
     */
    HashMap<String, AppStatsVO> rows() {
        DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance(mApplication);
        return dbOpenHelper.readAppStatsVOs(dbOpenHelper.getReadableDatabase());
    }

    @Test
    public void passRecordsEachAppsBytesAndTheTotals() {
        TestSupport.grantAll();
        TestSupport.addTraffic(ConnectivityManager.TYPE_MOBILE, mUidA, 1000, 100);
        TestSupport.addTraffic(ConnectivityManager.TYPE_WIFI, mUidB, 2000, 200);
        TestSupport.addTraffic(ConnectivityManager.TYPE_MOBILE, UID_NOT_INSTALLED, 500, 50);

        // create() then startCommand(flags 0, start id 1) runs the first accounting pass; the
        // controller is kept for later passes.
        ServiceController<DataCollectorService> service = Robolectric.buildService(DataCollectorService.class).create().startCommand(0, 1);

        // the default network of the host is mobile, not roaming: every byte of the pass is MOBILE
        assertEquals(1000, current(APP_A).getBytesRx(MOBILE));
        // APP_B's 2000 and 200 bytes came on wifi, yet they land under MOBILE and OTHER stays 0,
        // because the pass types bytes by the default network.
        assertEquals(200, current(APP_B).getBytesTx(MOBILE));
        assertEquals(0, current(APP_B).getBytesRx(OTHER));
        assertEquals(500, current(Constants.STREAMING).getBytesRx(MOBILE));
        // DEVICE sums every uid, installed or not: 1000 + 2000 + 500 = 3500 received.
        assertEquals(3500, current(Constants.DEVICE).getBytesRx(MOBILE));
        assertEquals(3500, current(Constants.TOTAL_APP_COUNTED).getBytesRx(MOBILE));
        // Sent bytes over all types: 100 + 200 + 50 = 350.
        assertEquals(350, current(Constants.TOTAL_APP_COUNTED).getBytesTx(TOTAL));
        // The daily counter is written along with the current one, so the same pass feeds both.
        assertEquals(1000, rows().get(APP_A).dailyStatsItemVO.getBytesRx(MOBILE));
        assertEquals(3500, rows().get(Constants.TOTAL_APP_COUNTED).currentStatsItemVO.getBytesRx(MOBILE));
        assertTrue(mApplication.getFileStreamPath(Constants.GLOBAL_STATS_FILE).exists());

        // The pass schedules its successor as an alarm; its PendingIntent must target
        // ConsoBroadcastReceiver.
        ShadowAlarmManager alarms = shadowOf(mApplication.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Intent alarmIntent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ConsoBroadcastReceiver.class.getName(), alarmIntent.getComponent().getClassName());
        // Delivering the saved alarm intent by hand stands in for the alarm firing; the receiver
        // must start the service again.
        new ConsoBroadcastReceiver().onReceive(mApplication, alarmIntent);
        assertEquals(DataCollectorService.class.getName(), shadowOf(mApplication).getNextStartedService().getComponent().getClassName());
        boolean uiInformed = false;
        // Any broadcast addressed to UiBroadcastReceiver counts; the |= keeps uiInformed true once
        // one matches.
        for (Intent intent : shadowOf(mApplication).getBroadcastIntents()) {
            uiInformed |= intent.getComponent() != null
                    && UiBroadcastReceiver.class.getName().equals(intent.getComponent().getClassName());
        }
        assertTrue(uiInformed);

        // the next pass adds only the bytes since this one
        TestSupport.addTraffic(ConnectivityManager.TYPE_MOBILE, mUidA, 10, 1);
        // Second pass: APP_A 1000 + 10 = 1010, APP_B unchanged at 2000, stored total 3500 + 10 =
        // 3510, and totalUpdates counts the two passes.
        service.startCommand(0, 2);
        assertEquals(1010, current(APP_A).getBytesRx(MOBILE));
        assertEquals(2000, current(APP_B).getBytesRx(MOBILE));
        assertEquals(3510, rows().get(Constants.TOTAL_APP_COUNTED).currentStatsItemVO.getBytesRx(MOBILE));
        assertEquals(2, stats().totalUpdates);

        // a pass that measured nothing changes nothing
        shadowOf(mApplication).clearBroadcastIntents();
        // Broadcasts were cleared first, so an empty list shows that this pass with no new traffic
        // sent no UI update.
        service.startCommand(0, 3);
        assertTrue(shadowOf(mApplication).getBroadcastIntents().isEmpty());
    }

    @Test
    public void appInstalledWhileRunningIsCollected() {
        TestSupport.grantAll();
        // Created but not started, so the app installed next is unknown to the service until the
        // receiver reacts.
        ServiceController<DataCollectorService> service = Robolectric.buildService(DataCollectorService.class).create();
        int uid = TestSupport.installApp("com.example.new");
        TestSupport.addTraffic(ConnectivityManager.TYPE_MOBILE, uid, 700, 70);
        // the system's broadcast, to the receiver that the manifest names for it
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new"));
        // Resolving the intent through the package manager checks the manifest routes
        // PACKAGE_ADDED to ConsoBroadcastReceiver.
        assertEquals(ConsoBroadcastReceiver.class.getName(), mApplication.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name);
        new ConsoBroadcastReceiver().onReceive(mApplication, added);
        // Replays the exact intent the receiver started, so the pass sees whatever extras the
        // receiver set for the new package.
        service.withIntent(shadowOf(mApplication).getNextStartedService()).startCommand(0, 1);
        assertEquals(700, current("com.example.new").getBytesRx(MOBILE));
    }

    @Test
    public void passWithoutUsageAccessOrPhoneStateRecordsNothing() {
        // No grantAll here, so the first pass runs without usage access and without the phone
        // state permission.
        TestSupport.addTraffic(ConnectivityManager.TYPE_MOBILE, mUidA, 1000, 100);

        ServiceController<DataCollectorService> service = Robolectric.buildService(DataCollectorService.class).create().startCommand(0, 1);
        // No row is created for the app when the pass is refused.
        assertNull(stats().appStatsVO_byId.get(APP_A));

        // usage access alone is not enough
        TestSupport.grantAll();
        shadowOf(mApplication).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        service.startCommand(0, 2);
        assertNull(stats().appStatsVO_byId.get(APP_A));
        // Still no bytes, yet totalUpdates reaches 2: a refused pass is counted as an update.
        assertEquals(0, current(Constants.TOTAL_APP_COUNTED).getBytesRx(TOTAL));
        assertEquals(2, stats().totalUpdates);
    }

    @Test
    public void manualResetZeroesItsTypeOrAll() {
        TestSupport.grantAll();
        TestSupport.addTraffic(ConnectivityManager.TYPE_MOBILE, mUidA, 1000, 100);
        // This first pass records 1000 received under MOBILE for APP_A.
        ServiceController<DataCollectorService> service = Robolectric.buildService(DataCollectorService.class).create().startCommand(0, 1);
        // Makes wifi the active connected network so the next pass types its bytes as OTHER.
        shadowOf(mApplication.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        TestSupport.addTraffic(ConnectivityManager.TYPE_WIFI, mUidA, 300, 30);
        service.startCommand(0, 2);
        assertEquals(300, current(APP_A).getBytesRx(OTHER));

        long before = System.currentTimeMillis();
        // Kept to prove a MOBILE reset leaves the OTHER reset time alone.
        long otherLastReset = stats().timeLastReset[OTHER.ordinal()];
        // resetCurrentStats only starts the service; the counters change when that started intent
        // is handled below.
        DataCollectorService.resetCurrentStats(mApplication, MOBILE);
        service.withIntent(shadowOf(mApplication).getNextStartedService()).startCommand(0, 3);

        assertEquals(0, current(APP_A).getBytesRx(MOBILE));
        assertEquals(300, current(APP_A).getBytesRx(OTHER));
        // Only OTHER remains after the MOBILE reset: 300 received + 30 sent = 330.
        assertEquals(330, current(Constants.TOTAL_APP_COUNTED).getBytesRx(TOTAL) + current(Constants.TOTAL_APP_COUNTED).getBytesTx(TOTAL));
        assertEquals(0, rows().get(APP_A).currentStatsItemVO.getBytesRx(MOBILE));
        // The daily counter keeps its 1000: a manual reset touches only the current counters.
        assertEquals(1000, rows().get(APP_A).dailyStatsItemVO.getBytesRx(MOBILE));
        assertTrue(stats().timeLastReset[MOBILE.ordinal()] >= before);
        assertEquals(otherLastReset, stats().timeLastReset[OTHER.ordinal()]);

        // TOTAL resets every type, which is why OTHER's reset time now moves past before.
        DataCollectorService.resetCurrentStats(mApplication, TOTAL);
        service.withIntent(shadowOf(mApplication).getNextStartedService()).startCommand(0, 4);
        assertEquals(0, current(APP_A).getBytesRx(TOTAL));
        assertEquals(0, rows().get(Constants.TOTAL_APP_COUNTED).currentStatsItemVO.getBytesTx(TOTAL));
        assertTrue(stats().timeLastReset[OTHER.ordinal()] >= before);
        // The reset pass saves the app, leaving needsSaving cleared.
        assertFalse(stats().getAppStatsVO(APP_A).needsSaving);
    }
}
