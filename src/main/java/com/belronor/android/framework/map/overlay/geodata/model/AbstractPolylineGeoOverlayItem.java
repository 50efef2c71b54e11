/*
 * Base overlay item for polyline objects. It wraps a polyline geo object and supplies the polyline
 * drawer and region matcher singletons through the two protected hooks.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.PathEffect;
import android.os.Parcel;

abstract class AbstractPolylineGeoOverlayItem
	extends
		AbstractGeoOverlayItem
	implements
		PolylineGeoOverlayItem
{

	AbstractPolylineGeoOverlayItem( final PolylineGeoObject polylineGeoObject )
	{
		super( polylineGeoObject );
	}

	@Override
	public PathEffect getLineEffect()
	{
		// No path effect by default; a subclass that wants a styled line overrides this method.
		return null;
	}

	@Override
	public boolean isPolylineGeoOverlayItem()
	{
		return true;
	}

	@Override
	public PolylineGeoOverlayItem asPolylineGeoOverlayItem()
	{
		return this;
	}

	@Override
	protected GeoOverlayItemDrawer getDrawer()
	{
		return PolylineGeoOverlayItemDrawerImpl.INSTANCE;
	}

	@Override
	protected GeoOverlayItemRegionMatcher getRegionMatcher()
	{
		return PolylineGeoOverlayItemRegionMatcherImpl.INSTANCE;
	}

	protected AbstractPolylineGeoOverlayItem( final Parcel source )
	{
		super( source );
	}

}
