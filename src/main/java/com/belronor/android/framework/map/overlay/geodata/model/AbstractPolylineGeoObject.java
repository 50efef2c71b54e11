/*
 * Base class for geo objects whose shape is a list of map points. It keeps a point holder, which
 * it gets either at construction or by reading it back from a parcel. It reports itself as a
 * polyline through the is/as pair. It adds the holder to the shared geo-object equality, hashing
 * and parceling. The parcel constructor must read in the same order writeToParcel writes:
 * superclass state first, then the holder.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.List;

abstract class AbstractPolylineGeoObject
	extends AbstractGeoObject
	implements PolylineGeoObject
{

	private GeoPointHolder mPointsHolder;

	AbstractPolylineGeoObject( GeoPointHolder pointsHolder, GeoDataType aType )
	{
		super( aType );

		mPointsHolder = pointsHolder;
	}

	@Override
	public boolean isPolylineGeoObject()
	{
		return true;
	}

	@Override
	public PolylineGeoObject asPolylineGeoObject()
	{
		return this;
	}

	@Override
	public boolean hasPoints()
	{
		// A null list and an empty list both count as having no points, so true means the holder
		// returned at least one point.
		final List< LatLng > aGeoPoints = mPointsHolder.getGeoPoints();
		return null != aGeoPoints && !aGeoPoints.isEmpty();
	}

	@Override
	public List< LatLng > getPoints()
	{
		return mPointsHolder.getGeoPoints();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		// Standard 31-multiplier combine: a null holder adds 0, which matches equals treating two
		// null holders as equal.
		result = prime * result
			+ ( ( mPointsHolder == null ) ? 0 : mPointsHolder.hashCode() );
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
		// An exact class match is required, so two different subclasses holding equal points are
		// not equal.
		if ( getClass() != obj.getClass() )
		{
			return false;
		}
		final AbstractPolylineGeoObject other = ( AbstractPolylineGeoObject ) obj;
		if ( mPointsHolder == null )
		{
			if ( other.mPointsHolder != null )
			{
				return false;
			}
		}
		else if ( !mPointsHolder.equals( other.mPointsHolder ) )
		{
			return false;
		}
		return true;
	}

	@Override
	public void writeToParcel( Parcel out, int flags )
	{
		super.writeToParcel( out, flags );
		out.writeParcelable( mPointsHolder, flags );
	}

	protected AbstractPolylineGeoObject( final Parcel source )
	{
		super( source );

		// The holder is read with this class's loader, immediately after the superclass has
		// consumed its own fields from the parcel.
		mPointsHolder = ( GeoPointHolder ) source.readParcelable( getClass().getClassLoader() );
	}

}
