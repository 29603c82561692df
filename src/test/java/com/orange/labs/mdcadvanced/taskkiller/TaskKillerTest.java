/*
 * Robolectric tests of how the data collector service handles an app whose traffic is blocked, and
 * of the prompt screen shown when that app is in front. setUp installs one app, calls
 * TestSupport.grantAll, and lists one running process carrying that app's uid. setTop decides
 * which activity the shadow activity manager reports on top; block saves the app's block
 * timestamps; pass delivers one start command to the service. A kill in the background shows up as
 * the shadow's background package, while an app in front gets ActivityKillForegroundTask started
 * with its id instead.
 */
package com.orange.labs.mdcadvanced.taskkiller;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;


import com.orange.labs.mdcadvanced.R;
import com.orange.labs.mdcadvanced.TestSupport;
import com.orange.labs.mdcadvanced.collector.DataCollectorService;
import com.orange.labs.mdcadvanced.controller.AppStatsManager;
import com.orange.labs.mdcadvanced.controller.GlobalParamsManager;
import com.orange.labs.mdcadvanced.model.shared.AppParamsVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Blocked apps killed by the collector's pass, and the kill prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskKillerTest {

    static final String APP = "com.example.video";

    Application mApplication;
    ShadowActivityManager mActivityManager;
    int mUid;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        TestSupport.reset();
        TestSupport.grantAll();
        // The uid installApp returns is copied onto the process below, so the process and the
        // installed package share a uid.
        mUid = TestSupport.installApp(APP);
        mActivityManager = shadowOf(mApplication.getSystemService(ActivityManager.class));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(APP, 1234, new String[]{APP});
        process.uid = mUid;
        // setProcesses replaces the whole list, leaving only this process, pid 1234, running.
        mActivityManager.setProcesses(Collections.singletonList(process));
    }

    void setTop(String packageName, String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, className);
        // A single task, so its top activity is what the service sees as being in front.
        mActivityManager.setTasks(Collections.singletonList(task));
    }

    void block(long mobileSince, long roamingSince) {
        AppParamsVO appParamsVO = GlobalParamsManager.getInstance(mApplication).getGlobalParamsVO().getAppParamsVO(APP);
        appParamsVO.blockMobileTrafficSince = mobileSince;
        appParamsVO.blockRoamingTrafficSince = roamingSince;
        // saveData stores the change. In the first test the service already exists, and
        // reloadAllParams is called after the second block, before the next pass.
        GlobalParamsManager.getInstance(mApplication).saveData();
    }

    ServiceController<DataCollectorService> pass(ServiceController<DataCollectorService> service) {
        // Flags 0 and start id 1 on every pass; the one direct startCommand call with id 2 is in
        // the first test.
        return service.startCommand(0, 1);
    }

    @Test
    public void passKillsBlockedAppsInBackgroundOrAsksInForeground() {
        // blocked on mobile from a minute on, on roaming already: nothing on a mobile network now
        block(System.currentTimeMillis() + 60000, 1);
        setTop("com.example.other", "Other");
        ServiceController<DataCollectorService> service = pass(Robolectric.buildService(DataCollectorService.class).create());
        // The mobile block starts a minute ahead, so no kill happens yet and the background
        // package stays null.
        assertNull(mActivityManager.getBackgroundPackage());

        // A block that began a second ago applies now, with roaming set to 0.
        block(System.currentTimeMillis() - 1000, 0);
        DataCollectorService.reloadAllParams(mApplication);
        // The service start left by reloadAllParams is taken from the application shadow and
        // delivered to the same service as start id 2. Another app is on top, so the blocked app
        // is killed in the background.
        service.withIntent(shadowOf(mApplication).getNextStartedService()).startCommand(0, 2);
        assertEquals(APP, mActivityManager.getBackgroundPackage());

        setTop(APP, APP + ".Main");
        // Cleared so the intent read below can only come from this pass.
        shadowOf(mApplication).clearNextStartedActivities();
        pass(service);
        Intent prompt = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(ActivityKillForegroundTask.class.getName(), prompt.getComponent().getClassName());
        assertEquals(APP, prompt.getStringExtra(ActivityKillForegroundTask.EXTRA_APP_ID));

        setTop(mApplication.getPackageName(), ActivityKillForegroundTask.class.getName());
        pass(service);
        // With the prompt itself on top, a pass starts no second prompt.
        assertNull(shadowOf(mApplication).getNextStartedActivity());
    }

    @Test
    public void passWithNoTaskKillsInBackgroundAndGoesOn() {
        block(1, 0);
        // An empty task list means there is no top activity. The pass still kills in the
        // background and goes on to count one update in the global stats.
        mActivityManager.setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        pass(Robolectric.buildService(DataCollectorService.class).create());
        assertEquals(APP, mActivityManager.getBackgroundPackage());
        assertEquals(1, AppStatsManager.getInstance(mApplication).getGlobalStatsVO().totalUpdates);
    }

    @Test
    public void promptOnTopHoldsBackNoBackgroundKill() {
        block(1, 0);
        setTop(mApplication.getPackageName(), ActivityKillForegroundTask.class.getName());
        pass(Robolectric.buildService(DataCollectorService.class).create());
        // The prompt is on top rather than the blocked app, so the pass kills the app in the
        // background.
        assertEquals(APP, mActivityManager.getBackgroundPackage());
    }

    ActivityKillForegroundTask prompt() {
        Intent intent = new Intent(mApplication, ActivityKillForegroundTask.class).putExtra(ActivityKillForegroundTask.EXTRA_APP_ID, APP);
        return Robolectric.buildActivity(ActivityKillForegroundTask.class, intent).setup().get();
    }

    long savedMobileBlock() {
        GlobalParamsManager.getInstance(mApplication).loadData();
        // loadData rereads storage first, so the field shows what the prompt just saved.
        return GlobalParamsManager.getInstance(mApplication).getAppParamsVOs().get(APP).blockMobileTrafficSince;
    }

    @Test
    public void promptKillsOrUnblocks() {
        block(1, 0);
        setTop("com.example.other", "Other");
        ServiceController<DataCollectorService> service = Robolectric.buildService(DataCollectorService.class).create();

        ActivityKillForegroundTask prompt = prompt();
        assertEquals(APP, ((android.widget.TextView) prompt.findViewById(R.id.label)).getText().toString());
        // Cleared so the next started service is the one the kill button sends; the test delivers
        // it by hand to the service built above.
        shadowOf(mApplication).clearStartedServices();
        prompt.findViewById(R.id.button_kill).performClick();
        service.withIntent(shadowOf(mApplication).getNextStartedService()).startCommand(0, 1);
        assertEquals(APP, mActivityManager.getBackgroundPackage());
        // prompt still refers to the first screen, which is finishing after the kill.
        assertTrue(prompt.isFinishing());

        long before = System.currentTimeMillis();
        prompt().findViewById(R.id.button_temporary).performClick();
        // The temporary button moves the mobile block about 180000 ms (three minutes) past the
        // click; 5 s of slack covers the click and the reload.
        assertTrue(Math.abs(savedMobileBlock() - before - 180000) < 5000);
        assertEquals(prompt.getString(R.string.kill_foreground_app_toast_temporary), ShadowToast.getTextOfLatestToast());

        before = System.currentTimeMillis();
        prompt().onBackPressed();
        // Back instead moves it 30000 ms (thirty seconds) ahead, with the same 5 s slack.
        assertTrue(Math.abs(savedMobileBlock() - before - 30000) < 5000);
    }
}
