/*
 * Base for polygon overlay items. It turns callouts on, reports itself as a polygon item so
 * asPolygonOverlayItem returns it, and uses the shared polygon drawer and region matcher.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.WSIMapProjection;

abstract class AbstractPolygonGeoOverlayItem
               extends    AbstractGeoOverlayItem
               implements PolygonGeoOverlayItem {

    AbstractPolygonGeoOverlayItem(PolygonGeoObject polygonGeoObject) {
        super(polygonGeoObject);
    }

    @Override
    public boolean supportsCallout() {
        return true;
    }

    @Override
    public boolean isPolygonOverlayItem() {
        return true;
    }

    @Override
    public PolygonGeoOverlayItem asPolygonOverlayItem() {
        return this;
    }
    
    @Override
    public boolean isTouched(LatLng touchGeoPoint,
                             LatLngBounds touchRegion,
                             WSIMapProjection projection,
                             int zoomLevelIndex,
                             Resources resources) {
        // A touch counts if the touch region matches, or if the touch point lies inside the
        // polygon's bounding rectangle. Because LatLngBounds is a rectangle, a point inside it but
        // outside the outline still counts as a touch.
        return isInRegion(
                   touchRegion,
                   projection,
                   zoomLevelIndex,
                   resources
               ) || getGeoObject().asPolygonGeoObject()
                                 .getBounds().contains(touchGeoPoint);
    }

    @Override
    protected GeoOverlayItemDrawer getDrawer() {
        return PolygonGeoOverlayItemDrawerImpl.INSTANCE;
    }

    @Override
    protected GeoOverlayItemRegionMatcher getRegionMatcher() {
        return PolygonGeoOverlayItemRegionMatcherImpl.INSTANCE;
    }

    /**
     * Relies on the base constructor to restore the geo object, drawer and matcher.
     */
    protected AbstractPolygonGeoOverlayItem(Parcel in) {
        super(in);
    }
}
