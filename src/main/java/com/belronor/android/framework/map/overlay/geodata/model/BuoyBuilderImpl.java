/*
 * Collects buoy fields in mutable fields, while position and data type are held by
 * AbstractGeoObjectBuilder, and build passes all of them to the BuoyImpl constructor. Setters
 * store the value as given, with no checks, and return this so calls chain. reset nulls every
 * field after the superclass reset, so a reused builder carries nothing into the next buoy. build
 * leaves the fields in place, so two build calls without reset give two buoys with the same
 * values, and any field never set is passed as null.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class BuoyBuilderImpl extends AbstractGeoObjectBuilder implements BuoyBuilder {

    private String mStatus;
    private String mType;
    private String mName;
    private String mElevation;

    private String mDate;
    private String mTime;
    private String mTemp;
    private String mFeelsLike;

    private String mDewpt;
    private String mHumidity;
    private String mWindSpeed;
    private String mWindDirection;
    private String mWindVar;
    private String mGustSpeed;
    private String mPressure;

    private String mVisibility;
    private String mWaterTemp;
    private String mWaveHt;
    private String mWavePd;

    /**
     * Overridden only to narrow the return type to BuoyBuilder, so a chain that starts with
     * position keeps the buoy setters available; the value itself is stored by the superclass.
     */
    @Override
    public BuoyBuilder setPosition(LatLng position) {
        super.setPosition(position);
        return this;
    }

    /**
     * Same narrowing as setPosition; the data type is kept in the inherited mDataType that build
     * reads.
     */
    @Override
    public BuoyBuilder setGeoDataType(GeoDataType dataType) {
        super.setGeoDataType(dataType);
        return this;
    }

    @Override
    public BuoyBuilder setStatus(String status) {
        mStatus = status;
        return this;
    }

    @Override
    public BuoyBuilder setType(String type) {
        mType = type;
        return this;
    }

    @Override
    public BuoyBuilder setName(String name) {
        mName = name;
        return this;
    }

    @Override
    public BuoyBuilder setElevation(String elevation) {
        mElevation = elevation;
        return this;
    }

    @Override
    public BuoyBuilder setDate(String date) {
        mDate = date;
        return this;
    }

    @Override
    public BuoyBuilder setTime(String time) {
        mTime = time;
        return this;
    }

    @Override
    public BuoyBuilder setTemp(String temp) {
        mTemp = temp;
        return this;

    }

    @Override
    public BuoyBuilder setFeelsLike(String feelsLike) {
        mFeelsLike = feelsLike;
        return this;
    }

    @Override
    public BuoyBuilder setDewpt(String dewpt) {
        mDewpt = dewpt;
        return this;
    }

    @Override
    public BuoyBuilder setHumidity(String humidity) {
        mHumidity = humidity;
        return this;
    }

    @Override
    public BuoyBuilder setWindSpeed(String windSpeed) {
        mWindSpeed = windSpeed;
        return this;
    }

    @Override
    public BuoyBuilder setWindDirection(String windDirection) {
        mWindDirection = windDirection;
        return this;
    }

    @Override
    public BuoyBuilder setWindVar(String windVar) {
        mWindVar = windVar;
        return this;
    }

    @Override
    public BuoyBuilder setGustSpeed(String gustsSpeed) {
        mGustSpeed = gustsSpeed;
        return this;
    }

    @Override
    public BuoyBuilder setPressure(String pressure) {
        mPressure = pressure;
        return this;
    }

    @Override
    public BuoyBuilder setVisibility(String visibility) {
        mVisibility = visibility;
        return this;
    }

    @Override
    public BuoyBuilder setWaterTemp(String waterTemp) {
        mWaterTemp = waterTemp;
        return this;
    }

    @Override
    public BuoyBuilder setWaveHt(String waveHt) {
        mWaveHt = waveHt;
        return this;
    }

    @Override
    public BuoyBuilder setWavePd(String wavePd) {
        mWavePd = wavePd;
        return this;
    }

    /**
     * The superclass reset handles position and data type; all 19 observation Strings are nulled
     * here, and any new field must be added to this list too or it will leak into the next buoy.
     */
    @Override
    public BuoyBuilder reset() {
        super.reset();

        mStatus = null;
        mType = null;
        mName = null;
        mElevation = null;

        mDate = null;
        mTime = null;
        mTemp = null;
        mFeelsLike = null;

        mDewpt = null;
        mHumidity = null;
        mWindSpeed = null;
        mWindDirection = null;
        mWindVar = null;
        mGustSpeed = null;
        mPressure = null;

        mVisibility = null;
        mWaterTemp = null;
        mWaveHt = null;
        mWavePd = null;

        return this;
    }

    /**
     * Arguments must follow the BuoyImpl constructor order, which puts date before time and wind
     * speed before wind direction, unlike the getter order. Swapping two adjacent Strings still
     * compiles, so an order mistake would silently move values between fields.
     */
    @Override
    public Buoy build() {
        return new BuoyImpl(mPosition, mDataType,
                mStatus, mType, mName, mElevation,
                mDate, mTime, mTemp, mFeelsLike,
                mDewpt, mHumidity, mWindSpeed, mWindDirection, mWindVar, mGustSpeed, mPressure,
                mVisibility, mWaterTemp, mWaveHt, mWavePd);
    }
}
