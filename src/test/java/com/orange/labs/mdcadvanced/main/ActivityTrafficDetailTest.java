/*
 * Tests the traffic detail screen reached from the home screen's tiles, and how its edits reach
 * storage. openMobileDetail builds the main activity, takes the intent that tapping tile 0 starts,
 * and builds the detail from it. Display checks seed the in-memory stats, params and the database
 * first; edit checks click through dialogs and then reread params with loadData, or thresholds
 * from the database, so they assert what was saved rather than what the screen holds. A broadcast
 * to UiBroadcastReceiver, followed by idling the main looper, shows the screen refreshing.
 */
package com.orange.labs.mdcadvanced.main;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;


import com.orange.labs.mdcadvanced.R;
import com.orange.labs.mdcadvanced.TestSupport;
import com.orange.labs.mdcadvanced.controller.AppStatsManager;
import com.orange.labs.mdcadvanced.controller.GlobalParamsManager;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.NotificationThersholdItem;
import com.orange.labs.mdcadvanced.model.shared.AppParamsVO;
import com.orange.labs.mdcadvanced.model.shared.GlobalStatsVO;
import com.orange.labs.mdcadvanced.model.shared.StatsItemVO;
import com.orange.labs.mdcadvanced.model.shared.TrafficParamsVO;
import com.orange.labs.mdcadvanced.storage.DBOpenHelper;
import com.orange.labs.mdcadvanced.utils.UtilsDatePeriods;
import com.orange.labs.mdcadvanced.widget.NoScrollListLinearLayout;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The traffic detail screen, opened from home, and its edits.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrafficDetailTest {

    Application mApplication;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        TestSupport.reset();
    }

    /**
     * ScreensTest.tapHome returns the intent a tap on the given tile starts; index 0 is the mobile
     * tile here.
     */
    ActivityTrafficDetail openMobileDetail() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Intent intent = ScreensTest.tapHome(main, 0);
        return Robolectric.buildActivity(ActivityTrafficDetail.class, intent).setup().get();
    }

    static String text(ActivityTrafficDetail detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * loadData rereads the stored params first, so the value returned is what was saved, not the
     * live object.
     */
    TrafficParamsVO savedMobileParams() {
        GlobalParamsManager.getInstance(mApplication).loadData();
        return GlobalParamsManager.getInstance(mApplication).getGlobalParamsVO().getTrafficParamsVO(Constants.TrafficType.MOBILE);
    }

    @Test
    public void showsStoredStatsParamsBlockedAppsAndChart() {
        GlobalStatsVO globalStatsVO = AppStatsManager.getInstance(mApplication).getGlobalStatsVO();
        // 3,000,000 received + 1,000,000 sent shows as "4.00 MB", so the screen counts 1,000,000
        // bytes per MB.
        globalStatsVO.getAppStatsVO(Constants.TOTAL_APP_COUNTED).currentStatsItemVO.addBytes(Constants.TrafficType.MOBILE, 3000000, 1000000);
        AppParamsVO blocked = GlobalParamsManager.getInstance(mApplication).getGlobalParamsVO().getAppParamsVO("com.example.blocked");
        // Any nonzero blockMobileTrafficSince puts the app in the blocked grid, which then has one
        // entry.
        blocked.blockMobileTrafficSince = 1;
        DBOpenHelper db = DBOpenHelper.getInstance(mApplication);
        for (int day = 0; day < 3; day++) {
            StatsItemVO statsItemVO = new StatsItemVO();
            statsItemVO.addBytes(Constants.TrafficType.MOBILE, 1000 * (day + 1), 0);
            // Three daily total archives with 1000, 2000 and 3000 received; the chart must hold
            // all three, the last being 3000.
            db.writeArchive(db.getWritableDatabase(), false, 2026100 + day, Constants.TOTAL_APP_COUNTED, statsItemVO);
        }

        ActivityTrafficDetail detail = openMobileDetail();
        assertEquals("4.00 MB", text(detail, R.id.detail_volume));
        assertTrue(text(detail, R.id.detail_rx_tx).contains("3.00 MB"));
        assertTrue(text(detail, R.id.detail_rx_tx).contains("1.00 MB"));
        assertTrue(text(detail, R.id.maxVolume).contains("400"));
        // 396 matches the default 400 MB limit less the 4 MB used.
        assertTrue(text(detail, R.id.projectionLabel).contains("396"));
        assertEquals(1, ((GridView) detail.findViewById(R.id.blocked_apps_grid)).getAdapter().getCount());
        assertEquals(3, detail.mGraphTraffic.mValues.size());
        assertEquals(3000L, (long) detail.mGraphTraffic.mValues.get(2));

        // a pass that changed the stats broadcasts to UiBroadcastReceiver, which refreshes the screen
        globalStatsVO.getAppStatsVO(Constants.TOTAL_APP_COUNTED).currentStatsItemVO.addBytes(Constants.TrafficType.MOBILE, 1000000, 0);
        mApplication.sendBroadcast(new Intent(mApplication, UiBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5.00 MB", text(detail, R.id.detail_volume));
    }

    @Test
    public void editsLandInParamsAndOnScreen() {
        ActivityTrafficDetail detail = openMobileDetail();
        // Cleared so the next started service is the one the edit starts.
        shadowOf(mApplication).clearStartedServices();

        detail.findViewById(R.id.maxVolume_item).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("500");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500 * Constants.MEGA, savedMobileParams().maxVolume);
        assertTrue(text(detail, R.id.maxVolume).contains("500"));
        // Saving a param starts the service with the reload flag set.
        assertTrue(shadowOf(mApplication).getNextStartedService().getBooleanExtra("com.orange.labs.mdcadvanced.EXTRA_RELOAD_ALL_PARAMS", false));

        // An empty or non-numeric entry is refused: the stored limit stays at 500 MB.
        for (String refused : new String[]{"", "lots"}) {
            detail.findViewById(R.id.maxVolume_item).performClick();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(refused);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
            assertEquals(500 * Constants.MEGA, savedMobileParams().maxVolume);
        }

        detail.findViewById(R.id.buttonResetPolicy).performClick();
        // The policy list is in enum order, so the item's index is the policy's ordinal.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Constants.ResetPolicy.WEEKLY.ordinal());
        assertEquals(Constants.ResetPolicy.WEEKLY, savedMobileParams().resetPolicy);
        detail.findViewById(R.id.paramsResetReferenceDay_item).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The day list is zero-based while resetReference starts at 1: item 2 stores 3 and shows
        // the third day name.
        assertEquals(3, savedMobileParams().resetReference);
        assertEquals(detail.getResources().getStringArray(R.array.daysOfWeek)[2], text(detail, R.id.buttonResetReferenceDay));

        detail.findViewById(R.id.projectionLabel).performClick();
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The expected time left is computed with the same util and formatter the screen uses, for
        // a weekly period with reference 3.
        String timeLeft = detail.mModel.formatter.getDuration(UtilsDatePeriods.timeLeftUntilNextReset(3, Constants.ResetPolicy.WEEKLY));
        assertTrue(message, message.contains("500") && message.contains(timeLeft));

        // roaming reset like mobile: the time left in the mobile period
        GlobalParamsManager.getInstance(mApplication).getGlobalParamsVO().getTrafficParamsVO(Constants.TrafficType.ROAMING).setResetPolicy(Constants.ResetPolicy.LIKE_MOBILE);
        Intent roaming = ScreensTest.tapHome(Robolectric.buildActivity(ActivityMain.class).setup().get(), 1);
        Robolectric.buildActivity(ActivityTrafficDetail.class, roaming).setup().get().findViewById(R.id.projectionLabel).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(timeLeft));
    }

    @Test
    public void alertRowsStoreThresholdToggleAndDelete() {
        ActivityTrafficDetail detail = openMobileDetail();
        NoScrollListLinearLayout rows = detail.findViewById(R.id.alerts_list);
        // The default mobile alert is the only row, set at 75 percent.
        assertEquals(1, rows.getChildCount());
        TextView percent = rows.getChildAt(0).findViewById(R.id.notification_thrshld_precentage_text_view);
        assertEquals("75", percent.getText().toString());

        DiscreteSeekBar seekBar = rows.getChildAt(0).findViewById(R.id.alert_firing_thershold_seek_bar);
        seekBar.setProgress(50);
        // The change is saved on onStopTrackingTouch; 50 percent of the 400 MB limit gives 200 MB.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("50", percent.getText().toString());
        DBOpenHelper db = DBOpenHelper.getInstance(mApplication);
        ArrayList<NotificationThersholdItem> items = db.readThersholdNotifications(db.getReadableDatabase(), Constants.TrafficType.MOBILE);
        assertEquals(200 * Constants.MEGA, items.get(0).getThersholdBytes());

        ((CheckBox) rows.getChildAt(0).findViewById(R.id.switch_alert_status_toggle_button)).performClick();
        // The toggle turns the stored alert off.
        assertFalse(db.readThersholdNotifications(db.getReadableDatabase(), Constants.TrafficType.MOBILE).get(0).isOn());

        // A long click deletes the alert from the database and removes its row.
        rows.getChildAt(0).performLongClick();
        assertTrue(db.readThersholdNotifications(db.getReadableDatabase(), Constants.TrafficType.MOBILE).isEmpty());
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void blockedAppTapSavesDoNotCountFlags() {
        GlobalParamsManager.getInstance(mApplication).getGlobalParamsVO().getAppParamsVO("com.example.blocked").blockMobileTrafficSince = 1;
        ActivityTrafficDetail detail = openMobileDetail();
        GridView grid = detail.findViewById(R.id.blocked_apps_grid);
        // Tapping the only blocked app opens a choice dialog; item 1 sets the do-not-count flag
        // for mobile and leaves roaming unset.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        GlobalParamsManager.getInstance(mApplication).loadData();
        AppParamsVO saved = GlobalParamsManager.getInstance(mApplication).getAppParamsVOs().get("com.example.blocked");
        assertTrue(saved.doNotCountMobileTraffic);
        assertFalse(saved.doNotCountRoamingTraffic);
    }
}
