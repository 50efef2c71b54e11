/*
 * Base class for storm cell objects: a single-point geo object that adds an id, a valid time,
 * direction, speed, and the cone and arrow angles the drawer uses. compareTo orders storm cells by
 * valid time with the newest first and passes any other kind of object to the superclass. The six
 * extra fields are parceled after the position, and the parcel constructor must read them back in
 * the same order and with the same types.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.Date;

abstract class AbstractStormCellBase
	extends
		AbstractSinglePointGeoObject
	implements StormCellBase
{

	private String mStormId;
	private Date mValidTime;
	private float mDirection;
	private float mSpeed;
	private int mConeAngle;
	private int mArrowAngle;

	protected AbstractStormCellBase( final LatLng position,
		final GeoDataType geoDataType, final String stormId,
		final Date validTime, final float direction, final float speed, final int coneAngle,
		final int arrowAngle )
	{
		super( position, geoDataType );

		mStormId = stormId;
		mValidTime = validTime;
		mDirection = direction;
		mSpeed = speed;
		mConeAngle = coneAngle;
		mArrowAngle = arrowAngle;
	}

	@Override
	public String getStormId()
	{
		return mStormId;
	}

	@Override
	public Date getValidTime()
	{
		return mValidTime;
	}

	@Override
	public float getDirection()
	{
		return mDirection;
	}

	@Override
	public float getSpeed()
	{
		return mSpeed;
	}

	@Override
	public int getConeAngle()
	{
		return mConeAngle;
	}

	@Override
	public int getArrowAngle()
	{
		return mArrowAngle;
	}

	@Override
	public boolean isStormCellBase()
	{
		return true;
	}

	@Override
	public StormCellBase asStormCellBase()
	{
		return this;
	}

	@Override
	public int compareTo( final GeoObject another )
	{
		// Sorting ascending with this method puts later valid times first. If this time is 200 ms
		// and the other is 100 ms, after() holds and the result is -1, so this cell comes first. A
		// cell with no valid time returns 1 against a timed cell and 0 against another untimed
		// one, so untimed cells sort last. A null argument returns 1.
		int result;
		if ( null == another )
		{
			result = 1;
		}
		else if ( another.isStormCellBase() )
		{
			final StormCellBase anotherStormCell = another.asStormCellBase();
			final Date anotherValidTime = anotherStormCell.getValidTime();
			if ( mValidTime == null )
			{
				result = anotherValidTime == null ? 0 : 1;
			}
			else if ( anotherValidTime == null )
			{
				result = -1;
			}
			else if ( mValidTime.after( anotherValidTime ) )
			{
				result = -1;
			}
			else
			{
				result = mValidTime.before( anotherValidTime ) ? 1 : 0;
			}
		}
		else
		{
			// For anything that is not a storm cell, the superclass ordering decides.
			result = super.compareTo( another );
		}

		return result;
	}

	@Override
	public void writeToParcel( Parcel out, int flags )
	{
		super.writeToParcel( out, flags );
		out.writeString( mStormId );
		// The valid time travels as epoch milliseconds from getTime().
		out.writeLong( mValidTime.getTime() );
		out.writeFloat( mDirection );
		out.writeFloat( mSpeed );
		out.writeInt( mConeAngle );
		out.writeInt( mArrowAngle );
	}

	protected AbstractStormCellBase( final Parcel source )
	{
		super( source );

		mStormId = source.readString();
		// Rebuilds the valid time as a new Date from the long written by writeToParcel.
		mValidTime = new Date( source.readLong() );
		mDirection = source.readFloat();
		mSpeed = source.readFloat();
		mConeAngle = source.readInt();
		mArrowAngle = source.readInt();
	}
}
