/*
 * Tests the first pass after the day changes, by backdating timeLastAccounting before running the
 * service again. setUp runs one pass so the app and total rows exist; seed() then writes fixed
 * bytes into each of the app's counters, and passAfter() sets the last accounting time and runs
 * the next pass on the same controller. The checks then read the daily and monthly archives from
 * the database and the current counters from the in-memory stats. Reset policies are set on the
 * in-memory params through policy(), which the pass reads.
 */
package com.orange.labs.mdcadvanced.collector;

import android.database.sqlite.SQLiteDatabase;

import com.orange.labs.mdcadvanced.TestSupport;
import com.orange.labs.mdcadvanced.controller.GlobalParamsManager;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.shared.AppStatsVO;
import com.orange.labs.mdcadvanced.model.shared.StatsItemVO;
import com.orange.labs.mdcadvanced.model.shared.TrafficParamsVO;
import com.orange.labs.mdcadvanced.storage.DBOpenHelper;
import com.orange.labs.mdcadvanced.utils.UtilsDatePeriods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Calendar;
import java.util.LinkedHashMap;

import static com.orange.labs.mdcadvanced.collector.DataCollectorServiceTest.stats;
import static com.orange.labs.mdcadvanced.model.Constants.TrafficType.MOBILE;
import static com.orange.labs.mdcadvanced.model.Constants.TrafficType.OTHER;
import static com.orange.labs.mdcadvanced.model.Constants.TrafficType.ROAMING;
import static com.orange.labs.mdcadvanced.model.Constants.TrafficType.TOTAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The first pass on a new day archives, deletes old days, archives the month and resets the
 * current counters by each type's policy.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodChangeTest {

    static final String APP = "com.example.video";

    /**
     * One controller for every pass in a test; mStartId rises so each startCommand carries a new
     * start id.
     */
    ServiceController<DataCollectorService> mService;
    int mStartId = 1;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantAll();
        TestSupport.installApp(APP);
        // The setup pass registers the app, so seed() can fetch its stats.
        mService = Robolectric.buildService(DataCollectorService.class).create().startCommand(0, mStartId);
    }

    /**
     * 100 / 200 / 300 bytes received on mobile / roaming / other in every counter of the app.
     */
    static void seed() {
        AppStatsVO appStatsVO = stats().getAppStatsVO(APP);
        // Received / sent pairs of 100/10, 200/20, 300/30 make the totals easy to check: 600
        // received and 60 sent.
        HelperNormalize.addBytes(appStatsVO, MOBILE, 100, 10);
        HelperNormalize.addBytes(appStatsVO, ROAMING, 200, 20);
        HelperNormalize.addBytes(appStatsVO, OTHER, 300, 30);
    }

    void passAfter(Calendar lastAccounting) {
        // Backdating the last accounting makes the following pass see every period boundary
        // between that time and now.
        stats().timeLastAccounting = lastAccounting.getTimeInMillis();
        mService.startCommand(0, ++mStartId);
    }

    /**
     * A negative count moves forward, so daysAgo(-1) is tomorrow.
     */
    static Calendar daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return calendar;
    }

    /**
     * The flag picks monthly or daily archives; the result is keyed by each archive's period
     * reference.
     */
    static LinkedHashMap<Long, StatsItemVO> archives(boolean monthly, String id) {
        DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance(RuntimeEnvironment.getApplication());
        return dbOpenHelper.readArchives(dbOpenHelper.getReadableDatabase(), monthly, id);
    }

    /**
     * Changes the live params object only, which is what the next pass consults.
     */
    static void policy(Constants.TrafficType trafficType, Constants.ResetPolicy resetPolicy, int resetReference) {
        TrafficParamsVO trafficParamsVO = GlobalParamsManager.getInstance(RuntimeEnvironment.getApplication())
                .getGlobalParamsVO().getTrafficParamsVO(trafficType);
        trafficParamsVO.resetPolicy = resetPolicy;
        trafficParamsVO.resetReference = resetReference;
    }

    @Test
    public void newMonthArchivesDaysAndMonthAndDeletesOldDays() {
        // At 35 days back the last pass is always in an earlier month, since no month has more
        // than 31 days.
        Calendar last = daysAgo(35);
        DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        StatsItemVO old = new StatsItemVO();
        old.addBytes(MOBILE, 1, 1);
        // One archive one day past the keep limit and one at the limit: the pass must delete only
        // the first.
        dbOpenHelper.writeArchive(db, false, UtilsDatePeriods.getPeriodRefDay(daysAgo(Constants.NUM_DAYS_TO_KEEP_DAILY_STATS + 1)), APP, old);
        dbOpenHelper.writeArchive(db, false, UtilsDatePeriods.getPeriodRefDay(daysAgo(Constants.NUM_DAYS_TO_KEEP_DAILY_STATS)), APP, old);
        seed();
        long before = System.currentTimeMillis();

        passAfter(last);

        LinkedHashMap<Long, StatsItemVO> days = archives(false, APP);
        assertFalse(days.containsKey(UtilsDatePeriods.getPeriodRefDay(daysAgo(Constants.NUM_DAYS_TO_KEEP_DAILY_STATS + 1))));
        assertTrue(days.containsKey(UtilsDatePeriods.getPeriodRefDay(daysAgo(Constants.NUM_DAYS_TO_KEEP_DAILY_STATS))));
        // The seeded day is archived under the day of the last pass with OTHER at 300.
        assertEquals(300, days.get(UtilsDatePeriods.getPeriodRefDay(last)).getBytesRx(OTHER));
        // the totals are computed before the archive
        assertEquals(600, archives(false, Constants.TOTAL_APP_COUNTED).get(UtilsDatePeriods.getPeriodRefDay(last)).getBytesRx(TOTAL));
        assertEquals(200, archives(true, APP).get(UtilsDatePeriods.getPeriodMonth(last, 1)).getBytesRx(ROAMING));
        // Monthly totals: 10 + 20 + 30 = 60 sent.
        assertEquals(60, archives(true, Constants.TOTAL_APP_COUNTED).get(UtilsDatePeriods.getPeriodMonth(last, 1)).getBytesTx(TOTAL));

        AppStatsVO row = dbOpenHelper.readAppStatsVOs(dbOpenHelper.getReadableDatabase()).get(APP);
        // Daily and monthly counters start again from zero after they are archived.
        assertEquals(0, row.dailyStatsItemVO.getBytesRx(TOTAL));
        assertEquals(0, row.monthlyStatsItemVO.getBytesRx(TOTAL));
        // default policies: monthly from the 1st
        assertEquals(0, row.currentStatsItemVO.getBytesRx(TOTAL));
        // The roaming reset time moved too, so its default policy reset it on this pass.
        assertTrue(stats().timeLastReset[ROAMING.ordinal()] >= before);
    }

    @Test
    public void resetsFollowEachTypesPolicy() {
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = daysAgo(-1);

        // a monthly period starting today, roaming like mobile, a week starting tomorrow
        policy(MOBILE, Constants.ResetPolicy.MONTHLY, today.get(Calendar.DAY_OF_MONTH));
        policy(ROAMING, Constants.ResetPolicy.LIKE_MOBILE, 1);
        // The week starts tomorrow, so no OTHER boundary was crossed and its 300 stays.
        policy(OTHER, Constants.ResetPolicy.WEEKLY, weekday(tomorrow));
        seed();
        passAfter(daysAgo(1));
        StatsItemVO current = stats().getAppStatsVO(APP).currentStatsItemVO;
        assertEquals(0, current.getBytesRx(MOBILE));
        assertEquals(0, current.getBytesRx(ROAMING));
        assertEquals(300, current.getBytesRx(OTHER));

        // a monthly period starting tomorrow, never, a week starting today
        policy(MOBILE, Constants.ResetPolicy.MONTHLY, tomorrow.get(Calendar.DAY_OF_MONTH));
        policy(ROAMING, Constants.ResetPolicy.NEVER, 1);
        policy(OTHER, Constants.ResetPolicy.WEEKLY, weekday(today));
        seed();
        passAfter(daysAgo(1));
        current = stats().getAppStatsVO(APP).currentStatsItemVO;
        assertEquals(100, current.getBytesRx(MOBILE));
        assertEquals(200, current.getBytesRx(ROAMING));
        assertEquals(0, current.getBytesRx(OTHER));
    }

    /**
     * 1 = Monday ... 7 = Sunday.
     */
    static int weekday(Calendar calendar) {
        // Calendar counts Sunday = 1 to Saturday = 7; for Sunday (1 + 5) % 7 + 1 = 7, for Monday
        // (2 + 5) % 7 + 1 = 1.
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    @Test
    public void sameDateAYearLaterIsANewDay() {
        // Differs from now only by the year, so the pass must still treat it as a new day and
        // month.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.YEAR, -1);
        seed();
        passAfter(last);
        // archived (the day's archive is then too old to keep) and started again
        assertEquals(0, stats().getAppStatsVO(APP).dailyStatsItemVO.getBytesRx(TOTAL));
        // The monthly archive under that month keeps the 100 received on MOBILE.
        assertEquals(100, archives(true, APP).get(UtilsDatePeriods.getPeriodMonth(last, 1)).getBytesRx(MOBILE));
    }
}
