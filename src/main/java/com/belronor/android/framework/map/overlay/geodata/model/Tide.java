/*
 * Read-only view of one tide site: its id, its name, and lists of tide times, heights and types.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import java.util.List;

public interface Tide
    extends SinglePointGeoObject {

    String getSiteId();

    String getName();

    List<String> getTideTimes();

    List<String> getTideHeights();

    List<String> getTideTypes();
}
