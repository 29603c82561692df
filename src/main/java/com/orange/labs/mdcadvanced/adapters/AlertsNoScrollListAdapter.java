/*
 * Builds one row view per notification threshold item for a non-scrolling list layout, showing an
 * alert label, the threshold as a percentage of its traffic type's max volume, an on/off checkbox
 * and a seek bar. Each row holds two seek bars, an interactive one and a permanently disabled
 * copy, and only one of them is visible depending on the item's on flag. The adapter never writes
 * to the items: seek bar releases, checkbox toggles and long presses are passed with the row
 * position to the listener, if one is set. Items are looked up by row position both when a row is
 * built and each time one of its controls fires.
 */
package com.orange.labs.mdcadvanced.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.orange.labs.mdcadvanced.R;
import com.orange.labs.mdcadvanced.controller.GlobalParamsManager;
import com.orange.labs.mdcadvanced.model.NotificationThersholdItem;

import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class AlertsNoScrollListAdapter extends NoScrollListLinearLayoutAdapter
{

    /**
     * Indexed by row position everywhere; getNumberOfRows returns its size, so it must be non-null
     * before rows are built.
     */
    private List<NotificationThersholdItem> listOfNotificationItems;

    private Context context;

    /**
     * Optional; every callback is null-checked, so without a listener user changes only affect the
     * on-screen controls.
     */
    private AlertsNoScrollListAdapterListener alertsNoScrollListAdapterListener;


    /**
     * Supplies, per traffic type, the max volume used as the 100% reference for thresholds.
     */
    private GlobalParamsManager mGlobalParamsManager;

    /**
     * Callbacks carry the row position, not the item, so the receiver must map it back to its
     * list; onSeekbarChange receives the seek bar progress, which is the percentage.
     */
    public interface AlertsNoScrollListAdapterListener {
        void onSeekbarChange(int positionOfRow, int thresholldPercent);
        void onToggleChange(int positionOfRow, boolean isON);
        void onLongPressOnAlertItem(int position);
    }

    public AlertsNoScrollListAdapter(Context context, List<NotificationThersholdItem> listOfNotificationItems) {

        this.context = context;
        this.listOfNotificationItems = listOfNotificationItems;
        this.mGlobalParamsManager = GlobalParamsManager.getInstance(context);
    }

    public void setAlertsNoScrollListAdapterListener(AlertsNoScrollListAdapterListener alertsNoScrollListAdapterListener) {
        this.alertsNoScrollListAdapterListener = alertsNoScrollListAdapterListener;
    }

    /**
     * Only swaps the reference; rows already built keep reading the new list by their old
     * positions until notifyDatasetChanged rebuilds them.
     */
    public void setListOfNotificationItems(List<NotificationThersholdItem> listOfNotificationItems) {
        this.listOfNotificationItems = listOfNotificationItems;
    }

    @Override
    public int getNumberOfRows() {
        return listOfNotificationItems.size();
    }

    @Override
    public View inFlateCustomView(ViewGroup parentView, final int rowPos) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View child = inflater.inflate(R.layout.alert_no_scroll_list_item, parentView, false);

        final ViewHolder viewHolder = new ViewHolder();

        initUiComponents(viewHolder, child);
        initUiComponentsData(viewHolder, rowPos);
        setUiClickListeners(viewHolder, rowPos);


        // Returns true even without a listener, so the long press is always consumed.
        child.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (alertsNoScrollListAdapterListener != null)
                    alertsNoScrollListAdapterListener.onLongPressOnAlertItem(rowPos);
                return true;
            }
        });

        return child;
    }

    private void initUiComponents(ViewHolder viewHolder, View child) {
        viewHolder.alert_firing_thershold_seek_bar = (DiscreteSeekBar) child.findViewById(R.id.alert_firing_thershold_seek_bar);
        viewHolder.disabled_alert_firing_thershold_seek_bar = (DiscreteSeekBar) child.findViewById(R.id.disabled_alert_firing_thershold_seek_bar);
        viewHolder.alert_name_text_view = (TextView) child.findViewById(R.id.alert_name_text_view);
        viewHolder.notification_thrshld_precentage_text_view = (TextView) child.findViewById(R.id.notification_thrshld_precentage_text_view);
        viewHolder.switch_alert_status_toggle_button = (CheckBox) child.findViewById(R.id.switch_alert_status_toggle_button);
    }

    private void initUiComponentsData(ViewHolder viewHolder, int rowPos) {

        // percentage of the threshold relative to the max volume
        long maxVolumeForTraffic = mGlobalParamsManager.getGlobalParamsVO().getTrafficParamsVO(listOfNotificationItems.get(rowPos).getTrafficType()).maxVolume;

        int percentage = 0;

        // Guards against division by zero when no max volume is set. Multiplying by 100 before
        // dividing keeps integer precision: 1,500,000,000 threshold bytes over a 2,000,000,000 max
        // gives 75, and the integer division truncates any fraction.
        if (maxVolumeForTraffic == 0)
            percentage = 0;
        else
            percentage = (int) (listOfNotificationItems.get(rowPos).getThersholdBytes() * 100L / maxVolumeForTraffic);

        viewHolder.notification_thrshld_precentage_text_view.setText(String.valueOf(percentage));

        viewHolder.alert_firing_thershold_seek_bar.setProgress(percentage);
        viewHolder.disabled_alert_firing_thershold_seek_bar.setProgress(percentage);

        // name
        String notificationName = context.getResources().getString(R.string.activity_settings_layout_alert_name_text) + " " +
                    String.valueOf(listOfNotificationItems.get(rowPos).getNotificationNumebr());

        viewHolder.alert_name_text_view.setText(notificationName);

        // disabled enabled.
        boolean isNotiEnabled = listOfNotificationItems.get(rowPos).isOn();

        viewHolder.switch_alert_status_toggle_button.setChecked(isNotiEnabled);


        // The disabled copy is never interactive; it only displays the value while the item is
        // off.
        viewHolder.disabled_alert_firing_thershold_seek_bar.setEnabled(false);
        checkEnablingOfSeekbar(viewHolder, rowPos);
    }

    /**
     * Reads the on flag from the item, not the checkbox, so after a toggle the seek bars swap only
     * if the listener has already updated the item.
     */
    private void checkEnablingOfSeekbar(ViewHolder viewHolder, int rowPos)
    {
        boolean isNotiEnabled = listOfNotificationItems.get(rowPos).isOn();

        if (isNotiEnabled)
        {
            viewHolder.alert_firing_thershold_seek_bar.setVisibility(View.VISIBLE);
            viewHolder.disabled_alert_firing_thershold_seek_bar.setVisibility(View.GONE);

            viewHolder.alert_firing_thershold_seek_bar.setEnabled(true);
        }
        else
        {
            viewHolder.alert_firing_thershold_seek_bar.setVisibility(View.GONE);
            viewHolder.disabled_alert_firing_thershold_seek_bar.setVisibility(View.VISIBLE);

            viewHolder.alert_firing_thershold_seek_bar.setEnabled(false);
        }
    }

    /**
     * Recomputes from the item's stored threshold bytes, not from the seek bar position, so the
     * text tracks the drag only if the listener updated the item.
     */
    private void notifyPercentageTextWothPercentage(ViewHolder viewHolder, final int rowPos) {
        long maxVolumeForTraffic = mGlobalParamsManager.getGlobalParamsVO().getTrafficParamsVO(listOfNotificationItems.get(rowPos).getTrafficType()).maxVolume;

        int percentage = 0;

        if (maxVolumeForTraffic == 0)
            percentage = 0;
        else
            percentage = (int) ((listOfNotificationItems.get(rowPos).getThersholdBytes() * 100L) / maxVolumeForTraffic);

        viewHolder.notification_thrshld_precentage_text_view.setText(String.valueOf(percentage));
    }

    private void setUiClickListeners(final ViewHolder viewHolder, final int rowPos) {

        viewHolder.alert_firing_thershold_seek_bar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {


                notifyPercentageTextWothPercentage(viewHolder, rowPos);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {

                // Sent as a percentage, and mirrored onto the disabled copy so switching the alert
                // off keeps showing the same value.
                int progress = discreteSeekBar.getProgress();

                if (alertsNoScrollListAdapterListener!= null)
                    alertsNoScrollListAdapterListener.onSeekbarChange(rowPos, progress);

                notifyPercentageTextWothPercentage(viewHolder, rowPos);

                // also notify disabled seekbar
                viewHolder.disabled_alert_firing_thershold_seek_bar.setProgress(progress);
            }
        });

        viewHolder.switch_alert_status_toggle_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (alertsNoScrollListAdapterListener != null)
                    alertsNoScrollListAdapterListener.onToggleChange(rowPos, b);

                checkEnablingOfSeekbar(viewHolder, rowPos);
            }
        });


    }

    /**
     * Holds the views of a single row; each instance is captured only by that row's listeners.
     */
    private static class ViewHolder {
        protected DiscreteSeekBar alert_firing_thershold_seek_bar;
        protected DiscreteSeekBar disabled_alert_firing_thershold_seek_bar;

        protected TextView alert_name_text_view;
        protected TextView notification_thrshld_precentage_text_view;

        protected CheckBox switch_alert_status_toggle_button;

    }
}
