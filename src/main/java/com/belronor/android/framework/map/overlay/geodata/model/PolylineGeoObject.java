/*
 * Polyline contract: its points in drawing order, plus a test that callers can run before reading
 * them.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A geo object drawn as a line through its points.
 */
public interface PolylineGeoObject extends GeoObject {

    /**
     * False for a null or an empty point list.
     */
    boolean hasPoints();

    List<LatLng> getPoints();

}
