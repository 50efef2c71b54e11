/*
 * Combines point, polyline and polygon overlay item roles, plus a lookup of the hurricane position
 * nearest a given point.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;

public interface HurricaneOverlayItem extends SinglePointGeoOverlayItem, PolylineGeoOverlayItem,
        PolygonGeoOverlayItem {

    GeoOverlayItem getNearestHurricanePosition(final LatLng point);
}
