/*
 * Shows one traffic type's current usage, projection, cap and reset settings, blocked apps, alerts
 * and chart, all read from mModel. onCreate builds the views once and routes clicks to
 * mController. update runs when the observed model changes and rewrites every view from the
 * current mModel values, so it must be safe to run repeatedly. The alerts adapter and the graph
 * are created once and refreshed on each update, while the blocked-apps grid gets a fresh adapter
 * every time.
 */
package com.orange.labs.mdcadvanced.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.orange.labs.mdcadvanced.R;
import com.orange.labs.mdcadvanced.adapters.AlertsNoScrollListAdapter;
import com.orange.labs.mdcadvanced.component.GraphTraffic;
import com.orange.labs.mdcadvanced.component.PanelView;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.shared.AppParamsVO;
import com.orange.labs.mdcadvanced.model.shared.AppStatsVO;
import com.orange.labs.mdcadvanced.model.shared.TrafficParamsVO;
import com.orange.labs.mdcadvanced.model.ui.TrafficValueVO;
import com.orange.labs.mdcadvanced.utils.MyAQuery;
import com.orange.labs.mdcadvanced.utils.UtilsNetwork;
import com.orange.labs.mdcadvanced.widget.NoScrollListLinearLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;

/**
 * Activity that shows the details of a traffic ; the details are composed of 
 * - traffic chart
 * - traffic details
 * - list of blocked apps
 * - details on data roaming status
 */
public class ActivityTrafficDetail extends ModelObserverActivity {

