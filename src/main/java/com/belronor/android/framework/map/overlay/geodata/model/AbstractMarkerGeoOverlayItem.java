/*
 * Base for single-point overlay items drawn as markers. It turns callouts on, reports itself as a
 * marker item, and uses the shared marker drawer and region matcher. getMarkerRadius returns 0
 * unless a subclass overrides it.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;

abstract class AbstractMarkerGeoOverlayItem
extends AbstractSinglePointGeoOverlayItem
implements MarkerGeoOverlayItem {
    
    @Override
    public int getMarkerRadius() {
        return 0;
    }

    @Override
    public boolean supportsCallout() {
        return true;
    }

    @Override
    public boolean isMarkerGeoOverlayItem() {
        return true;
    }

    @Override
    public MarkerGeoOverlayItem asMarkerGeoOverlayItem() {
        return this;
    }
    
    static int getMarkerDrawableRadius(Drawable markerDrawable) {
        // Takes half the larger intrinsic side, using integer division. A 30 by 21 pixel drawable
        // gives 15, and a drawable with no intrinsic size (-1 on both sides) gives 0.
        return Math.max(markerDrawable.getIntrinsicHeight(),
                        markerDrawable.getIntrinsicWidth()) / 2;
    }

    protected AbstractMarkerGeoOverlayItem(Parcel in) {
        super(in);
    }

    AbstractMarkerGeoOverlayItem(SinglePointGeoObject geoObject) {
        super(geoObject);
    }

    @Override
    protected GeoOverlayItemRegionMatcher getRegionMatcher() {
        return MarkerGeoOverlayItemRegionMatcherImpl.INSTANCE;
    }

    @Override
    protected GeoOverlayItemDrawer getDrawer() {
        return MarkerGeoOverlayItemDrawerImpl.INSTANCE;
    }
}
