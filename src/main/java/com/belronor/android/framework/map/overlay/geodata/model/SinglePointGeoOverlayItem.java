package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Overlay item of a geo object placed at one position.
 */
public interface SinglePointGeoOverlayItem extends GeoOverlayItem {

    /**
     * Squared distance in degrees from the item's position to the point; positive infinity when
     * the item cannot be touched by distance.
     */
    double squaredDistanceTo(LatLng point);

}
