/*
 * Turns the user's actions on the screens into changes of the saved parameters and the threshold
 * notifications, then refreshes the shared Model so the observing screens redraw. Most handlers
 * edit an object reached through params() or trafficParams() and then call saveParams(), which
 * writes the parameters file, asks DataCollectorService to reload its parameters and calls
 * refresh(). The traffic type chosen with setTrafficType() is the state all of this shares:
 * trafficParams(), refresh() and the projection dialog all read it. Threshold changes go to the
 * database through DBOpenHelper instead of the parameters file.
 */
package com.orange.labs.mdcadvanced.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.orange.labs.mdcadvanced.R;
import com.orange.labs.mdcadvanced.adapters.AlertsNoScrollListAdapter;
import com.orange.labs.mdcadvanced.collector.DataCollectorService;
import com.orange.labs.mdcadvanced.component.DialogDoNotCountMobileTraffic;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.NotificationThersholdItem;
import com.orange.labs.mdcadvanced.model.shared.AppParamsVO;
import com.orange.labs.mdcadvanced.model.shared.GlobalParamsVO;
import com.orange.labs.mdcadvanced.model.shared.TrafficParamsVO;
import com.orange.labs.mdcadvanced.model.ui.Model;
import com.orange.labs.mdcadvanced.storage.DBOpenHelper;
import com.orange.labs.mdcadvanced.utils.UtilsDatePeriods;

import java.util.Date;

/**
 * Carries out the user's actions on the Model and the saved parameters. The on... handlers are
 * bound to views by name.
 */
public class Controller implements AlertsNoScrollListAdapter.AlertsNoScrollListAdapterListener
{
    /**
     * One controller serves the whole process; the activity passed on later calls to getInstance
     * is ignored.
     */
    private static Controller instance = null;

    public static Controller getInstance(Activity activity)
    {
        if (instance == null)
        {
            instance = new Controller(activity);
        }
        return instance;
    }

    /**
     * Refreshes the screens after a pass, when one of them is shown.
     */
    public static void autoRefresh(Context context)
    {
        // Does nothing until a screen has created the controller, and skips the Model update while
        // no observing screen is counted.
        if (instance != null && instance.mModel.numberOfObservingActivities > 0)
        {
            instance.refresh();
        }
    }

    Context mContext;
    Model mModel;
    GlobalParamsManager mGlobalParamsManager;
    /**
     * Starts on MOBILE; every params lookup and Model update uses the type last set here.
     */
    Constants.TrafficType mTrafficType = Constants.TrafficType.MOBILE;

    private Controller(Activity activity)
    {
        // The application context is kept, not the activity, because this object outlives the
        // screen that created it.
        mContext = activity.getApplicationContext();
        mModel = Model.getInstance(activity);
        mGlobalParamsManager = GlobalParamsManager.getInstance(mContext);
    }

    public void refresh()
    {
        mModel.update(mTrafficType);
    }

    public void setTrafficType(Constants.TrafficType trafficType)
    {
        mTrafficType = trafficType;
        refresh();
    }

    public void setAppToKill(String id)
    {
        // getAppParamsVO creates and stores an empty entry for an unknown id; that entry reaches
        // the file only at the next saveParams().
        mModel.appParamsVO = params().getAppParamsVO(id);
    }

    /**
     * Lets the app run for the given seconds: its block starts again then.
     */
    public void unblockAppTemporarily(AppParamsVO appParamsVO, boolean isRoaming, int seconds)
    {
        AppParamsVO saved = params().getAppParamsVO(appParamsVO.id);
        // The block time is moved into the future rather than cleared, so the app counts as
        // unblocked until then; e.g. 3600 seconds gives now plus 3,600,000 ms. The 1000L keeps the
        // product in long arithmetic, so large second counts do not overflow an int.
        long blockSince = new Date().getTime() + seconds * 1000L;
        if (isRoaming)
        {
            saved.blockRoamingTrafficSince = blockSince;
        }
        else
        {
            saved.blockMobileTrafficSince = blockSince;
        }
        mModel.appParamsVO = saved;
        saveParams();
    }

    public void setDoNotCountMobileRoamingTraffic(AppParamsVO appParamsVO, boolean doNotCountMobile, boolean doNotCountRoaming)
    {
        AppParamsVO saved = params().getAppParamsVO(appParamsVO.id);
        saved.doNotCountMobileTraffic = doNotCountMobile;
        saved.doNotCountRoamingTraffic = doNotCountRoaming;
        saveParams();
    }

