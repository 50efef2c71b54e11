/*
 * Lists the actions the app reports. The action string is derived from the constant's name, so
 * renaming a constant changes what is reported.
 */
package com.belronor.android.framework.app.gamification;

import java.util.Locale;

/**
 * User actions the app reports to the gamification service; each earns points there by its action
 * string.
 */
public enum WSIGamificationAction {

    LAUNCHING_FROM_WIDGET,
    FIRST_TIME_LAUNCHING_GAMIFICATION_ACHIEVEMENTS_SCREEN,
    ADDING_A_LOCATION,
    CHANGING_A_DEFAULT_LOCATION,
    CHANGE_MAP_LAYERS,
    TURN_ON_AN_OVERLAY,
    TOGGLE_MAP_ALERT_LAYER,
    TURNING_ON_THE_KEY,
    PLAY,
    PLAY_FUTURE,
    OPEN_CURRENTS_PAGE,
    OPEN_ON_THIS_DAY_IN_HISTORY,
    CLICK_ON_A_BLOG_ARTICLE,
    NAVIGATE_TO_THE_SETTINGS_PAGE_OTHER;

    /**
     * Lowercased constant name, for example PLAY_FUTURE gives "play_future".
     */
    public String getActionStr() {
        return name().toLowerCase(Locale.US);
    }
}
