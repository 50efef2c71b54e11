/*
 * Weather-front builder that keeps only the front type itself. The points, position and data type
 * stay in the polyline superclass. Setters store values and return this for chaining. build hands
 * the points holder, data type and type to a new WeatherFrontImpl.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Collects one front's type and points; reset clears them so the builder can be reused.
 */
class WeatherFrontBuilderImpl
	extends AbstractPolylineGeoObjectBuilder
	implements WeatherFrontBuilder
{

	/**
	 * Starts as NONE, the same value reset restores, so an unset type is never null.
	 */
	private WeatherFrontType mType = WeatherFrontType.NONE;

	@Override
	public WeatherFrontBuilder setType( final WeatherFrontType type )
	{
		mType = type;
		return this;
	}

	@Override
	public WeatherFrontBuilder addPolylineGeoPoint( final LatLng geoPoint )
	{
		// Appends the point through the superclass, so the front follows the order in which points
		// are added.
		super.addPolylineGeoPoint( geoPoint );
		return this;
	}

	@Override
	public WeatherFrontBuilder setPosition( final LatLng position )
	{
		super.setPosition( position );
		return this;
	}

	@Override
	public WeatherFrontBuilder setGeoDataType( final GeoDataType dataType )
	{
		super.setGeoDataType( dataType );
		return this;
	}

	@Override
	public WeatherFrontBuilder reset()
	{
		super.reset();
		mType = WeatherFrontType.NONE;
		return this;
	}

	@Override
	public WeatherFront build()
	{
		// The points holder is handed over as is; reset makes a new one, so the built front keeps
		// its points.
		return new WeatherFrontImpl( mPointsHolder, mDataType, mType );
	}

}
