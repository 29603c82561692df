/*
 * String constants shared within the manager package: service base URLs, storage key names, and
 * the node and attribute names of the service data, including error fields.
 */
package com.orange.essentials.appsplus.manager;

class AppsPlusConstants {

    /**
     * Staging and production hold the same value, so picking either one targets the same host.
     */
    static final String SERVICE_STAGING_BASE_URL = "https://appsplus.service.example/";
    static final String SERVICE_PRODUCTION_BASE_URL = "https://appsplus.service.example/";

    // Attributes
    static final String APPS_PLUS_PENDING_DATA = "appsplus:pendingstatdata";
    /**
     * Both keys use the appsplus: prefix, unlike the snake-case APPSPLUS_DATA_PREFS.
     */
    static final String APPS_PLUS_GUID = "appsplus:guid";
    static final String APPS_PLUS_DATA = "appsplus:data";
    static final String APPSPLUS_DATA_PREFS = "appsplus_data_prefs";

    // Template Tags
    static final String AP_WS_NODE_ITEMS = "items";
    // Template Tag - Section and children
    static final String AP_WS_NODE_CHILDREN = "children";
    static final String AP_WS_ATTR_SECTION_TYPE = "type";
    /**
     * Section and application descriptions use the same attribute name, description.
     */
    static final String AP_WS_ATTR_SECTION_DESCRIPTION = "description";
    // Template Tag - Applications
    static final String AP_WS_ATTR_APP_TITLE = "title";
    static final String AP_WS_ATTR_APP_MID = "mid";
    static final String AP_WS_ATTR_APP_ICON_URL = "iconUrl";
    static final String AP_WS_ATTR_APP_LINK = "link";
    static final String AP_WS_ATTR_APP_PUBLISHED = "published";
    static final String AP_WS_ATTR_APP_DESCRIPTION = "description";
    // Template Tag - Error Message
    static final String AP_WS_ATTR_ERR_MESSAGE = "message";
    static final String AP_WS_ATTR_ERR_CODE = "code";

}
