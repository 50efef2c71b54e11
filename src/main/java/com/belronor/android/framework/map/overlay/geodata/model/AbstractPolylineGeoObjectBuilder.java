/*
 * Builder base for polyline objects. It collects points one at a time into its own holder and
 * narrows the return type of the inherited setters to the polyline builder, so calls can be
 * chained without casts.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

abstract class AbstractPolylineGeoObjectBuilder
	extends AbstractGeoObjectBuilder
	implements PolylineGeoObjectBuilder
{

	protected GeoPointHolder mPointsHolder = new GeoPointHolder();

	@Override
	public PolylineGeoObjectBuilder addPolylineGeoPoint( final LatLng geoPoint )
	{
		mPointsHolder.addGeoPoint( geoPoint );
		return this;
	}

	@Override
	public PolylineGeoObjectBuilder setPosition( final LatLng position )
	{
		super.setPosition( position );
		return this;
	}

	@Override
	public PolylineGeoObjectBuilder setGeoDataType( final GeoDataType dataType )
	{
		super.setGeoDataType( dataType );
		return this;
	}

	@Override
	public PolylineGeoObjectBuilder reset()
	{
		super.reset();
		// Reset swaps in a new empty holder instead of clearing the old one, so every point added
		// before reset is dropped.
		mPointsHolder = new GeoPointHolder();

		return this;
	}

}
