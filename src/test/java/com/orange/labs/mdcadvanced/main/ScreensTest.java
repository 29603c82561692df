/*
 * Robolectric tests that build the app's screens and check where each one leads. setUp runs
 * TestSupport.reset before each test. Each test then builds an activity through Robolectric's
 * controller and reads its views, menus or started intents through shadows. tapHome clicks one row
 * of the home list and takes the next intent the home screen started, so the first test reads each
 * intent right after its tap. Other tests seed state first (a SIM state, or an archived month in
 * the database) because the screen reads it while it is being set up.
 */
package com.orange.labs.mdcadvanced.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;


import com.orange.labs.mdcadvanced.R;
import com.orange.labs.mdcadvanced.TestSupport;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.shared.StatsItemVO;
import com.orange.labs.mdcadvanced.storage.DBOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home, SIM lock, history, information, share.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    Application mApplication;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        // Runs in every test before any activity is built, so whatever TestSupport.reset prepares
        // is in place when the screens read their state.
        TestSupport.reset();
    }

    /**
     * Taps the home row at the position and returns the screen it opens.
     */
    static Intent tapHome(ActivityMain main, int position) {
        ListView list = main.findViewById(R.id.main_list);
        // The row view comes from the adapter with no recycled view, and the position doubles as
        // the item id. getNextStartedActivity then removes and returns the oldest intent not read
        // yet, so a tap whose intent went unread would shift every later result.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeOpensEachScreenAndMenusHideTheirOwnItem() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ListView list = main.findViewById(R.id.main_list);
        // Six rows, but only positions 1 to 5 are tapped below; row 0 is never clicked in this
        // test.
        assertEquals(6, list.getAdapter().getCount());

        // Rows 1 and 2 open the same detail screen. They differ only in the traffic type the home
        // screen writes into its model, which is checked right after each tap.
        assertEquals(ActivityTrafficDetail.class.getName(), tapHome(main, 1).getComponent().getClassName());
        assertEquals(Constants.TrafficType.ROAMING, main.mModel.trafficParamsVO.trafficType);
        assertEquals(ActivityTrafficDetail.class.getName(), tapHome(main, 2).getComponent().getClassName());
        assertEquals(Constants.TrafficType.OTHER, main.mModel.trafficParamsVO.trafficType);
        assertEquals(ActivityHistory.class.getName(), tapHome(main, 3).getComponent().getClassName());
        assertEquals(ActivityInformation.class.getName(), tapHome(main, 4).getComponent().getClassName());
        assertEquals(ActivityShare.class.getName(), tapHome(main, 5).getComponent().getClassName());

        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        // After onPrepareOptionsMenu the home menu holds three items. The info click's intent is
        // the next one read, since tapHome already consumed every earlier intent.
        assertEquals(3, menu.size());
        shadowOf(main).clickMenuItem(R.id.menu_info);
        assertEquals(ActivityInformation.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Activity history = Robolectric.buildActivity(ActivityHistory.class).setup().get();
        menu = new RoboMenu(history);
        history.onCreateOptionsMenu(menu);
        history.onPrepareOptionsMenu(menu);
        // In the history screen its own item is gone from the menu, so findItem gives null, while
        // the share item stays.
        assertNull(menu.findItem(R.id.menu_history));
        assertNotNull(menu.findItem(R.id.menu_share));
    }

    @Test
    public void lockedSimOpensSimlockAndBackLeaves() {
        // The SIM state is set before the activity is built, because the redirect to the SIM lock
        // screen comes out of setup as the first started intent.
        shadowOf(mApplication.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySimlock.class.getName(), intent.getComponent().getClassName());

        // The captured intent is handed to the lock screen, so it starts exactly as the home
        // screen asked.
        ActivitySimlock simlock = Robolectric.buildActivity(ActivitySimlock.class, intent).setup().get();
        assertEquals(simlock.getString(R.string.simlock_message),
                ((TextView) simlock.findViewById(R.id.simlock_message)).getText().toString());
        simlock.onBackPressed();
        // Back finishes the lock screen itself; isFinishing is already true right after the call.
        assertTrue(simlock.isFinishing());
    }

    @Test
    public void historyListsArchivedMonths() {
        DBOpenHelper db = DBOpenHelper.getInstance(mApplication);
        Calendar january = Calendar.getInstance();
        // Only year, month and day are set; the time of day stays as it was when the Calendar was
        // made.
        january.set(2026, Calendar.JANUARY, 15);
        StatsItemVO statsItemVO = new StatsItemVO();
        // 2,000,000 plus 500,000 makes 2,500,000 bytes of mobile traffic, which the history row is
        // expected to show as 2.50 beside the year.
        statsItemVO.addBytes(Constants.TrafficType.MOBILE, 2000000, 500000);
        // The row goes straight into the archive under Constants.TOTAL_APP_COUNTED before the
        // history screen is built, so it is there when the list is filled at setup.
        db.writeArchive(db.getWritableDatabase(), true, com.orange.labs.mdcadvanced.utils.UtilsDatePeriods.getPeriodMonth(january, 1),
                Constants.TOTAL_APP_COUNTED, statsItemVO);

        ActivityHistory history = Robolectric.buildActivity(ActivityHistory.class).setup().get();
        ListView list = history.findViewById(R.id.history_list);
        assertEquals(1, list.getAdapter().getCount());
        String row = list.getAdapter().getItem(0).toString();
        // The row text doubles as the failure message, so a mismatch shows what the row actually
        // said.
        assertTrue(row, row.contains("2026") && row.contains("2.50"));
    }

    @Test
    public void informationAndShare() throws Exception {
        Activity information = Robolectric.buildActivity(ActivityInformation.class).setup().get();
        // The expected version comes from the package manager, so the check follows whatever
        // versionName the build sets.
        String version = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).versionName;
        assertTrue(((TextView) information.findViewById(R.id.information_version)).getText().toString().contains(version));
        assertEquals(information.getString(R.string.app_name), ((TextView) information.findViewById(R.id.information_name)).getText().toString());

        Activity share = Robolectric.buildActivity(ActivityShare.class).setup().get();
        share.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The share button starts a chooser; the ACTION_SEND intent sits inside it as
        // EXTRA_INTENT, and its text must carry the app name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(share.getString(R.string.app_name)));
    }
}