    public void onEditMaxVolume(View view)
    {
        final TrafficParamsVO trafficParamsVO = trafficParams();
        final EditText editText = new EditText(view.getContext());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The volume is stored in bytes and edited in the user's unit; the division truncates, so
        // a stored value that is not a whole number of units is shown rounded down.
        final long unit = trafficParamsVO.maxVolumeUnit == Constants.VolumeUnit.MO ? Constants.MEGA : Constants.GIGA;
        editText.setText(String.valueOf(trafficParamsVO.maxVolume / unit));
        new AlertDialog.Builder(view.getContext())
                .setTitle(R.string.max_volume_label)
                .setView(editText)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // The object captured when the dialog opened is changed; empty or
                            // non-numeric text throws NumberFormatException and leaves the saved
                            // volume untouched.
                            trafficParamsVO.maxVolume = Long.parseLong(editText.getText().toString().trim()) * unit;
                            trafficParamsVO.hasMaxVolume = true;
                            saveParams();
                        }
                        catch (NumberFormatException e)
                        {
                            Toast.makeText(mContext, R.string.max_volume_invalid, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }

    public void onButtonResetPolicyClick(View view)
    {
        new AlertDialog.Builder(view.getContext())
                .setItems(R.array.resetPolicies, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The list position is used as the enum ordinal, so R.array.resetPolicies
                        // must list its entries in the order of Constants.ResetPolicy.
                        trafficParams().setResetPolicy(Constants.ResetPolicy.values()[which]);
                        saveParams();
                    }
                })
                .show();
    }

    /**
     * A day of the month for a monthly reset, a day of the week (1 = Monday) for a weekly one.
     */
    public void onButtonResetReferenceDayClick(View view)
    {
        String[] days;
        if (trafficParams().resetPolicy == Constants.ResetPolicy.WEEKLY)
        {
            days = view.getResources().getStringArray(R.array.daysOfWeek);
        }
        else
        {
            days = new String[31];
            for (int i = 0; i < days.length; i++)
            {
                days[i] = String.valueOf(i + 1);
            }
        }
        new AlertDialog.Builder(view.getContext())
                .setItems(days, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Positions start at 0 and days at 1: choosing "15" in the monthly list
                        // gives which 14 and a reference of 15.
                        trafficParams().resetReference = which + 1;
                        saveParams();
                    }
                })
                .show();
    }

    /**
     * Shows the bytes left and the time left until the next reset (of the mobile period for a type
     * reset like mobile).
     */
    public void onButtonProjectionClick(View view)
    {
        TrafficParamsVO trafficParamsVO = params().getPeriodTrafficParamsVO(mTrafficType);
        // Only monthly and weekly policies have a next reset date to count down to; any other
        // policy shows a dash. The bytes left come from the last Model update and are 0 when no
        // maximum volume is set.
        String timeLeft = trafficParamsVO.resetPolicy == Constants.ResetPolicy.MONTHLY
                || trafficParamsVO.resetPolicy == Constants.ResetPolicy.WEEKLY
                ? mModel.formatter.getDuration(UtilsDatePeriods.timeLeftUntilNextReset(trafficParamsVO.resetReference, trafficParamsVO.resetPolicy))
                : "-";
        new AlertDialog.Builder(view.getContext())
                .setMessage(mModel.formatter.string(R.string.projection_details,
                        mModel.formatter.getVolumes(mModel.trafficValueVO.remainingBytes), timeLeft))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public void onBlockedItemClicked(AdapterView<?> parent, View view, int position, long id)
    {
        // The row's item is cast to AppParamsVO, so the list's adapter must hold AppParamsVO
        // objects.
        new DialogDoNotCountMobileTraffic(view, (AppParamsVO) parent.getItemAtPosition(position));
    }

    @Override
    public void onSeekbarChange(int positionOfRow, int thresholldPercent)
    {
        NotificationThersholdItem item = mModel.thersholdItems.get(positionOfRow);
        // The percent applies to the maximum volume of the item's own traffic type, not the chosen
        // one; multiplying before dividing keeps precision in integer arithmetic, e.g. 2,000,000
        // bytes at 25 percent gives 500,000.
        item.setThersholdBytes(params().getTrafficParamsVO(item.getTrafficType()).maxVolume * thresholldPercent / 100);
        // No refresh follows; the Model's item has already been changed in place.
        saveThreshold(item);
    }

    @Override
    public void onToggleChange(int positionOfRow, boolean isON)
    {
        NotificationThersholdItem item = mModel.thersholdItems.get(positionOfRow);
        item.setOn(isON);
        saveThreshold(item);
    }

    @Override
    public void onLongPressOnAlertItem(int position)
    {
        DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance(mContext);
        // The row is removed from the database by its id, then refresh() reloads thersholdItems so
        // list positions match the rows again.
        dbOpenHelper.deleteThersholdNotification(dbOpenHelper.getWritableDatabase(), mModel.thersholdItems.get(position).getIdInDatabase());
        refresh();
    }

    void saveThreshold(NotificationThersholdItem item)
    {
        DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance(mContext);
        // Only the database is written; the parameters file and the collector are left as they
        // are.
        dbOpenHelper.saveThersholdNotification(dbOpenHelper.getWritableDatabase(), item);
    }

    GlobalParamsVO params()
    {
        return mGlobalParamsManager.getGlobalParamsVO();
    }

    TrafficParamsVO trafficParams()
    {
        return params().getTrafficParamsVO(mTrafficType);
    }

    /**
     * Saves the parameters, has the collector reload them and shows them.
     */
    void saveParams()
    {
        // The file is written before the collector is asked to reload, and refresh() comes last so
        // the screens show the saved state.
        mGlobalParamsManager.saveData();
        DataCollectorService.reloadAllParams(mContext);
        refresh();
    }
}