	/**
	 * [GraphTraffic] object for drawing chart
	 */
	GraphTraffic mGraphTraffic;
	/**
	 * Panels whose header text, visibility and enabled state are set in update, not here.
	 */
	PanelView mBlockAppsPanel;
	PanelView mDataRoamingPanel;
	MyAQuery aq;
	AlertsNoScrollListAdapter mAlertsAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_traffic_detail_updated);
		aq = new MyAQuery(this);

		// Click handlers are given as method names on mController, so these strings must stay in
		// step with the controller's method names.
		aq.id(R.id.maxVolume_item).clicked(mController, "onEditMaxVolume");
		aq.id(R.id.buttonResetPolicy).clicked(mController, "onButtonResetPolicyClick");
		aq.id(R.id.paramsResetReferenceDay_item).clicked(mController, "onButtonResetReferenceDayClick");

		// graph
		mGraphTraffic = new GraphTraffic(this, (ViewGroup) aq.id(R.id.graphContainer).getView());

		mBlockAppsPanel = (PanelView) findViewById(R.id.blocked_apps_panel);
		mDataRoamingPanel = (PanelView) findViewById(R.id.panelDataRoaming);

		PanelView panelParams = (PanelView) aq.id(R.id.parameter_panel_traffic).getView();
		panelParams.setText(getString(R.string.traffic_parameters_label));

		aq.id(R.id.blocked_apps_grid).itemClicked(mController, "onBlockedItemClicked");
		aq.id(R.id.projectionLabel).clicked(mController, "onButtonProjectionClick");
		setDisplayHomeAsUpEnabled();

		// alert rows of this traffic type
		mAlertsAdapter = new AlertsNoScrollListAdapter(this, mModel.thersholdItems);
		mAlertsAdapter.setAlertsNoScrollListAdapterListener(mController);
		((NoScrollListLinearLayout) findViewById(R.id.alerts_list)).setAdapter(mAlertsAdapter);

	}
	
	@Override
	public void update(Observable observable, Object data) {

		TrafficParamsVO trafficParamsVO = mModel.trafficParamsVO;
		TrafficValueVO trafficValueVO = mModel.trafficValueVO;

		// Traffic details : duration and volume
		final AppStatsVO totalStatsVO = mModel.getAppStatsVO(Constants.TOTAL_APP_COUNTED);
		// Elapsed milliseconds since the last reset, shown as the used duration whatever the
		// traffic amount.
		final long nThisUsageDuration = (new Date().getTime()) - mModel.getTimeLastReset();
		long nDownloadUsage = totalStatsVO.currentStatsItemVO.getBytesRx(trafficParamsVO.trafficType);
		long nUploadUsage = totalStatsVO.currentStatsItemVO.getBytesTx(trafficParamsVO.trafficType);

		// With zero traffic the zero-usage wording is used and the volume and download/upload rows
		// are hidden; the content description still receives all four values.
		boolean usage = trafficValueVO.totalAppTraffic != 0;
		int nStringRsc = usage ? R.string.traffic_duration_used : R.string.traffic_duration_used_zero;
		aq.id(R.id.detail_time).html(nStringRsc, mModel.formatter.getDuration(nThisUsageDuration));
		aq.id(R.id.detail_volume).text(mModel.getFormattedCurrentVolume()).textColor(mModel.getColors().themeLight).visible(usage);
		aq.id(R.id.detail_rx_tx).html(R.string.rxTxUsage, mModel.formatter.getVolumes(nDownloadUsage), mModel.formatter.getVolumes(nUploadUsage)).visible(usage);
		int nStringCObDescRsc = usage ? R.string.traffic_duration_used_content_description : R.string.traffic_duration_used_zero_content_description;
		aq.id(R.id.detail_layout).contentDescription(nStringCObDescRsc,
				mModel.formatter.getDuration(nThisUsageDuration),
				mModel.formatter.getVolumes(trafficValueVO.totalAppTraffic, true),
				mModel.formatter.getVolumes(nDownloadUsage, true),
				mModel.formatter.getVolumes(nUploadUsage, true));

		aq.id(R.id.projectionLabel).html(R.string.traffic_projection, mModel.formatter.getVolumes(mModel.trafficValueVO.remainingBytes), mModel.getColors().themeLight);
		aq.id(R.id.projectionLabel).contentDescription(R.string.traffic_projection_content_description, mModel.formatter.getVolumes(mModel.trafficValueVO.remainingBytes, true));
		// The link appears only when more than 1000000 bytes remain: 1500000 shows it, while
		// exactly 1000000 hides it.
		aq.id(R.id.projectionLink).visible(mModel.trafficValueVO.remainingBytes > 1000000);

		// The result may be null. The panel shows only for the ROAMING type when the state is
		// known, which also keeps the unboxing below from ever seeing null.
		Boolean bIsDataRoamingEnabled = UtilsNetwork.isDataRoamingEnabled(this);
		boolean bRoamingPanelVisibility = trafficParamsVO.trafficType == Constants.TrafficType.ROAMING && bIsDataRoamingEnabled != null;
		aq.id(mDataRoamingPanel).visible(bRoamingPanelVisibility);
		if (bRoamingPanelVisibility) {
			mDataRoamingPanel.setText(getString(bIsDataRoamingEnabled ? R.string.traffic_data_roaming_enabled : R.string.traffic_data_roaming_disabled));
			aq.id(R.id.data_roaming_detail_info).html(R.string.traffic_data_roaming_info);
		} // end if bIsDataRoamingEnabled

		// Traffic maximum volume and reset policy
		if (trafficParamsVO.hasMaxVolume) {
			aq.id(R.id.maxVolume).text(mModel.formatter.getVolumes(
					trafficParamsVO.maxVolume, trafficParamsVO.maxVolumeUnit, false));
			aq.id(R.id.maxVolume).contentDescription(mModel.formatter.getVolumes(
					trafficParamsVO.maxVolume, trafficParamsVO.maxVolumeUnit, true));
		} else {
			aq.id(R.id.maxVolume).text(R.string.traffic_alert_no_alert);
		}

		// The policy's ordinal indexes the resetPolicies strings, so that array's order must match
		// the enum's.
		aq.id(R.id.buttonResetPolicy).text(mModel.resetPolicies.getString(trafficParamsVO.resetPolicy.ordinal()));

		boolean isPolicyMonthlyOrWeekly = trafficParamsVO.resetPolicy == Constants.ResetPolicy.MONTHLY || trafficParamsVO.resetPolicy == Constants.ResetPolicy.WEEKLY;
		// The reference-day row is shown only for monthly or weekly policies; any non-monthly
		// policy gets the weekly label, which matters only for WEEKLY because the row is hidden
		// otherwise.
		aq.id(R.id.paramsResetReferenceDay_item).visible(isPolicyMonthlyOrWeekly);
		aq.id(R.id.resetReferenceDayLabel).text(
				trafficParamsVO.resetPolicy == Constants.ResetPolicy.MONTHLY ? R.string.monthlyResetDay : R.string.weeklyResetDay);

		String resetReferenceDayText;
		if (trafficParamsVO.resetPolicy == Constants.ResetPolicy.WEEKLY) {
			// The weekly reference is one-based: 1 picks the daysOfWeek entry at index 0. Other
			// policies show the number itself, so 15 becomes "15".
			resetReferenceDayText = mModel.daysOfWeek.getString(trafficParamsVO.resetReference - 1);
		} else {
			resetReferenceDayText = String.format("%d", trafficParamsVO.resetReference);
		}
		aq.id(R.id.buttonResetReferenceDay).text(resetReferenceDayText);

		// Blocked apps ; if the traffic is other, disabled blocked apps
		if (mModel.trafficParamsVO.trafficType == Constants.TrafficType.OTHER) {
			mBlockAppsPanel.setVisibility(View.GONE);
		} else {
			mBlockAppsPanel.setVisibility(View.VISIBLE);
			ArrayList<AppParamsVO> appParamsVOs = mModel.getBlockedAppParamsVOs();
			int nAppCount = appParamsVOs.size();
			// The wording is picked by count: 0 uses the none string, 1 the singular, and 2 or
			// more the general one, each formatted with the count.
			int nBlockedStringRsc = R.string.traffic_blocked_apps;
			if (nAppCount == 0) nBlockedStringRsc = R.string.traffic_blocked_apps_none;
			else if (nAppCount == 1) {
				nBlockedStringRsc = R.string.traffic_blocked_apps_one;
			}
			mBlockAppsPanel.setText(mModel.formatter.string(nBlockedStringRsc, nAppCount));
			// An empty list leaves the panel disabled.
			mBlockAppsPanel.setEnabled(nAppCount != 0);
			// A new adapter is built on each update from the freshly fetched list.
			aq.id(R.id.blocked_apps_grid).adapter(new AdapterImage(this, appParamsVOs));
		} // end if the traffic is other, disabled blocked apps

		mAlertsAdapter.setListOfNotificationItems(mModel.thersholdItems);
		mAlertsAdapter.notifyDatasetChanged();

		// Chart
		mGraphTraffic.draw(totalStatsVO.id, trafficParamsVO.trafficType, R.string.traffic_graph_title);
	}

}
