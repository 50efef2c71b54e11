/*
 * Polygon contract: an outline as an ordered list of points, its bounding box, and a test for
 * whether any outline exists at all.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/**
 * A geo object drawn as an area bounded by its outline.
 */
public interface PolygonGeoObject extends GeoObject {

    /**
     * False when the object holds no outline; getOutlinePoints then returns null.
     */
    boolean hasOutline();

    LatLngBounds getBounds();

    List<LatLng> getOutlinePoints();

}
