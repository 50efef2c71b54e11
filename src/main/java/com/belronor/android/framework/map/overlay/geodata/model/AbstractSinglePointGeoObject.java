/*
 * Base class for geo objects located at one map position. It stores a LatLng alongside the shared
 * geo-object state and reports itself as single-point through the is/as pair. The position is part
 * of equality, hashing and parceling. It is written after the superclass state, and the parcel
 * constructor reads it back in that same order.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

abstract class AbstractSinglePointGeoObject
	extends AbstractGeoObject
	implements SinglePointGeoObject
{

	private LatLng mPosition;

	public AbstractSinglePointGeoObject( final LatLng position, final GeoDataType geoDataType )
	{
		super( geoDataType );

		mPosition = position;
	}

	@Override
	public LatLng getPosition()
	{
		return mPosition;
	}

	@Override
	public boolean isSinglePointGeoObject()
	{
		return true;
	}

	@Override
	public SinglePointGeoObject asSinglePointGeoObject()
	{
		return this;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		// A null position adds 0 to the hash, which matches equals treating two null positions as
		// equal.
		result = prime * result
			+ ( ( mPosition == null ) ? 0 : mPosition.hashCode() );
		return result;
	}

	@Override
	public boolean equals( final Object obj )
	{
		if ( this == obj )
		{
			return true;
		}
		if ( !super.equals( obj ) )
		{
			return false;
		}
		// An exact class match is required, so objects of two different subclasses at the same
		// position are never equal.
		if ( getClass() != obj.getClass() )
		{
			return false;
		}
		final AbstractSinglePointGeoObject other = ( AbstractSinglePointGeoObject ) obj;
		if ( mPosition == null )
		{
			if ( other.mPosition != null )
			{
				return false;
			}
		}
		else if ( !mPosition.equals( other.mPosition ) )
		{
			return false;
		}
		return true;
	}

	@Override
	public void writeToParcel( Parcel out, int flags )
	{
		super.writeToParcel( out, flags );
		out.writeParcelable( mPosition, flags );
	}

	protected AbstractSinglePointGeoObject( final Parcel source )
	{
		super( source );

		// Must stay the last read so it mirrors the write order in writeToParcel.
		mPosition = ( LatLng ) source.readParcelable( getClass().getClassLoader() );
	}

}
