/*
 * Resolves the resource ids one station needs by prefixing the station code to fixed resource
 * names and looking each one up through ResourceUtils. The constructor throws
 * IllegalArgumentException when the raw app_config or skin resource, or either drawable, is
 * absent. The name string id is looked up without that check. The static helpers repeat single
 * lookups without building an instance.
 */
package com.belronor.android.framework.app;

import android.content.Context;

import com.belronor.android.framework.utils.ResourceUtils;

/**
 * Contains IDs of station-specific definitions, Ids are defined in R.java.
 */
public class StationConfig {
    public final int app_config;
    public final int skin;
    public final int icon_logo;
    public final int logo;
    /**
     * String resource id from getStationName; it may be -1 because the constructor does not check
     * it.
     */
    public final int name;

    private static final String APP_CONFIG = "app_config";
    private static final String SKIN = "skin";
    private static final String ICON_LOGO = "icon_logo";
    private static final String LOGO = "logo";
    private static final String SUFFIX_STATION_PROFILE_NAME = "station.profile.name";
    
    public final String station;
    
    public StationConfig(Context context) {
        // An empty station code makes every lookup use the bare name, e.g. "skin" rather than a
        // prefixed one.
        this("", context);
    }

    public StationConfig(final String station, Context context) {
        this.station = station;
        // Names are plain concatenation with no separator, so station "abc" gives "abcapp_config";
        // -1 is the not-found default checked next.
        app_config = ResourceUtils.getRawResourceId(station + APP_CONFIG, context, -1);
        if (app_config == -1) {
            throw new IllegalArgumentException("app_config.xml for station " + station + " is missing from resources");
        }
        skin = ResourceUtils.getRawResourceId(station + SKIN, context, -1);
        if (skin == -1) {
            throw new IllegalArgumentException("skin.xml for station " + station + " is missing from resources");
        }
        icon_logo = ResourceUtils.getDrawableResourceId(station + ICON_LOGO, context, -1);
        if (icon_logo == -1) {
            throw new IllegalArgumentException("icon_logo.png for station " + station + " is missing from resources");
        }
        logo = ResourceUtils.getDrawableResourceId(station + LOGO, context, -1);
        if (logo == -1) {
            throw new IllegalArgumentException("logo.PNG for station " + station + " is missing from resources");
        }
        name = getStationName(station, context);
    }

    /**
     * Return id of icon logo resource for specified station.
     * 
     * @param station code
     * @param context
     * @return icon logo id -- R.drawable.xx
     */
    public static int getIconLogo(final String station, Context context) {
        // Returns -1 when no such drawable exists and, unlike the constructor, does not throw.
        return ResourceUtils.getDrawableResourceId(station + ICON_LOGO, context, -1);
    }
    
    /**
     * Return id of string resource containing station name.
     * 
     * @param station code
     * @param context
     * @return station name
     */
    public static int getStationName(final String station, Context context) {
        return ResourceUtils.getStringResourceId(station + SUFFIX_STATION_PROFILE_NAME, context, -1);
    }   
}
