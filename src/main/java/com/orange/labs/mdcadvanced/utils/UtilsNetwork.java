/*
 * Reads the phone's state through system services: SIM operator and lock state, whether traffic is
 * mobile, roaming or other, the mobile generation, the data roaming setting and usage access. Each
 * method queries the services anew, except MccMnc, which copies the SIM values once in getMccMnc.
 * showErrorDialog is the way out when usage access is missing, sending the user to the system
 * settings to grant it.
 */
package com.orange.labs.mdcadvanced.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.orange.labs.mdcadvanced.R;
import com.orange.labs.mdcadvanced.model.Constants;

/**
 * Network, SIM and permission state of the phone.
 */
public class UtilsNetwork {

    /**
     * The SIM's operator and state, read once.
     */
    public static class MccMnc {
        /**
         * MCC followed by MNC, as TelephonyManager.getSimOperator returns it.
         */
        public final String mccMnc;
        public final String operatorName;
        public final int simState;

        MccMnc(String mccMnc, String operatorName, int simState) {
            this.mccMnc = mccMnc;
            this.operatorName = operatorName;
            this.simState = simState;
        }

        /**
         * The values are a snapshot; after a SIM change, call this again.
         */
        public static MccMnc getMccMnc(Context context) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return new MccMnc(tm.getSimOperator(), tm.getSimOperatorName(), tm.getSimState());
        }

        public boolean isCurrentSIMOrange() {
            // Matches a fixed word anywhere in the operator name, case-insensitively; a null name
            // gives false.
            return operatorName != null && operatorName.toLowerCase().contains("orange");
        }

        public boolean isSimLocked() {
            // Only PIN, PUK and network lock count; absent, ready or unknown states give false.
            return simState == TelephonyManager.SIM_STATE_PIN_REQUIRED
                    || simState == TelephonyManager.SIM_STATE_PUK_REQUIRED
                    || simState == TelephonyManager.SIM_STATE_NETWORK_LOCKED;
        }
    }

    /**
     * MOBILE, or ROAMING when roaming (or forced), on a mobile network; OTHER on any other one.
     */
    public static Constants.TrafficType getCurrentTrafficType(Context context, boolean forceRoaming) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network, Wi-Fi and every other non-mobile type all give OTHER.
        if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            return Constants.TrafficType.OTHER;
        }
        return isVoiceRoaming(context, forceRoaming) ? Constants.TrafficType.ROAMING : Constants.TrafficType.MOBILE;
    }

    public static Constants.MOBILE_TRAFFIC_TYPE getMobileNetworkType(Context context) {
        int networkType;
        try {
            // getDataNetworkType can throw SecurityException when the phone-state permission is
            // missing, which maps to UN_KNOWN.
            networkType = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDataNetworkType();
        } catch (SecurityException e) {
            return Constants.MOBILE_TRAFFIC_TYPE.UN_KNOWN;
        }
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return Constants.MOBILE_TRAFFIC_TYPE.TWO_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return Constants.MOBILE_TRAFFIC_TYPE.THREE_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return Constants.MOBILE_TRAFFIC_TYPE.FOUR_G;
            default:
                // Types not listed above, 5G NR among them, end up here.
                return Constants.MOBILE_TRAFFIC_TYPE.UN_KNOWN;
        }
    }

    /**
     * Null when the setting can't be read.
     */
    public static Boolean isDataRoamingEnabled(Context context) {
        try {
            // Only the value 1 means enabled; the boxed result lets callers tell "off" apart from
            // "unreadable".
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING) == 1;
        } catch (Settings.SettingNotFoundException e) {
            return null;
        }
    }

    /**
     * Whether the user gave this app usage access, which the network statistics need.
     */
    public static boolean isGrantedUsageAccessSecurity(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns the mode instead of throwing; MODE_DEFAULT and MODE_IGNORED both
        // count as not granted.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isVoiceRoaming(Context context, boolean forceRoaming) {
        // When forceRoaming is true the check stops there, so TelephonyManager isn't queried.
        return forceRoaming || ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isNetworkRoaming();
    }

    /**
     * Shows the message with a button to the usage access settings, where the user can fix it.
     */
    public static AlertDialog showErrorDialog(String message, final Activity activity) {
        // Not cancelable, so back or an outside tap can't dismiss it; the positive button opens
        // the settings and, like any AlertDialog button, dismisses it.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.usage_access_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    }
                })
                .create();
        dialog.show();
        // Returned so the caller can dismiss it, for instance when the activity finishes.
        return dialog;
    }
}
