/*
 * Shows a prompt over a foreground app that is blocked for mobile or roaming traffic. The user can
 * kill the app, allow it for a while, or dismiss the prompt. onCreate passes the app id and
 * roaming flag from the launching intent to the controller and wires the buttons. update fills in
 * the icon and label on each model notification.
 */
package com.orange.labs.mdcadvanced.taskkiller;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.orange.labs.mdcadvanced.R;
import com.orange.labs.mdcadvanced.collector.DataCollectorService;
import com.orange.labs.mdcadvanced.controller.GlobalParamsManager;
import com.orange.labs.mdcadvanced.main.ModelObserverActivity;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.ui.AppInfoVO;
import com.orange.labs.mdcadvanced.utils.MyAQuery;

import java.util.Observable;

public class ActivityKillForegroundTask extends ModelObserverActivity
{
    final static String TAG = "CONSO_kill_foregroung";

    public static String EXTRA_APP_ID = "com.orange.labs.mdcadvanced.EXTRA_APP_ID";
    public static String EXTRA_ROAMING = "com.orange.labs.mdcadvanced.EXTRA_ROAMING";

    boolean isBlockedBecauseOfRoaming;
    MyAQuery aq;
    GlobalParamsManager mGlobalParamsManager;
    /**
     * HONEYCOMB is API 11. Below it the kill button is hidden and the remind button, which runs
     * onBackPressed, is shown instead.
     */
    boolean killForegroundAppSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mGlobalParamsManager = GlobalParamsManager.getInstance(this);

        Intent intent = getIntent();
        mController.setAppToKill(intent.getStringExtra(EXTRA_APP_ID));
        isBlockedBecauseOfRoaming = intent.getBooleanExtra(EXTRA_ROAMING, false);
        // A missing roaming extra defaults to false, so the prompt treats the block as MOBILE.
        mController.setTrafficType(isBlockedBecauseOfRoaming ? Constants.TrafficType.ROAMING : Constants.TrafficType.MOBILE);

        setContentView(R.layout.activity_kill_foreground_app);

        aq = new MyAQuery(this);

        aq.id(R.id.traffic_button).enabled(false);

        // Handlers are bound by method name, so renaming onKillApp, onBackPressed or
        // unblockTemporarily silently breaks these buttons.
        aq.id(R.id.button_kill).visible(killForegroundAppSupported).clicked(this, "onKillApp");
        aq.id(R.id.button_remind).visible(!killForegroundAppSupported).clicked(this,
                                                                               "onBackPressed");
        aq.id(R.id.button_temporary).clicked(this, "unblockTemporarily");

        aq.id(R.id.description).text(
                getString(isBlockedBecauseOfRoaming ? R.string
                        .kill_foreground_app_descr_roaming : R.string.kill_foreground_app_descr_mobile));
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Looks up display info by the id of the model's current appParamsVO.
        AppInfoVO appInfoVO = mModel.getAppInfoVO(mModel.appParamsVO.id);

        aq.id(R.id.img).getImageView().setImageDrawable(appInfoVO.drawable);
        aq.id(R.id.label).text(appInfoVO.label);
    }

    @SuppressLint("NewApi")
    public void onKillApp(View view)
    {
        // killing from this activity is different than from background tasks, then we use this method
        DataCollectorService.killTaskAtUserRequest(this, mModel.appParamsVO.id);

        if (killForegroundAppSupported)
        {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // This moves the prompt's own task to the front on top of the home screen, away from
            // the app just killed, before the prompt finishes.
            activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        }

        finish();
    }

    public void unblockTemporarily(View view)
    {
        // Passes 180, six times the 30 used on back press, in whatever unit unblockAppTemporarily
        // expects.
        mController.unblockAppTemporarily(mModel.appParamsVO, isBlockedBecauseOfRoaming, 3 * 60);
        Toast.makeText(this, getString(R.string.kill_foreground_app_toast_temporary),
                       Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Both back and the remind button grant the shorter unblock before the default back
        // handling closes the activity.
        mController.unblockAppTemporarily(mModel.appParamsVO, isBlockedBecauseOfRoaming, 30);
        super.onBackPressed();
    }
}
