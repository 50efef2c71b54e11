/*
 * Shared compile-time settings and identifiers for the app framework: a GMT time zone, placeholder
 * and timing values, and the string names of broadcast actions and intent extras. Most action
 * names are built by appending a suffix to one private prefix, and most extra keys to a second
 * prefix, so they share one namespace. For example, EXTRA_REASON is
 * "wsi.intent.action.framework.app.extra.REASON". The static final strings and numbers are
 * constant expressions, so Java copies their values into callers at compile time; a changed value
 * reaches other classes only when they are recompiled.
 */
package com.belronor.android.framework.utils;

import java.util.TimeZone;

public class WSIAppUtilConstants {

    /**
     * Taken from WSIAppConstants at class initialisation and not a compile-time constant, so it is
     * not copied into callers.
     */
    public static final TimeZone GMT = WSIAppConstants.GMT;
    /**
     * Zero marks a time that has not been set, so a real timestamp of 0 cannot be told apart from
     * no time.
     */
    public static final long TIME_IS_UNDEFINED = 0L;

    /**
     * Not final, so it can be reassigned at run time and callers read the current value rather
     * than a copied one.
     */
    public static String NO_DATA = "-";
    
    // Minimum distance in meters between location updates
    public static final float MIN_LOCATION_UPDATES_DISTANCE = 1000f;
    
    public static final String XML_MIME_TYPE = "text/xml";
    public static final String VIDEO_MIME_TYPE = "video/*";
    
    /**
     * A count of attempts, not a time span.
     */
    public static final int OVERRIDE_CONFIG_GET_FAILED_ATTEMPTS = 3;
    
    private static final String BROADCAST_INTENT_PREFIX = "wsi.intent.action.framework.app.";
    /**
     * Starts with the same text as the action prefix plus "extra.", so extra keys never equal an
     * action name built from the other prefix.
     */
    private static final String BC_INTENT_EXTRA_PREFIX = "wsi.intent.action.framework.app.extra.";
    
    public static final String ACTION_LAUNCH_INIT_SCREEN = BROADCAST_INTENT_PREFIX
            + "LAUNCH_INIT_SCREEN";

    public static final String ACTION_LAUNCH_INIT_SCREEN_FOR_RESULT = BROADCAST_INTENT_PREFIX
    		+ "LAUNCH_INIT_SCREEN_FOR_RESULT";

    public static final String EXTRA_HOME_LOCATION = BC_INTENT_EXTRA_PREFIX + "HOME_LOCATION";
    public static final String EXTRA_HOME_LOCATION_NAME = BC_INTENT_EXTRA_PREFIX
            + "HOME_LOCATION_NAME";

    public static final String EXTRA_RETURN_RESULT = BC_INTENT_EXTRA_PREFIX + "RETURN_RESULT";
    
    public static final String EXTRA_TEMP_UNIT = BC_INTENT_EXTRA_PREFIX + "TEMP_UNIT";
    public static final String EXTRA_WEATHER_INFO = BC_INTENT_EXTRA_PREFIX + "WEATHER_INFO";
    
    /**
     * Plain key with no prefix, unlike the other extras.
     */
    public static final String APPLICATION_LAUNCH_FROM_WIDGET_EXTRA = "application_launch_from_widget";
    
    public static final String ACTION_NOTIFICATION_ACKNOWLEDGE_ALERT = BROADCAST_INTENT_PREFIX
            + "ACKNOWLEDGE_ALERT";
    public static final String ALERT_VISIBLE_KEY = BC_INTENT_EXTRA_PREFIX
            + "ALERT_VISIBLE";
    
    public static final String EXTRA_WIDGET_EDIT = BC_INTENT_EXTRA_PREFIX + "EDIT";

    public static final String ACTION_WEATHER_WIDGET_ENABLED = BROADCAST_INTENT_PREFIX
            + "WEATHER_WIDGET_ENABLED";

    public static final String ACTION_WEATHER_WIDGET_DISABLED = BROADCAST_INTENT_PREFIX
            + "WEATHER_WIDGET_DISABLED";

    public static final String ACTION_SB_ENABLED = BROADCAST_INTENT_PREFIX
            + "SB_ENABLED";

    public static final String ACTION_SB_DISABLED = BROADCAST_INTENT_PREFIX
            + "SB_DISABLED";

    public static final String ALERT_SB_IMAGE_PREFIX = "ic_stat_notify_alert_";
    
    /**
     * Codes 9 to 12 are the values sent under EXTRA_REASON.
     */
    public static final int EXTRA_REASON_SB_OR_WIDGET_DISABLED = 9;
    public static final int EXTRA_REASON_DISCONNECTED = 10;
    public static final int EXTRA_REASON_STATION_NOT_CONFIGURED = 11;
    public static final int EXTRA_REASON_UNKNOWN = 12;
    public static final String EXTRA_REASON = BC_INTENT_EXTRA_PREFIX + "REASON";

