/*
 * Adds app-wide constants to those inherited from WSIAppUtilConstants: image name prefixes, intent
 * action strings, menu group ids, forecast counts, timing values, a notification id, event names
 * and a default zoom level.
 */
package com.belronor.android.boating.utils;

import android.view.Menu;

import com.belronor.android.framework.utils.WSIAppUtilConstants;

public class BoatingAppUtilConstants extends WSIAppUtilConstants {

    public static final String ALERT_BAR_IMAGE_PREFIX = "alert_";
    public static final String ALERT_CHOICE_IMAGE_PREFIX = "alert_choice_";
    public static final String ALERT_MENU_IMAGE_PREFIX = "ic_menu_alert_";
    public static final String ALERT_SB_IMAGE_PREFIX = "ic_stat_notify_alert_";

    /**
     * Custom intent actions share the com.belronor.android.intellicast prefix, the package of the
     * imported R class.
     */
    public static final String ACTION_SHOW_SPLASH = "com.belronor.android.intellicast.SHOW_SPLASH";
    public static final String ACTION_OPEN_ALERT_NOTIFICATION = "com.belronor.android.intellicast.OPEN_ALERT_NOTIFICATION";
    public static final String ACTION_RESET_STATION = "com.belronor.android.intellicast.RESET_STATION";
    /**
     * Menu.FIRST is 1, so mode items fall in group 1 and other items in group 2.
     */
    public static final int MENU_GROUP_MODES = Menu.FIRST;
    public static final int MENU_GROUP_OTHER = Menu.FIRST + 1;

    public static final int MIN_HOURLY_FORECASTS_NUM = 24;
    public static final int HOURLY_FORECAST_MAX_HOURS_TO_SHOW = 48;
    public static final int MIN_DAILY_FORECASTS_NUM = 10;
    public static final int TIME_TO_SHOW_SPLASH_SCREEN = 2000;
    public static final int SERVER_CONNECTION_CHECK_TIMEOUT = 150 * 1000;
    public static final int WEATHER_NOTIFICATION_ID = 16764092;
    /**
     * Built with a long literal, so the product 20000 is a long, unlike the int timings above.
     */
    public static final long NOTIFICATION_UPDATE_DWELL_TIME = 20 * 1000L;
    public static final int RECOMMENDED_VIDEO_ENC_RATE = 320000;

    public static final String LANDSCAPE_ORIENTATION_EVENT = "Landscape Orientation";
    public static final String BAD_FORECAST_DATA_EVENT = "bad forecast data";
    public static final int MIN_DELAY_BEFORE_START = 2 * 1000;

    public static final int DEFAULT_ZOOM_LEVEL = 7;
    public static final String HINT_SUFFIX = "_hint";
}
