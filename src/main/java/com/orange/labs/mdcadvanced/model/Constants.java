package com.orange.labs.mdcadvanced.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This Holds all the constants used by the program and some of the enums
 */
public class Constants {

    // various constants
    public static final String DEVICE = "__DEVICE__";
    public static final String TOTAL_APP_COUNTED = "__TOTAL_APP_COUNTED__";
    public static final String TOTAL_APP_NOT_COUNTED = "__TOTAL_APP_NOT_COUNTED__";
    public static final String STREAMING = "__STREAMING__";
    /**
     * final fixes only the reference; the contents of these lists and the map can still be changed
     * by any caller.
     */
    public static final ArrayList<String> PSEUDO_APP_IDS = new ArrayList<String>() {{
        add(DEVICE);
        add(TOTAL_APP_COUNTED);
        add(TOTAL_APP_NOT_COUNTED);
        add(STREAMING);
    }};
    // when a pseudo appid has the bytes shown by a specific traffic type, this can be summed
    public static final ArrayList<String> PSEUDO_APP_IDS_SUMMABLE = new ArrayList<String>() {{
        // STREAMING is the only pseudo id whose bytes may be summed.
        add(STREAMING);
    }};
    // combined volume is quite often used, thus putting it as a constant
    public static final ArrayList<TrafficType> TRAFFIC_TYPES = new ArrayList<TrafficType>() {{
        // TOTAL is left out, so iterating gives only the three real types. The list order (MOBILE,
        // ROAMING, OTHER) differs from the enum's ordinal order.
        add(TrafficType.MOBILE);
        add(TrafficType.ROAMING);
        add(TrafficType.OTHER);
    }};
    /**
     * STREAMING is absent here, so it is the one pseudo id not hidden.
     */
    public static final HashMap<String, Boolean> PSEUDO_APP_IDS_NO_SHOW = new HashMap<String, Boolean>() {{
        put(DEVICE, true);
        put(TOTAL_APP_COUNTED, true);
        put(TOTAL_APP_NOT_COUNTED, true);
    }};
    public static final String NO_CLASS = "NO_CLASS";
    public static final String NO_PACKAGE = "NO_PACKAGE";
    /**
     * Units are decimal: MEGA is 1,000,000 and GIGA 1,000,000,000, so the 300 MB mobile alert
     * default is 300,000,000 bytes. Since KILO is a long, the products are computed in long.
     */
    public static final long KILO = 1000;
    public static final long MEGA = 1000 * KILO;
    public static final long GIGA = 1000 * MEGA;
    // Users get an alert at 300 MB by default on mobile
    public static final long DEFAULT_NOTI_THRSHLD_MOBILE = 300 * MEGA;
    // Users get an alert at 3000 MB by default on other networks
    public static final long DEFAULT_NOTI_THRSHLD_OTHER = 3000 * MEGA;
    // Users get an alert at 6 MB by default when roaming
    public static final long DEFAULT_NOTI_THRSHLD_ROAMING = 6 * MEGA;
    // default volumes
    public static final long DEFAULT_VOLUME_MAX_MOBILE = 400 * MEGA;
    // set to 5GB
    public static final long DEFAULT_VOLUME_MAX_OTHER = 5 * GIGA;
    // set to 25 MB
    public static final long DEFAULT_VOLUME_MAX_ROAMING = 25 * MEGA;
    public static final String GLOBAL_PARAMS_FILE = "global_params.serialized";
    public static final String GLOBAL_STATS_FILE = "global_stats.serialized";
    // number of days to keep the daily stats
    public static final int NUM_DAYS_TO_KEEP_DAILY_STATS = 50;
    public static final String BUG_REPORT_URL = "http://bugreport.example/report.php";
    public static final String BUG_REPORT_LOCAL_FILE = "bugReporter.txt";
    // make debug true to enable debugging
    public static final boolean DEBUG = false;
    // collect stats every x ms
    public static final int MILLISECONDS_BETWEEN_COLLECTS = 1000 * 60;

    // warning is only displayed to users when they use at least the following proportion of their data
    public static final double MIN_PERCENT_BEFORE_SHOWING_TRAFFIC_ALERT_WARNING = 0.5;
    //the ratio of download by upload for a given app to be considered steaming
    public static final double STREAMING_RATIO_THRESHOLD = 1.2;
    public static final VolumeUnit DEFAULT_VOLUME_UNIT = VolumeUnit.MO;
    public static int NOTIFICATION_TRAFFIC_ALERT_MOBILE = 1;
    public static int NOTIFICATION_TRAFFIC_ALERT_ROAMING = 2;
    public static int NOTIFICATION_TRAFFIC_ALERT_OTHER = 3;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. The product is computed in int, which it fits, before
     * widening to long.
     */
    public static long TWENTY_FOUR_HOUR = 24 * 60 * 60 * 1000;

    public enum TrafficDirection {
        RX,
        TX
    }

    /**
     * Main traffic type MOBILE is non roaming mobile which has different traffic during off and on hours,
     * ROAMING is roaming mobile, OTHER is every other networks
     */
    public enum TrafficType {
        /**
         * This enum is written with writeSerializable in NotificationThersholdItem, and enums
         * serialize by name, so renaming a constant breaks reading values written under the old
         * name.
         */
        ROAMING,
        MOBILE,
        OTHER,
        TOTAL
    }

    public enum HISTORY_TYPE {
        GLOBAL,
        PERIOD
    }

    /**
     * the combinations of possible type(s) of traffic allowed by users
     */
    public enum TrafficTypeCombinations {
        MOBILE,
        ROAMING,
        OTHER,
        ROAMING_AND_MOBILE,
        ROAMING_AND_OTHER,
        MOBILE_AND_OTHER,
        ALL
    }

    /**
     * many counters are shown by default in thershold-based UI (tx and rx)
     * The current attribute is counters since service installation
     * daily for this day counters, and monthly for counters from start of month
     */
    public enum CounterType {
        CURRENT,
        DAILY,
        MONTHLY;
    }

    /**
     * possible volume units set by the user
     */
    public enum VolumeUnit {
        MO,
        GO
    }

    /**
     * the reset policy defines when counters are reset:
     * LIKE_MOBILE => when a switch from non-roaming mobile data traffic is operated
     * MONTHLY => EVERY MONTH
     * WEEKLY => Every week
     * NEVER=> duh!
     */
    public enum ResetPolicy {
        LIKE_MOBILE,
        MONTHLY,
        WEEKLY,
        NEVER
    }

    /**
     * the action to be taken when a threshold is exceeded,
     * NONE => usually counters are shut down and not updated when they are over thresholds
     * NOTIFICATION => notification are posted when a threshold is reached
     */
    public enum ThresholdAction {
        NONE,
        NOTIFICATION
    }

    public enum MOBILE_TRAFFIC_TYPE {
        TWO_G,
        THREE_G,
        FOUR_G,
        UN_KNOWN
    }
}
