/*
 * Collects the fields of one hurricane position through chainable setters and turns them into a
 * HurricanePositionImpl in build; the parent builder keeps the position and data type. The builder
 * can be reused, but build leaves every value in place, so reset is needed to start the next
 * position from the defaults.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class HurricanePositionBuilderImpl extends AbstractGeoObjectBuilder implements HurricanePositionBuilder {

    private String mHurricaneName;
    private String mDirection;
    private int mSpeed;
    private int mMaxWinds;
    private int mGusts;
    private int mPressure;
    private String mValidTime;
    private String mStormType;
    private String mStrength;
    private String mForecastTime;
    private boolean mCurrent;
    /**
     * Defaults to UNKNOWN rather than null, and reset restores the same default; the numbers start
     * at 0 and the strings at null.
     */
    private HurricanePosition.Type mType = HurricanePosition.Type.UNKNOWN;


    @Override
    public HurricanePositionBuilder setHurricaneName(String hurricaneName) {
        mHurricaneName = hurricaneName;
        return this;
    }

    @Override
    public HurricanePositionBuilder setDirection(String direction) {
        mDirection = direction;
        return this;
    }

    @Override
    public HurricanePositionBuilder setSpeed(int speed) {
        mSpeed = speed;
        return this;
    }

    @Override
    public HurricanePositionBuilder setMaxWinds(int maxWinds) {
        mMaxWinds = maxWinds;
        return this;
    }

    @Override
    public HurricanePositionBuilder setGusts(int gusts) {
        mGusts = gusts;
        return this;
    }

    @Override
    public HurricanePositionBuilder setPressure(int pressure) {
        mPressure = pressure;
        return this;
    }

    @Override
    public HurricanePositionBuilder setValidTime(String validTime) {
        mValidTime = validTime;
        return this;
    }

    @Override
    public HurricanePositionBuilder setStormType(String stormType) {
        mStormType = stormType;
        return this;
    }

    @Override
    public HurricanePositionBuilder setStrength(String strength) {
        mStrength = strength;
        return this;
    }

    @Override
    public HurricanePositionBuilder setForecastTime(String forecastTime) {
        mForecastTime = forecastTime;
        return this;
    }

    @Override
    public HurricanePositionBuilder setCurrent(boolean current) {
        mCurrent = current;
        return this;
    }

    @Override
    public HurricanePositionBuilder setType(HurricanePosition.Type type) {
        mType = type;
        return this;
    }

    /**
     * Overridden only to narrow the return type, so a chain such as setPosition(p).setSpeed(s)
     * keeps the HurricanePositionBuilder methods; setGeoDataType does the same.
     */
    @Override
    public HurricanePositionBuilder setPosition(LatLng position) {
        super.setPosition(position);
        return this;
    }

    @Override
    public HurricanePositionBuilder setGeoDataType(GeoDataType dataType) {
        super.setGeoDataType(dataType);
        return this;
    }

    /**
     * Clears the parent's state first, then puts each field back to its declared default. A newly
     * added field needs a line here too, or its value carries into the next build.
     */
    @Override
    public HurricanePositionBuilder reset() {
        super.reset();

        mHurricaneName = null;
        mDirection = null;
        mSpeed = 0;
        mMaxWinds = 0;
        mGusts = 0;
        mPressure = 0;
        mValidTime = null;
        mStormType = null;
        mStrength = null;
        mForecastTime = null;
        mCurrent = false;
        mType = HurricanePosition.Type.UNKNOWN;

        return this;
    }

    /**
     * Reads mPosition and mDataType from the parent builder. The arguments must follow the
     * HurricanePositionImpl constructor's order, which has runs of ints and Strings that the
     * compiler cannot tell apart.
     */
    @Override
    public HurricanePosition build() {
        return new HurricanePositionImpl(mPosition, mDataType, mHurricaneName, mDirection, mSpeed, mMaxWinds, mGusts,
                mPressure, mValidTime, mStormType, mStrength, mForecastTime, mCurrent, mType);
    }
}
