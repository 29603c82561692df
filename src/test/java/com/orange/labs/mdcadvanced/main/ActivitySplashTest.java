/*
 * Tests the splash screen as the launcher starts it: its delayed move to the main screen and its
 * permission requests. Each test resets state; the first two grant every permission so the splash
 * only waits, the third leaves usage access at its default so the splash asks and then shows an
 * error. Started activities are read from the application shadow, and the waits are done in real
 * time with Thread.sleep.
 */
package com.orange.labs.mdcadvanced.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;


import com.orange.labs.mdcadvanced.TestSupport;
import com.orange.labs.mdcadvanced.controller.GlobalParamsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash, started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    Application mApplication;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        TestSupport.reset();
    }

    /**
     * Every permission granted before (a second launch): main opens after the 2 s.
     */
    @Test
    public void opensMainAfterTwoSeconds() throws Exception {
        TestSupport.grantAll();
        // Contacts and storage are granted on top of grantAll so the splash has nothing to ask
        // for.
        shadowOf(mApplication).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(ActivitySplash.class).setup();
        // Nothing starts at setup: the main screen waits for the delay.
        assertNull(shadowOf(mApplication).getNextStartedActivity());

        Intent started = null;
        // Polls every 100 ms for up to 5 s, well past the 2 s delay, stopping at the first started
        // activity.
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(100);
            started = shadowOf(mApplication).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(ActivityMain.class.getName(), started.getComponent().getClassName());
        // The splash also creates the default params: one entry per type, three in all.
        assertEquals(3, GlobalParamsManager.getInstance(mApplication).getGlobalParamsVO().trafficParamsVO_byType.size());
    }

    /**
     * Brought back and turned within the 2 s: main opens once.
     */
    @Test
    public void opensMainOnceWhenResumedAndRecreated() throws Exception {
        TestSupport.grantAll();
        shadowOf(mApplication).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pause, resume and recreate all happen inside the 2 s, each a chance to schedule a second
        // start.
        Robolectric.buildActivity(ActivitySplash.class).setup().pause().resume().recreate();
        Thread.sleep(3000);
        int started = 0;
        // Drains every started intent, so a duplicate start would make the count exceed 1.
        while (shadowOf(mApplication).getNextStartedActivity() != null) {
            started++;
        }
        assertEquals(1, started);
    }

    /**
     * First launch: the permissions are asked; answered without usage access, the error dialog shows.
     */
    @Test
    public void asksPermissionsThenShowsUsageAccessError() {
        // MODE_DEFAULT for usage stats means usage access is not granted.
        shadowOf(mApplication.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), mApplication.getPackageName(), AppOpsManager.MODE_DEFAULT);
        ActivityController<ActivitySplash> controller = Robolectric.buildActivity(ActivitySplash.class).setup();
        ActivitySplash splash = controller.get();
        // Setup alone asks for permissions, before any dialog shows.
        assertNotNull(shadowOf(splash).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // An empty answer delivered with request code 3 drives the check that follows the
        // permission request.
        splash.onRequestPermissionsResult(3, new String[0], new int[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(com.orange.labs.mdcadvanced.R.string.network_stats_security_error_msg),
                shadowOf(dialog).getMessage().toString());
    }
}
