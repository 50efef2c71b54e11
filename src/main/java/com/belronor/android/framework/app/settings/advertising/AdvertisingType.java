/*
 * Lists the ad types the settings can name, maps configuration text to a constant, and gives each
 * constant a lower-case label.
 */
package com.belronor.android.framework.app.settings.advertising;

public enum AdvertisingType {

    UNKNOWN,
    MILLENNIAL,
    DOUBLE_CLICK,
    ADMARVEL_AD,
    MEDIALETS_AD,
    SPONSOR_AD,
    AD_MOB,
    MADS,
    GENERIC_HTML,
    TWCDFP;

    /**
     * The match ignores case, so "admob" gives AD_MOB. Because the call is made on the literal, a
     * null argument falls through to UNKNOWN without an exception. No text maps to UNKNOWN
     * directly.
     */
    public static AdvertisingType getTypeFromString(String name) {
        return ("Millennial".equalsIgnoreCase(name)) ? MILLENNIAL
                : ("DoubleClick".equalsIgnoreCase(name)) ? DOUBLE_CLICK
                        : ("AdMarvel".equalsIgnoreCase(name)) ? ADMARVEL_AD
                                : ("Medialets".equalsIgnoreCase(name)) ? MEDIALETS_AD
                                        : ("Sponsor".equalsIgnoreCase(name)) ? SPONSOR_AD
                                                : ("AdMob".equalsIgnoreCase(name)) ? AD_MOB
                                                        : ("MADS".equalsIgnoreCase(name)) ? MADS
                                                                : ("GenericHTML"
                                                                        .equalsIgnoreCase(name)) ? GENERIC_HTML
                                                                        : ("TWCDFP"
                                                                                .equalsIgnoreCase(name)) ? TWCDFP
                                                                                : UNKNOWN;
    }

    public String getLabelId() {
        // The label comes from the constant name, not the parse text. DOUBLE_CLICK gives
        // "double_click", which getTypeFromString would map to UNKNOWN.
        return name().toLowerCase();
    }
}
