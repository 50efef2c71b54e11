/*
 * Base overlay item for single-point objects. It measures how far a point is from the wrapped
 * object's position and plugs in the single-point region matcher.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

abstract class AbstractSinglePointGeoOverlayItem
	extends AbstractGeoOverlayItem
	implements SinglePointGeoOverlayItem
{

    AbstractSinglePointGeoOverlayItem( final SinglePointGeoObject geoObject )
    {
        super( geoObject );
    }

    @Override
    public double squaredDistanceTo( final LatLng point )
    {
        final LatLng position = getGeoObject().asSinglePointGeoObject().getPosition();

        // Squared planar distance in degrees, with no square root, longitude wrap or latitude
        // scaling; e.g. point (1, 2) against position (0, 0) gives 1 + 4 = 5. Squares keep the
        // same order as the distances, so results can be compared without taking a root.
        return Math.pow( point.latitude - position.latitude, 2.0 ) + Math.pow( point.longitude - position.longitude, 2.0 );
    }

    @Override
    public boolean isSinglePointGeoOverlayItem()
    {
        return true;
    }

    @Override
    public SinglePointGeoOverlayItem asSinglePointGeoOverlayItem()
    {
        return this;
    }

    @Override
    protected GeoOverlayItemRegionMatcher getRegionMatcher()
    {
        return SinglePointGeoOverlayItemRegionMatcherImpl.INSTANCE;
    }

    protected AbstractSinglePointGeoOverlayItem( final Parcel source )
    {
    	super( source );
    }

}
