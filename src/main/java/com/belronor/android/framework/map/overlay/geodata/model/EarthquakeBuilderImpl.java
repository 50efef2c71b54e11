/*
 * Holds one earthquake's fields between setter calls and turns them into an EarthquakeImpl on
 * build, taking position and data type from the base builder's fields. build clears nothing, so
 * without a reset the next earthquake starts with the previous one's values.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Collects one earthquake's fields; reset clears them all so the builder can be reused.
 */
class EarthquakeBuilderImpl extends AbstractGeoObjectBuilder implements EarthquakeBuilder {

    private String mRegion;
    private float mMagnitude;
    private String mDate;
    private String mTime;
    private int mDateIndex;

    @Override
    public EarthquakeBuilder setRegion(final String region) {
        mRegion = region;
        return this;
    }

    @Override
    public EarthquakeBuilder setMagnitude(final float magnitude) {
        mMagnitude = magnitude;
        return this;
    }

    @Override
    public EarthquakeBuilder setDate(final String date) {
        mDate = date;
        return this;
    }

    @Override
    public EarthquakeBuilder setTime(final String time) {
        mTime = time;
        return this;
    }

    @Override
    public EarthquakeBuilder setDateIndex(final int dateIndex) {
        mDateIndex = dateIndex;
        return this;
    }

    @Override
    public EarthquakeBuilder setPosition(final LatLng position) {
        super.setPosition(position);
        return this;
    }

    @Override
    public EarthquakeBuilder setGeoDataType(final GeoDataType dataType) {
        super.setGeoDataType(dataType);
        return this;
    }

    @Override
    public EarthquakeBuilder reset() {
        // The base reset runs first, so position and data type are cleared along with the fields
        // below.
        super.reset();
        mRegion = null;
        // Magnitude and date index go back to 0, the same values a new builder starts with.
        mMagnitude = 0f;
        mDate = null;
        mTime = null;
        mDateIndex = 0;
        return this;
    }

    @Override
    public Earthquake build() {
        // Values are passed as they stand with no checks, so a region, date or time that was never
        // set goes in as null.
        return new EarthquakeImpl(mPosition, mDataType, mRegion, mMagnitude, mDate, mTime, mDateIndex);
    }
}
