/*
 * Checks the collector's computations directly on its helpers, with TestSupport.reset giving each
 * test a fresh application, database and traffic source. Results are read back through current and
 * stats from DataCollectorServiceTest: current returns the current counter, stats the whole
 * AppStatsVOs. Traffic tests grant permissions, install apps and add bytes through TestSupport
 * before querying NetworkStatsUtil.
 */
package com.orange.labs.mdcadvanced.collector;

import android.app.Application;
import android.net.ConnectivityManager;

import com.orange.labs.mdcadvanced.TestSupport;
import com.orange.labs.mdcadvanced.controller.GlobalParamsManager;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.collector.CollectorAppVO;
import com.orange.labs.mdcadvanced.model.shared.AppStatsVO;
import com.orange.labs.mdcadvanced.model.shared.StatsItemVO;
import com.orange.labs.mdcadvanced.utils.NetworkStatsUtil;
import com.orange.labs.mdcadvanced.utils.UtilsDatePeriods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import static com.orange.labs.mdcadvanced.collector.DataCollectorServiceTest.current;
import static com.orange.labs.mdcadvanced.collector.DataCollectorServiceTest.stats;
import static com.orange.labs.mdcadvanced.model.Constants.TrafficType.MOBILE;
import static com.orange.labs.mdcadvanced.model.Constants.TrafficType.OTHER;
import static com.orange.labs.mdcadvanced.model.Constants.TrafficType.ROAMING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The collector's rules: normalization, counted totals, summed buckets, period starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectorRulesTest {

    Application mApplication;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        // Must run before any singleton is touched, because static state survives between
        // Robolectric tests.
        TestSupport.reset();
    }

    static CollectorAppVO app(String id, long rawRx, long rawTx) {
        // The id also serves as the only package name; the raw counters are set after
        // construction.
        CollectorAppVO collectorAppVO = new CollectorAppVO(id, -1, new String[]{id});
        collectorAppVO.rawRx = rawRx;
        collectorAppVO.rawTx = rawTx;
        return collectorAppVO;
    }

    @Test
    public void appsSumIsFittedToTheDevicesTotal() {
        CollectorAppVO a = app("a", 1500, 10);
        CollectorAppVO b = app("b", 500, 20);
        CollectorAppVO device = app(Constants.DEVICE, 0, 0);
        device.deviceRawStatsItemVO = new StatsItemVO();
        // The device's traffic is under ROAMING, so the apps' shares land under ROAMING as well
        // and MOBILE stays 0.
        device.deviceRawStatsItemVO.addBytes(ROAMING, 1000, 100);
        CollectorAppVO streaming = app(Constants.STREAMING, 0, 0);

        // 2000 and 30 are the apps' raw sums (1500+500 and 10+20). Rx exceeds the device's 1000,
        // so each app is scaled by 1000/2000: a's 1500 becomes 750 and b's 500 becomes 250. Tx
        // fits within 100, so the apps keep 10 and 20, and streaming gets 100-30 = 70.
        new HelperNormalize(mApplication, new ArrayList<>(Arrays.asList(a, b)))
                .normalizeAppTraffic(device, streaming, 2000, 30, false, Constants.MOBILE_TRAFFIC_TYPE.FOUR_G);

        // received: the apps claim 2000 of the device's 1000; sent: 30 of 100, the rest is streaming
        assertEquals(750, current("a").getBytesRx(ROAMING));
        // The monthly and daily counters get the same share as the current one.
        assertEquals(250, stats().getAppStatsVO("b").monthlyStatsItemVO.getBytesRx(ROAMING));
        assertEquals(20, stats().getAppStatsVO("b").dailyStatsItemVO.getBytesTx(ROAMING));
        assertEquals(0, current(Constants.STREAMING).getBytesRx(ROAMING));
        assertEquals(70, current(Constants.STREAMING).getBytesTx(ROAMING));
        assertEquals(1000, current(Constants.DEVICE).getBytesRx(ROAMING));
        assertEquals(0, current("a").getBytesRx(MOBILE));
        assertTrue(stats().getAppStatsVO("a").needsSaving);
    }

    @Test
    public void doNotCountFlagsMoveBytesToNotCounted() {
        HashMap<String, CollectorAppVO> apps = new HashMap<>();
        // Each of the five ids gets 1, 10 and 100 received bytes on MOBILE, ROAMING and OTHER, so
        // every total shows how many ids went into it.
        for (String id : new String[]{"noMobile", "noRoaming", "counted", Constants.STREAMING, Constants.DEVICE}) {
            apps.put(id, app(id, 0, 0));
            StatsItemVO statsItemVO = stats().getAppStatsVO(id).currentStatsItemVO;
            statsItemVO.addBytes(MOBILE, 1, 0);
            statsItemVO.addBytes(ROAMING, 10, 0);
            statsItemVO.addBytes(OTHER, 100, 0);
        }
        GlobalParamsManager globalParamsManager = GlobalParamsManager.getInstance(mApplication);
        // noMobile's mobile bytes and noRoaming's roaming bytes are expected in the not-counted
        // total.
        globalParamsManager.getGlobalParamsVO().getAppParamsVO("noMobile").doNotCountMobileTraffic = true;
        globalParamsManager.getGlobalParamsVO().getAppParamsVO("noRoaming").doNotCountRoamingTraffic = true;
        HelperTotalApp helperTotalApp = new HelperTotalApp(mApplication);

        // twice: recomputed, not added to
        helperTotalApp.computeCountedAndNotCountedTotalTraffic(Constants.CounterType.CURRENT, apps, false, Constants.MOBILE_TRAFFIC_TYPE.UN_KNOWN);
        // A second identical call must leave the totals as they are; adding to them would turn 3
        // into 6.
        helperTotalApp.computeCountedAndNotCountedTotalTraffic(Constants.CounterType.CURRENT, apps, false, Constants.MOBILE_TRAFFIC_TYPE.UN_KNOWN);

        StatsItemVO counted = current(Constants.TOTAL_APP_COUNTED);
        StatsItemVO notCounted = current(Constants.TOTAL_APP_NOT_COUNTED);
        // Four of the five entries are summed. MOBILE gives 3 counted plus noMobile's 1 not
        // counted, and ROAMING gives 30 plus noRoaming's 10. OTHER has no flag, so all four go to
        // counted as 400.
        assertEquals(3, counted.getBytesRx(MOBILE));
        assertEquals(30, counted.getBytesRx(ROAMING));
        assertEquals(400, counted.getBytesRx(OTHER));
        assertEquals(1, notCounted.getBytesRx(MOBILE));
        assertEquals(10, notCounted.getBytesRx(ROAMING));
        assertEquals(0, notCounted.getBytesRx(OTHER));
        // With CounterType.CURRENT only the current counters change, so the daily total stays 0.
        assertEquals(0, stats().getAppStatsVO(Constants.TOTAL_APP_COUNTED).dailyStatsItemVO.getBytesRx(MOBILE));
    }

    @Test
    public void mobileTotalOfAnAppSumsEveryBucket() {
        TestSupport.grantAll();
        // installApp gives the app a fresh uid and the INTERNET permission.
        int uid = TestSupport.installApp("com.example.video");
        TestSupport.addTraffic(ConnectivityManager.TYPE_MOBILE, uid, 100, 10);
        // Each addTraffic call adds a separate bucket; the Wi-Fi one must stay out of the mobile
        // totals.
        TestSupport.addTraffic(ConnectivityManager.TYPE_MOBILE, uid, 50, 5);
        TestSupport.addTraffic(ConnectivityManager.TYPE_WIFI, uid, 1000, 1000);

        assertEquals(150, NetworkStatsUtil.getMobileTotalRx(uid));
        assertEquals(15, NetworkStatsUtil.getMobileTotalTx(uid));
        // A uid with no traffic gives -1, not 0.
        assertEquals(-1, NetworkStatsUtil.getMobileTotalRx(uid + 1));
    }

    @Test
    public void totalsWithoutPermissionAreMinusOne() {
        // There is no grantAll here, so without usage access every device total is -1.
        assertEquals(-1, NetworkStatsUtil.getTotalRx());
        assertEquals(-1, NetworkStatsUtil.getTotalTx());
        assertEquals(-1, NetworkStatsUtil.getMobileTotalRx());
        assertEquals(-1, NetworkStatsUtil.getMobileTotalTx());
    }

    @Test
    public void periodsStartAtMidnightSharp() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 13, 15, 42, 7);
        // A time of day with seconds and milliseconds checks that both period starts are cut back
        // to midnight.
        calendar.set(Calendar.MILLISECOND, 123);

        // 11 is the monthly start day, and element 0 of each returned array is the period's start.
        Calendar monthStart = UtilsDatePeriods.getMonthlyPeriodDates(calendar, 11)[0];
        Calendar weekStart = UtilsDatePeriods.getWeeklyPeriodDates(calendar, 1)[0];
        Calendar expected = Calendar.getInstance();
        expected.clear();
        expected.set(2024, Calendar.MARCH, 11);
        // Monday 11 March 2024 starts both
        assertEquals(expected.getTimeInMillis(), monthStart.getTimeInMillis());
        assertEquals(expected.getTimeInMillis(), weekStart.getTimeInMillis());
    }

    @Test
    public void lastDaysOfDecemberCanBeInTheNextYearsFirstWeek() {
        Calendar calendar = Calendar.getInstance();
        // Only the date fields are set; the time of day stays that of the run.
        calendar.set(2026, Calendar.DECEMBER, 31);
        // Thursday 31 December 2026 is in the week of Friday 1 January 2027
        assertEquals(202701, UtilsDatePeriods.getPeriodRefWeek(calendar, Calendar.MONDAY));
    }
}