    /**
     * Written as a full literal that equals the action prefix plus "LOCATION_DETERMINATION";
     * changing the prefix does not change this value.
     */
    public static final String ACTION_LOCATION_DETERMINATION = "wsi.intent.action.framework.app.LOCATION_DETERMINATION";

    public static final String ACTION_CONTINUE_SCHEDULE = BROADCAST_INTENT_PREFIX
            + "CONTINUE_SCHEDULE";

    public static final String ACTION_LOCATION_DETERMINATION_TIMEOUT = BROADCAST_INTENT_PREFIX
            + "LOCATION_DETERMINATION_TIMEOUT";

    /**
     * 2 * 60 * 1000 = 120000 milliseconds, two minutes; the L suffix makes the arithmetic long.
     */
    public static final long LOCATION_UPDATE_TIMEOUT = 2 * 60 * 1000L;

    public static final String ACTION_GPS_STARTED = BROADCAST_INTENT_PREFIX
            + "GPS_STARTED";

    public static final String ACTION_GPS_FAILED = BROADCAST_INTENT_PREFIX
            + "GPS_FAILED";

    public static final String ACTION_HOME_LOCATION_CHANGED = BROADCAST_INTENT_PREFIX
            + "HOME_LOCATION_CHANGED";

    public static final String ACTION_UPDATE_WIDGET_NO_WEATHER_DATA = BROADCAST_INTENT_PREFIX
            + "UPDATE_WIDGET_NO_DATA";
    
    public static final String ACTION_UPDATE_WIDGET_WITH_DATA = BROADCAST_INTENT_PREFIX 
            + "UPDATE_WIDGET_WITH_DATA";

    public static final String ACTION_UPDATE_WIDGET_FAILED_RETRIEVE_LOCATION = BROADCAST_INTENT_PREFIX
            + "UPDATE_WIDGET_FAILED_RETRIEVE_LOCATION";

    public static final String ACTION_UPDATE_WEATHER_WIDGET = BROADCAST_INTENT_PREFIX
            + "UPDATE_WEATHER_WIDGET";

    public static final String ACTION_STATION_CONFIGURED = BROADCAST_INTENT_PREFIX
            + "STATION_CONFIGURED";

    public static final String ACTION_STATION_NOT_CONFIGURED = BROADCAST_INTENT_PREFIX
    + "STATION_NOT_CONFIGURED";
    
    public static final String ACTION_STATION_NOT_CONFIGURED_WIDGET = BROADCAST_INTENT_PREFIX
            + "STATION_NOT_CONFIGURED_WIDGET";

    public static final String ACTION_UPDATE_WEATHER_WIDGET_STATION_NOT_CONFIGURED = BROADCAST_INTENT_PREFIX
            + "UPDATE_WEATHER_WIDGET_STATION_NOT_CONFIGURED";
    
    public static final String ACTION_WIDGET_PREFERENCES_CHANGED = BROADCAST_INTENT_PREFIX
            + "WIDGET_PREFERENCES_CHANGED";
    
    public static final String ACTION_CANCEL_WIDGET_UPDATES = BROADCAST_INTENT_PREFIX
            + "CANCEL_WIDGET_UPDATES";

    public static final String ACTION_WAKE_UP_WIDGET = BROADCAST_INTENT_PREFIX
            + "WAKE_UP_WIDGET";
    
    /**
     * Unlike the other actions, its value ends in an underscore.
     */
    public static final String ACTION_CONFIGURE_WIDGET_PREFIX = BROADCAST_INTENT_PREFIX
            + "CONFIGURE_WIDGET_";
    
    public static final String ACTION_RENEW_GPS = BROADCAST_INTENT_PREFIX
            + "RENEW_GPS";
    
    public static final String ACTION_GPS_UPDATED = BROADCAST_INTENT_PREFIX
    	    + "GPS_UPDATED";
    
    public static final String ACTION_GPS_LOCATION_DETECTED = BROADCAST_INTENT_PREFIX
            + "GPS_LOCATION_DETECTED";

    public static final String ACTION_WEATHER_DATA_UPDATED = BROADCAST_INTENT_PREFIX
            + "WEATHER_DATA_UPDATED";

    public static final String ACTION_GPS_FEATURE_ACTIVATED = BROADCAST_INTENT_PREFIX
            + "GPS_FEATURE_ACTIVATED";

    public static final String ACTION_GPS_FEATURE_DEACTIVATED = BROADCAST_INTENT_PREFIX
            + "GPS_FEATURE_DEACTIVATED";
    
    /**
     * Plain key with no prefix.
     */
    public static final String KEY_LAST_SUCCESSFUL_UPDATE_TIME = "last_successful_update_time";
    
    /**
     * 30 * 60 * 1000 = 1800000 milliseconds, thirty minutes.
     */
    public static final long TIME_TO_CACHE_MOBILE_LOCATION = 30 * 60 * 1000L;
    
    
}
