/*
 * Read-only view of a watch or warning area as a polygon, with its active time, type code,
 * subtype, description and a numeric form of the type.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Area of a weather watch or warning. The type is the alert's code (e.g. "W" or "A") and the
 * subtype the phenomenon; both name the localized strings shown for it.
 */
public interface WatchWarningPolygon extends PolygonGeoObject {

    String getActiveTime();

    String getType();

    String getSubType();

    String getDesc();

    /**
     * The type as a number, for ordering and styling.
     */
    int getTypeAsInt();

}
