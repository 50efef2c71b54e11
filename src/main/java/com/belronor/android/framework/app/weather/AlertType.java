/*
 * Maps weather alert severities to four ranked types, from 0 for a statement up to 3 for a
 * warning, and decides which alert texts should raise a notification. Lookups by text or by number
 * fall back to ADVISORY when nothing matches. The notification check needs an exact,
 * case-insensitive match with one of the listed alert names.
 */
package com.belronor.android.framework.app.weather;

import android.text.TextUtils;

public enum AlertType {
    STATEMENT(0, "statement"),
    ADVISORY(1, "advisory"),
    WATCH(2, "watch"),
    WARNING(3, "warning");

    private final int mSeverity;
    private final String mStrSeverity;

    private AlertType(int severity, String strSeverity) {
        mSeverity = severity;
        mStrSeverity = strSeverity;
    }

    public int getSeverity() {
        return mSeverity;
    }

    public String getStrSeverity() {
        return mStrSeverity;
    }

    private static final AlertType DEFAULT_ALERT_TYPE = ADVISORY;

    /**
     * Returns the first type, in declaration order, whose keyword occurs anywhere in the
     * lowercased text. Null, empty or unmatched text gives ADVISORY. For example, "Tornado
     * Warning" becomes "tornado warning", which fails statement, advisory and watch and then
     * matches WARNING.
     */
    public static AlertType getTypeFromSeverityString(String severityStr) {
        AlertType alertTypeToReturn = DEFAULT_ALERT_TYPE;
        if (!TextUtils.isEmpty(severityStr)) {
            severityStr = severityStr.toLowerCase();
            for (AlertType alertType : AlertType.values()) {
                // WATCH is checked before WARNING, so a text holding both words resolves to WATCH.
                if (severityStr.contains(alertType.mStrSeverity)) {
                    alertTypeToReturn = alertType;
                    break;
                }
            }
        }
        return alertTypeToReturn;
    }

    /**
     * Matches the numeric rank exactly, so only 0 to 3 map to a type; 7 or -1 give ADVISORY.
     */
    public static AlertType getTypeFromSeverity(int severity) {
        AlertType alertTypeToReturn = DEFAULT_ALERT_TYPE;
        for (AlertType alertType : AlertType.values()) {
            if (alertType.mSeverity == severity) {
                alertTypeToReturn = alertType;
                break;
            }
        }
        return alertTypeToReturn;
    }
    
    
    /**
     * Weather alerts notification
     *
     * If a weather alert severity contained within the list below,
     *  then a notification will be fired.
     */
    private static final String[] SEVERITY_STRS_THAT_REQUIRE_NOTIFICATION = {
            "Tropical Storm Watch",
            "Hurricane Watch",
            "Inland Hurricane Watch",
            "Inland Tropical Storm Watch",
            "Flash Flood Warning",
            "Hurricane Warning",
            "Severe Thunderstorm Warning",
            "Tornado Warning",
            "Tropical Storm Warning",
            "Winter Storm Warning",
            "Inland Hurricane Warning",
            "Inland Tropical Storm Warning",
            "Blizzard Warning",
            "Dust Storm Warning",
            "Tsunami Warning",
            "Test Warning"
    };

    /**
     * Compares the whole string, ignoring case: "tornado warning" needs a notification, but
     * "Tornado Warning until noon", empty text or null does not.
     */
    public static boolean requireNotification(String severityStr) {
        boolean requiresNotification = false;

        if (!TextUtils.isEmpty(severityStr)) {
            for (String severityStrThatRequiresNotification : SEVERITY_STRS_THAT_REQUIRE_NOTIFICATION) {
                if (severityStrThatRequiresNotification.equalsIgnoreCase(severityStr)) {
                    requiresNotification = true;
                    break;
                }
            }
        }

        return requiresNotification;
    }
    
}
