/*
 * Central table of analytics event names and app-info keys as public string constants. They are
 * grouped into screen and click events, alert and reset settings events for each network type, and
 * application info entries. Each value, with its exact case, spaces and underscores, is the name
 * itself, so changing one changes the string that any user of the constant sends.
 */
package com.orange.labs.mdcadvanced.FollowAnalyticsHelper;

public class FollowAnalyticsConstants {
    //Events
    public static final String EVENT_BLOCKED_APP_CHECK = "block_checked";
    public static final String EVENT_COUNTED_APP_CHECK = "counter_checked";
    public static final String EVENT_ALERT_NOTIFICATION = "pop_alerts";
    /**
     * Named as keys rather than events: an alert count and a day count.
     */
    public static final String EVENT_SET_ALERT_NUMBER_KEY = "alert_number";
    public static final String EVENT_SET_DAYS_KEY = "day_number";
    /**
     * Differs from EVENT_PROJECTION_CLICK_CONX_MENU only by the case of the p in Page.
     */
    public static final String EVENT_PROJECTION_PAGE = "Projection_page";
    public static final String EVENT_HISTORY_GLOBAL_PAGE = "History_page_global";
    /**
     * Home, global usage, per-application usage and consumption names each come in mobile, roaming
     * and Wi-Fi forms, and the suffix case varies: WIFI in most, wifi for consumption.
     */
    public static final String EVENT_HOME_PAGE_MOBILE = "Home_page_mobile";
    public static final String EVENT_HOME_PAGE_ROAMING = "Home_page_roaming";
    public static final String EVENT_HOME_PAGE_WIFI = "Home_page_WIFI";
    public static final String EVENT_GLOBAL_NETWORK_USAGE_MOBILE_PAGE = "global_network_use_page_mobile";
    public static final String EVENT_GLOBAL_NETWORK_USAGE_ROAMING_PAGE = "global_network_use_page_roaming";
    public static final String EVENT_GLOBAL_NETWORK_USAGE_WIFI_PAGE = "global_network_use_page_WIFI";
    public static final String EVENT_APP_NETWORK_USAGE_MOBILE_PAGE = "application_network_use_page_mobile";
    public static final String EVENT_APP_NETWORK_USAGE_ROAMING_PAGE = "application_network_use_page_roaming";
    public static final String EVENT_APP_NETWORK_USAGE_WIFI_PAGE = "application_network_use_page_WIFI";
    public static final String EVENT_CONSUMPTION_MOBILE = "app_consumption_mobile";
    public static final String EVENT_CONSUMPTION_ROAMING = "app_consumption_roaming";
    public static final String EVENT_CONSUMPTION_WIFI = "app_consumption_wifi";
    /**
     * Contains a space, unlike most names here.
     */
    public static final String EVENT_NEW_ALERT_SETTINGS_PAGE = "new alert_button";
    public static final String EVENT_SELECTED_APP = "click_name_app";

    public static final String EVENT_INFORMATION_PAGE = "information_page";
    public static final String EVENT_TERMS_OF_USE = "Terms_of_use";
    public static final String EVENT_IMPROVEMENT_PROG = "improvement_program";
    public static final String EVENT_LEGAL_INFO = "legal_information";
    public static final String EVENT_PRIVACY_POLICY = "Privacy_Policy";
    public static final String EVENT_CONTACT_US = "Contact_us";
    /**
     * The two social button names use spaces, while the rate button uses an underscore.
     */
    public static final String EVENT_CLICK_FACEBOOK_BUTTON = "facebook button";
    public static final String EVENT_CLICK_TWITTER_BUTTON = "twiter button";
    public static final String EVENT_CLICK_RATE_BUTTON = "rate_button";
    public static final String EVENT_HISTORY_PERIOD_PAGE = "History_page_period";
    public static final String EVENT_APP_PLUS= "App_plus";
    public static final String EVENT_GO_TO_SETTINGS_PAGE_POP_WELCOME = "settings_button";
    public static final String EVENT_RATE_SHARE_PAGE = "rate_share_page";
    /**
     * Same value as EVENT_SETTINGS_CLICK_CONX_MENU, so the settings page view and the context-menu
     * click produce an identical name.
     */
    public static final String EVENT_SETTINGS_PAGE = "Settings_page";
    /**
     * Free-text value with spaces, as is the quit entry below.
     */
    public static final String EVENT_HELP_CLICK_CONX_MENU = "Video on Play Store";
    public static final String EVENT_PROJECTION_CLICK_CONX_MENU = "Projection_Page";
    public static final String EVENT_SETTINGS_CLICK_CONX_MENU = "Settings_page";
    public static final String EVENT_QUIT_APP_CLICK_CONX_MENU = "quit the app";
    public static final String EVENT_GO_TO_VIDEO_POP_WELCOME = "Video_button";
    public static final String EVENT_FOR_MORE_INFO_CLICK_PROJECTION_PAGE = "for_more_information_part";

    //**********NOTIFICATION EVENTS **************//
    public static final String EVENT_SETTINGS_SET_FIRST_ALERT = "set_a_first_alert";
    public static final String EVENT_SETTINGS_SET_SECOND_ALERT = "set_a_second_alert";
    public static final String EVENT_SETTINGS_SET_THIRD_ALERT = "set_a_third_alert";
    public static final String EVENT_SETTINGS_APPS_EXCLUDED = "applications_excluded";
    //********************WIFI************************//
    public static final String EVENT_SETTINGS_WIFI_SET_NOW = "wifi_reinitialise_now";
    public static final String EVENT_SETTINGS_WIFI_SET_DAYS = "wifi_reinitialise_setdays";
    public static final String EVENT_SETTINGS_WIFI_SET_THRESHOLD = "wifi_threshold_setdata";
    //*******************MOBILE***********************/
    public static final String EVENT_SETTINGS_MOBILE_SET_NOW = "mobile_reinitialise_now";
    public static final String EVENT_SETTINGS_MOBILE_SET_DAYS = "mobile_reinitialise_setdays";
    public static final String EVENT_SETTINGS_MOBILE_SET_THRESHOLD = "mobile_threshold_setdata";
    //**********************ROAMING*****************************//
    public static final String EVENT_SETTINGS_ROAMING_SET_NOW = "roaming_reinitialise_now";
    public static final String EVENT_SETTINGS_ROAMING_SET_DAYS = "roaming_reinitialise_setdays";
    public static final String EVENT_SETTINGS_ROAMING_SET_THRESHOLD = "roaming_threshold_setdata";

    //application info
    public static final String APP_INFO_INSTALL_WIFI_WIDGET = "INSTALL_WIFI_WIDGET";
    public static final String APP_INFO_INSTALL_ROAMING_WIDGET = "INSTALL_ROAMING_WIDGET";
    public static final String APP_INFO_INSTALL_MOBILE_WIDGET = "INSTALL_MOBILE_WIDGET";
    public static final String APP_INFO_LAUNCH_HOME_PAGE = "home_page";
    public static final String APP_INFO_OPEN_APP_WIDGET = "open_app_widget_icon";
    /**
     * Device model, operator MCC/MNC code and OS version keys.
     */
    public static final String APP_INFO_DEVICE = "DEVICE_MODEL";
    public static final String APP_INFO_MCC_MNC = "MCC_MNC";
    public static final String APP_INFO_OS_VERSION = "OS_VERSION";
}
