/*
 * Read-only view of a parsed earthquake: its region and magnitude, the date and time as raw
 * strings, a date index, and a combined Date built from the two strings.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import java.util.Date;

/**
 * An earthquake at its position. The date index tells how recent it is (a lower index is more
 * recent) and picks its marker.
 */
public interface Earthquake extends SinglePointGeoObject {

    String getRegion();

    float getMagnitude();

    String getDate();

    String getTime();

    int getDateIndex();

    /**
     * The date and time strings read together; null when they can't be parsed.
     */
    Date getDateTime();

}
