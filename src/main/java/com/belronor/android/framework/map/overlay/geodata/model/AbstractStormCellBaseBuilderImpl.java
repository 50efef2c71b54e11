/*
 * Builder base for storm cells. It collects the storm fields through chained setters that return
 * the storm cell builder type, derives the cone and arrow angles from the direction, and clears
 * everything on reset. Both builder-kind queries answer false and both casts throw
 * UnsupportedOperationException, so callers must check the is method before calling the matching
 * as method.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.Date;

abstract class AbstractStormCellBaseBuilderImpl extends AbstractGeoObjectBuilder implements StormCellBaseBuilder
{
    /**
     * Offsets added to the truncated direction in setDirection to produce the cone and arrow
     * angles.
     */
    private static final int CONE_ANGLE_CORRECTION = 240;

    private static final int ARROW_ANGLE_CORRECTION = 270;

    protected String mStormId;

    protected Date mValidTime;

    protected float mDirection;

    protected float mSpeed;

    protected int mArrowAngle;

    protected int mConeAngle;

    @Override
    public StormCellBaseBuilder setStormId( final String stormId )
    {
        mStormId = stormId;
        return this;
    }

    @Override
    public StormCellBaseBuilder setValidTime( final Date validTime )
    {
        mValidTime = validTime;
        return this;
    }

    @Override
    public StormCellBaseBuilder setDirection( final float dir )
    {
        mDirection = dir;
        // The direction is truncated toward zero before the offsets are added, and the sums are
        // not reduced modulo 360. For example, dir 90.7 gives cone 330 and arrow 360, and dir 200
        // gives cone 440 and arrow 470. Apart from reset, this is the only place in this class
        // that sets the two angles, so they stay 0 until a direction is given.
        mConeAngle = ( int ) dir + CONE_ANGLE_CORRECTION;
        mArrowAngle = ( int ) dir + ARROW_ANGLE_CORRECTION;
        return this;
    }

    @Override
    public StormCellBaseBuilder setSpeed( final float speed )
    {
        mSpeed = speed;
        return this;
    }

    @Override
    public StormCellBaseBuilder setPosition( final LatLng position )
    {
        super.setPosition( position );
        return this;
    }

    @Override
    public StormCellBaseBuilder setGeoDataType( final GeoDataType dataType )
    {
        super.setGeoDataType( dataType );
        return this;
    }

    @Override
    public StormCellBaseBuilder reset()
    {
        super.reset();

        // Every storm field goes back to its default, so no value from the previous object carries
        // into the next build.
        mStormId = null;
        mValidTime = null;
        mDirection = 0f;
        mSpeed = 0f;
        mConeAngle = 0;
        mArrowAngle = 0;

        return this;
    }

    @Override
    public boolean isStormCellBuilder()
    {
        return false;
    }

    @Override
    public boolean isEWSDStormCellBuilder()
    {
        return false;
    }

    @Override
    public EWSDStormCellBuilder asEWSDStormCellBuilder()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StormCellBuilder asStormCellBuilder()
    {
        throw new UnsupportedOperationException();
    }
}
