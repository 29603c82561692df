/*
 * Gathers the SharedPreferences file name and the key strings stored under it. There are totals
 * with received and sent parts for mobile, roaming, overall and other traffic, plus matching _PREV
 * keys. There are also values tied to the first query, and flags for the first launch and the
 * survey.
 */
package com.orange.labs.mdcadvanced.sharedprefrences;

public class PrefsConstants
{
    /**
     * Renaming this file name or any key string below makes values already saved under the old
     * string unreachable, because lookups only match the exact string.
     */
    public final static String SHARED_PREFS_NAME = "CMD_APP";

    public static final String IS_SHOW_SURVEY = "IS_SHOW_SURVEY";

    public final static String MOBILE_TOTAL = "mobile_total";
    public final static String MOBILE_TOTAL_RX = "mobile_total_rx";
    public final static String MOBILE_TOTAL_TX = "mobile_total_tx";

    public final static String ROAMING_TOTAL = "romaing_total";
    public final static String ROAMING_TOTAL_RX = "roaming_rx";
    public final static String ROAMING_TOTAL_TX = "roaming_tx";

    public final static String TOTAL = "total";
    public static final String TOTAL_RX = "total_RX";
    public static final String TOTAL_TX = "total_TX";

    //total of other traffic
    public static String TOTAL_Other= "total_other";
    public static String TOTAL_Other_RX = "total_other_RX";
    public static final String TOTAL_OTHER_TX = "total_other_TX";

    public final static String MOBILE_TOTAL_PREV = "total_mob_prev";
    public static final String MOBILE_TOTAL_PREV_RX = "total_mob_prev_rx";
    public static final String MOBILE_TOTAL_PREV_TX = "total_mob_prev_tx";

    public static final String TOTAL_PREV = "total_Prev";
    public static final String TOTAL_PREV_RX = "total_prev_rx";
    public static final String TOTAL_PREV_TX = "total_prev_tx";

    public final static String OTHER_TOTAL_PREV = "other_prev_total";
    public static final String OTHER_TOTAL_PREV_RX = "other_total_prev_rx";
    public static final String OTHER_TOTAL_PREV_TX = "other_total_prev_tx";

    //First time query saved pref value
    public static final String IS_FIRST_QUERY = "first_time_query";
    /**
     * These three keys share the _f suffix and sit with the IS_FIRST_QUERY flag above.
     */
    public static final String TOTAL_FIRST_TIME = "total_f";
    public static final String TOTAL_RX_FIRST_TIME = "total_rx_f";
    public static final String TOTAL_TX_FIRST_TIME = "total_tx_f";

    public static final String IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH";
    /**
     * Stored next to the IS_FIRST_LAUNCH flag as a separate key.
     */
    public static final String FIRST_LAUNCH_TIME_STAMP = "FIRST_LAUNCH_TIME_STAMP";

}
