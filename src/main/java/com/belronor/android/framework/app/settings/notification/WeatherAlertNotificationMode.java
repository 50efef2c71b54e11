/*
 * Weather alert notification modes, with a lenient lookup by name.
 */
package com.belronor.android.framework.app.settings.notification;

import java.util.Locale;

public enum WeatherAlertNotificationMode {

    /* Only critical alerts */
    CRITICAL,

    /* All alerts */
    ALL;

    /**
     * Matching ignores case, e.g. "critical" gives CRITICAL; null or unknown names fall back to
     * ALL.
     */
    public static WeatherAlertNotificationMode fromName(final String modeName) {
        if (modeName != null) {
            try {
                return valueOf(modeName.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }

        return ALL;
    }

}
